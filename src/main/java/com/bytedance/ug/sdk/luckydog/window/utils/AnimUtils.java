/*
 * Static helpers that animate a view for dialog entry, dialog exit and a vertical slide, plus one
 * that closes an activity after the exit animation. Each animation method builds its animators and
 * puts them in an AnimatorSet. It attaches the optional listener and starts the set at once, so a
 * caller learns of completion only through that listener. finishActivityWithAnim relies on this:
 * it passes a listener that calls finish from onAnimationEnd, so the activity closes once the 200
 * ms shrink-and-fade ends.
 */
package com.bytedance.ug.sdk.luckydog.window.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

public class AnimUtils {
    public static void commonDialogShowAnim(View view) {
        // Passes a null listener, which the two-argument overload skips, so the animation runs
        // without a callback.
        commonDialogShowAnim(view,null);
    }
    public static void commonDialogShowAnim(View view, Animator.AnimatorListener listener) {
        // Scales from half size to full over 500 ms; the second control point's y of 1.3 makes the
        // curve overshoot past 1 before settling, giving a slight bounce.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat("scaleX", 0.5F, 1F),
                        PropertyValuesHolder.ofFloat("scaleY", 0.5F, 1F))
                .setDuration(500);
        objectAnimator.setInterpolator(PathInterpolatorCompat.create(0.3F, 1.3F, 0.3F, 1F));
        // The fade-in uses the same duration and curve so opacity and scale move in step.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F);
        alpha.setDuration(500);
        alpha.setInterpolator(PathInterpolatorCompat.create(0.3F, 1.3F, 0.3F, 1F));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator, alpha);
        // The listener is optional; a null one is simply not registered.
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Reverses the show animation: scale 1 to 0.5 and alpha 1 to 0 together over 200 ms on an
     * ease-in-out curve without overshoot, so the view ends invisible at half size.
     */
    public static void commonDialogDismissAnim(View view, Animator.AnimatorListener listener) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder
                .ofFloat("scaleX", 1F, 0.5F), PropertyValuesHolder.ofFloat("scaleY", 1F, 0.5F))
                .setDuration(200);
        objectAnimator.setInterpolator(PathInterpolatorCompat.create(0.48F, 0.04F, 0.52F, 0.96F));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1F, 0F);
        alpha.setDuration(200);
        alpha.setInterpolator(PathInterpolatorCompat.create(0.48F, 0.04F, 0.52F, 0.96F));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator, alpha);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    public static void popupDialogAnim(View view, Animator.AnimatorListener listener, float from, float to) {
        // Moves the view vertically over 500 ms on a decelerating curve, in pixels relative to its
        // laid-out position; for example from 300 to 0 slides it up 300 px into place.
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder
                .ofFloat("translationY", from, to))
                .setDuration(500);
        objectAnimator.setInterpolator(PathInterpolatorCompat.create(0.34F, 0.69F, 0.1F, 1F));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(objectAnimator);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }


    public static void finishActivityWithAnim(final Activity activity, View bgView) {
        // A null or already finishing activity returns without animating or finishing again.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // With no view to animate, the activity finishes at once.
        if (bgView == null) {
            activity.finish();
        } else {
            // finish is deferred to onAnimationEnd, so the activity stays open until the dismiss
            // animation completes.
            AnimUtils.commonDialogDismissAnim(bgView, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    activity.finish();
                }
            });
        }
    }
}
