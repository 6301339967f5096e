/*
 * Builds a top-of-screen banner window that is added through the activity's WindowManager, fills
 * it from an InAppNotificationModel, slides it in, and slides it out after a timeout, a click or a
 * fling. The constructor inflates and wires the view; show() later attaches it, starts the
 * auto-hide timer and disables NotificationQueueManager under this tag. Removal by timeout, click
 * or fling ends in removeViewImmediate, which reports the dismissal and re-enables the queue. The
 * enter and exit flags block drag handling while an animation runs, and mLayoutTrsY carries the
 * drag offset into the exit animation. Timers run on a main-looper handler.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ResLoadManager;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.utils.AnimUtils;
import com.bytedance.ug.sdk.luckydog.window.utils.AppUtils;
import com.bytedance.ug.sdk.luckydog.window.widget.DebouncingOnClickListener;
import com.ss.android.ugc.aweme.luckydog.R;

public class InAppNotification implements IInAppNotification {

    public static final String TAG = "InAppNotification";

    /**
     * Display time in milliseconds, used when the model gives no positive duration.
     */
    private static final long DURATION = 3 * 1000;

    /**
     * True from the start of the enter slide until it ends or is cancelled; drag handling is
     * ignored meanwhile and isShowing() reports true.
     */
    private boolean isEnterAnimating = false;

    /**
     * Set when the exit slide starts and cleared in removeViewImmediate; while set, isShowing()
     * reports false and drags are ignored.
     */
    private boolean isExitAnimating = false;

    private final Handler mHandler;

    private final Activity mActivity;

    private final WindowManager mWindowManager;

    private ViewGroup mPushWindowRootView;

    private InAppNotificationEventListener mListener;

    /**
     * Cached measured height of the banner; it stays 0 until the first layout pass, so the first
     * show() waits for layout before animating.
     */
    private int mContentHeight;

    /**
     * Current vertical drag offset in pixels: 0 is the resting position and negative values are
     * above it. Exit animations start from this value.
     */
    private int mLayoutTrsY;

    private boolean isShowing;

    /**
     * Records whether this instance has already re-enabled the queue; it is volatile and only
     * changes inside the synchronized enableDialog.
     */
    private volatile boolean mEnabled = false;

    /**
     * Set on the first click so a second tap or button press cannot run the click handling again.
     */
    private boolean clicked = false;

    private final InAppNotificationModel mModel;

    /**
     * Only builds the view; nothing is attached to the window until show() is called.
     */
    public InAppNotification(Activity activity, InAppNotificationModel model,
                             InAppNotificationEventListener listener) {
        mActivity = activity;
        mModel = model;
        mListener = listener;

        mHandler = new Handler(Looper.getMainLooper());
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        View contentView = createNotification();
        mLayoutTrsY = 0;

        mPushWindowRootView = (ViewGroup) contentView;
    }

    /**
     * Posted by show() with the display duration, so the queue is re-enabled even if the banner is
     * never removed through removeViewImmediate.
     */
    private final Runnable mEnableDialogRunnable = new Runnable() {
        @Override
        public void run() {
            enableDialog();
        }
    };

    /**
     * Both the delayed runnable and removeViewImmediate call this; the mEnabled guard means the
     * queue is re-enabled and the next notification tried at most once per instance.
     */
    private synchronized void enableDialog() {
        if (!mEnabled) {
            mEnabled = true;
            NotificationQueueManager.enable(TAG);
            NotificationQueueManager.tryShowNotification();
        }
    }

    private View createNotification() {
        View rootView;
        // Inflates with the activity's inflater and falls back to the application's inflater on
        // any Throwable. If the fallback also throws, the error reaches the constructor's caller.
        try {
            rootView = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_luckydog_inapp_notification, null);
        } catch (Throwable t) {
            LuckyDogLogger.e(TAG, "createNotification: " + t.getLocalizedMessage(), t);
            rootView = ((LayoutInflater) mActivity.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_luckydog_inapp_notification, null);

        }

        final View view = rootView;

        PushWindowScrollView rootScrollView = view.findViewById(R.id.root_scroll_view);
        rootScrollView.setOnScrollListener(new PushWindowScrollView.OnScrollListener() {
            @Override
            public void onScroll(float dx, float dy) {

                // Drags are ignored while a slide animation runs, so the offset is not changed
                // under a running animator.
                if (isEnterAnimating || isExitAnimating) {
                    return;
                }

                // The offset is clamped at 0, so the banner can be dragged up but never below its
                // resting position. For example, from 0 a dy of 30 moves it to -30, and a dy of
                // -50 from -30 gives 20, which is clamped back to 0.
                mLayoutTrsY -= dy;
                if (mLayoutTrsY > 0) {
                    mLayoutTrsY = 0;
                }
                view.setTranslationY(mLayoutTrsY);
            }

            @Override
            public void onFling(boolean isFling) {
                // Only a real fling dismisses; the slide out starts from the current drag offset,
                // and both end and cancel remove the view, which re-enables the queue.
                if (isEnterAnimating || isExitAnimating || !isFling) {
                    return;
                }

                AnimUtils.popupDialogAnim(
                        view,
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationCancel(Animator animation) {
                                super.onAnimationCancel(animation);
                                removeViewImmediate(view);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                removeViewImmediate(view);
                            }
                        },
                        mLayoutTrsY,
                        -view.getMeasuredHeight());
            }

            @Override
            public void onScrollOver() {
                if (isEnterAnimating || isExitAnimating) {
                    return;
                }

                // A release at the resting position needs no animation.
                if (mLayoutTrsY >= 0) {
                    return;
                }

                // Snaps back if the banner was dragged up less than half its height and otherwise
                // slides it fully up. With a height of 200, an offset of -80 returns to 0, while
                // -120 slides to -200.
                if (-mLayoutTrsY < view.getMeasuredHeight() / 2) {
                    AnimUtils.popupDialogAnim(view, null, mLayoutTrsY, 0f);
                } else {
                    AnimUtils.popupDialogAnim(view, null, mLayoutTrsY, -view.getMeasuredHeight());
                }
            }
        });

        View rootContainer = view.findViewById(R.id.notification_root);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootContainer.getLayoutParams();
        // Places the banner 10dp below the status bar.
        layoutParams.topMargin = (int) (UIUtils.getStatusBarHeight(mActivity) + UIUtils.dip2Px(mActivity, 10f));
        rootContainer.setLayoutParams(layoutParams);

        // onDown returns true so the detector keeps receiving the gesture and can report the
        // single tap.
        final GestureDetector gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 当按钮为空时，点击整体，否则只能点击按钮
                if (TextUtils.isEmpty(mModel.buttonText)) {
                    clickWithAnimation();
                }
                return true;
            }
        });

        rootContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Every touch on the container is consumed, so a tap never passes through to views
                // under the banner.
                return true;
            }
        });

        return view;
    }

    /**
     * A full-width, wrap-height window pinned to the top centre of the screen.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = 99;
        // FLAG_NOT_FOCUSABLE leaves key input with the activity and lets touches outside the
        // banner reach the windows behind it; the layout flags let the window be positioned
        // relative to the whole screen.
        params.flags = (
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        return params;
    }

    @Override
    public void show() {
        if (isActivityFinish(mActivity)) {
            LuckyDogLogger.i(TAG, "handClick() activity is finish; return;");
            return;
        }

        final ViewGroup rootView = mPushWindowRootView;
        if (rootView == null) {
            return;
        }

        fillContent(mModel, rootView);

        // model.duration is in seconds: a duration of 5 gives 5000 ms, and 0 or a negative value
        // falls back to 3000 ms.
        final long duration = mModel.duration > 0 ? mModel.duration * 1000L : DURATION;

        try {
            // Detaches the view first in case it is still attached from an earlier show(), so
            // addView does not fail on a view that already has a parent; the usual not-attached
            // error is only logged.
            mWindowManager.removeView(rootView);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, "show: " + e.getLocalizedMessage(), e);
        }

        try {
            mWindowManager.addView(rootView, createLayoutParams());
            // Kept invisible until the enter slide starts, so the banner does not appear at its
            // final position before its height is known.
            rootView.setVisibility(View.INVISIBLE);
            // A height of 0 or 1 means the view has not been laid out yet; the posted runnable
            // runs after layout, when getHeight() is valid.
            if (mContentHeight <= 1) {
                // 布局完成后再取高度
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        mContentHeight = rootView.getHeight();
                        withAnimationShow(rootView, mContentHeight);
                    }
                });
            } else {
                withAnimationShow(rootView, mContentHeight);
            }

            isShowing = true;
            // Restarts the auto-hide timer, so repeated show() calls do not stack several pending
            // hides.
            mHandler.removeCallbacks(removeRunnable);
            mHandler.postDelayed(removeRunnable, duration);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, "show: " + e.getLocalizedMessage(), e);
            isShowing = false;
            LuckyDogLogger.e(TAG, "show: " + e.getLocalizedMessage(), e);
            // A failed add goes through the normal removal path, which resets the flags, reports
            // the dismissal and re-enables the queue.
            removeViewImmediate(rootView);
            return;
        }

        // The queue is disabled once the banner is added. A failed add has already re-enabled it
        // through removeViewImmediate, so it returns above. The delayed enable restores it after
        // the duration.
        NotificationQueueManager.disable(TAG);
        mHandler.postDelayed(mEnableDialogRunnable, duration);
    }

    /**
     * Sets title, subtitle, icon and button from the model; each optional part is hidden when its
     * text or URL is empty, and the texts are rendered as HTML.
     */
    private void fillContent(InAppNotificationModel model, ViewGroup rootView) {
        final TextView titleTv = rootView.findViewById(R.id.tv_title);
        final TextView subTitleTv = rootView.findViewById(R.id.tv_subtitle);
        final ImageView iconView = rootView.findViewById(R.id.iv_icon);
        final TextView buttonTv = rootView.findViewById(R.id.luckydog_tv_button);

        AppUtils.setTextViewBoldText(titleTv);

        if (!TextUtils.isEmpty(model.title)) {
            titleTv.setText(Html.fromHtml(model.title));
        }

        if (!TextUtils.isEmpty(model.subTitle)) {
            subTitleTv.setVisibility(View.VISIBLE);
            subTitleTv.setText(Html.fromHtml(model.subTitle));
        } else {
            subTitleTv.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.iconUrl)) {
            iconView.setVisibility(View.VISIBLE);
            // Uses a cached bitmap for the icon URL when there is one, and otherwise lets
            // ResLoadManager set the image once it has loaded.
            final Bitmap cachedBitmap = ResLoadManager.getBitmapByGeckoUrl(model.iconUrl);
            if (cachedBitmap != null) {
                iconView.setImageBitmap(cachedBitmap);
            } else {
                ResLoadManager.showImageWhenUrlLoaded(iconView, model.iconUrl);
            }
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(model.buttonText)) {
            buttonTv.setVisibility(View.VISIBLE);
            buttonTv.setText(Html.fromHtml(model.buttonText));
            if (!TextUtils.isEmpty(model.buttonBg)) {
                // A colour string that Color.parseColor rejects is logged, and the button keeps
                // its default background colour.
                try {
                    ((GradientDrawable)buttonTv.getBackground()).setColor(Color.parseColor(model.buttonBg));
                } catch (IllegalArgumentException e) {
                    LuckyDogLogger.e(TAG, "setButtonBg illegalArgumentException:" + e,  e);
                }
            }

            // A debounced listener, so rapid taps on the button do not each start a click; the
            // clicked flag guards the click again.
            buttonTv.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    clickWithAnimation();
                }
            });
        } else {
            buttonTv.setVisibility(View.GONE);
        }
    }

    private void withAnimationShow(final ViewGroup rootView, long height) {
        // Set before the animation is started, so isShowing() is already true and drags are
        // blocked during the slide from -height to 0.
        isEnterAnimating = true;
        // Made visible here and again in onAnimationStart, because show() left the view invisible.
        rootView.setVisibility(View.VISIBLE);
        AnimUtils.popupDialogAnim(
                rootView,
                new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        rootView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        isEnterAnimating = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isEnterAnimating = false;
                    }
                },
                -height,
                0f);
    }

    @Override
    public boolean isShowing() {
        // A banner counts as showing while it slides in, or once shown until its exit slide
        // begins.
        return (isShowing && !isExitAnimating) || isEnterAnimating;
    }

    @Override
    public void dismissWithAnimation() {
        // Cancels the pending auto-hide and runs it at once on the calling thread, starting the
        // exit slide from the current drag offset.
        mHandler.removeCallbacks(removeRunnable);

        removeRunnable.run();
    }

    @Override
    public void dismiss() {
        // Removes the view without animation through the same path that reports the dismissal and
        // re-enables the queue.
        removeViewImmediate(mPushWindowRootView);
    }

    private void clickWithAnimation() {
        // Only the first click is handled; later taps are logged and ignored.
        if (clicked) {
            LuckyDogLogger.i(TAG, "clickWithAnimation, clicked is true");
            return;
        }

        clicked = true;
        // isShowing() turns false at once, before the posted click handling runs.
        isShowing = false;
        // The click callback and the exit slide run on the main looper; if the slide throws, the
        // view is removed directly so the queue is still re-enabled.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleClick(mActivity);
                try {
                    removeWithAnim(mPushWindowRootView);
                } catch (Exception e) {
                    LuckyDogLogger.e(TAG, "clickWithAnimation: " + e.getLocalizedMessage(), e);
                    removeViewImmediate(mPushWindowRootView);
                }
            }
        });
    }

    private void handleClick(Activity activity) {
        if (isActivityFinish(activity)) {
            LuckyDogLogger.i(TAG, "handClick() activity is finish; return;");
            return;
        }

        if (mModel == null) {
            return;
        }

        // The click event is sent and the listener called only when a listener exists; a finished
        // or destroyed activity skips both.
        if (mListener != null) {
            WindowEventHelper.sendFakePushClickEvent(mModel.notificationId, mModel.title);
            mListener.onNotificationClick(activity, mModel);
        }
    }

    /**
     * Shared removal path: it clears both showing flags and cancels the auto-hide, then detaches
     * the view; an error (for example, a view that is not attached) is only logged.
     */
    private void removeViewImmediate(View targetView) {
        try {
            isExitAnimating = false;
            isShowing = false;

            mHandler.removeCallbacks(removeRunnable);

            if (targetView != null) {
                mWindowManager.removeViewImmediate(targetView);
            }
        } catch (Exception exception) {
            LuckyDogLogger.e(TAG, "removeViewImmediate: " + exception.getLocalizedMessage(), exception);
        }

        // These two calls run after the try block, so the dismissal is reported and the queue
        // re-enabled even when detaching failed.
        NotificationQueueManager.onNotificationDismiss();

        enableDialog();
    }

    /**
     * Auto-hide action, posted by show() with the display duration and cancelled by
     * removeViewImmediate and dismissWithAnimation.
     */
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            removeWithAnim(mPushWindowRootView);
        }
    };

    /**
     * Slides from the current drag offset to fully hidden, then removes.
     */
    private void removeWithAnim(View targetView) {
        if (targetView == null) {
            return;
        }
        // Blocks drag and fling handling for the rest of the slide; removeViewImmediate clears it
        // when the animation ends or is cancelled.
        isExitAnimating = true;
        AnimUtils.popupDialogAnim(
                targetView,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        removeViewImmediate(targetView);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        removeViewImmediate(targetView);
                    }
                },
                mLayoutTrsY,
                -targetView.getMeasuredHeight());
    }

    /**
     * isDestroyed() exists only from API 17, so older devices are checked with isFinishing()
     * alone; a null activity counts as finished.
     */
    static boolean isActivityFinish(Activity activity) {
        return (activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                        && activity.isDestroyed()));
    }
}
