/*
 * Shows centered toasts built from SDK layouts, either text-only or text with a drawable icon.
 * Every public overload ends in innerShowToast, which first offers the toast to
 * LuckyDogSDKConfigManager. Only when that call returns false does innerShowToast inflate one of
 * the two layouts, choosing by whether resId is 0. The inflated view is then handed to
 * showToastSafely, which builds and shows the Toast inside a Runnable posted to the main looper.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.ss.android.ugc.aweme.luckydog.R;

public class ToastUtil {

    /**
     * A resId of 0 means "no icon" and selects the text-only layout. Android resource ids are
     * never 0, so any real drawable picks the icon layout.
     */
    public static final int DEFAULT_RES_ID = 0;
    /**
     * 显示一个纯文本Toast
     */
    public static void showToast(Context c, String message) {
        showToast(c, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context c, String message, int duration) {
        innerShowToast(c, message, DEFAULT_RES_ID, duration);
    }

    /**
     * 显示一个带图标的Toast
     */
    public static void showSymbolToast(Context c, String message, @DrawableRes int resId) {
        innerShowToast(c, message, resId, Toast.LENGTH_SHORT);
    }

    public static void showSymbolToast(Context c, String message, @DrawableRes int resId, int duration) {
        innerShowToast(c, message, resId, duration);
    }

    private static void innerShowToast(Context c, String message, int resId, int duration) {
        // A true result means the host config has shown the toast itself, and nothing from this
        // class is displayed.
        if (LuckyDogSDKConfigManager.getInstance().showToast(c, message, resId, duration)) {
            return;
        }
        if (resId == DEFAULT_RES_ID) {
            showMsgToast(c, message, duration);
        } else {
            showImgToast(c, message, resId, duration);
        }
    }

    private static void showMsgToast(Context ctx, String msg, int duration) {
        // The application context is used for inflation and for the Toast fallback, so the posted
        // Runnable holds no reference to the caller's context.
        final Context context = ctx.getApplicationContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.luckydog_layout_text_toast, null);
        TextView textView = rootView.findViewById(R.id.tv_toast_message);
        textView.setText(msg);
        showToastSafely(context, duration, rootView);
    }

    private static void showImgToast(Context ctx, String message, int resId, int duration) {
        final Context context = ctx.getApplicationContext();
        View rootView = LayoutInflater.from(context).inflate(R.layout.luckydog_layout_toast_black, null);
        TextView textView = rootView.findViewById(R.id.toast_text);
        textView.setText(message);
        ImageView imageView = rootView.findViewById(R.id.iv_icon);
        imageView.setImageResource(resId);
        showToastSafely(context, duration, rootView);
    }

    private static void showToastSafely(final Context context, final int duration, final View rootView) {
        // The Toast is always created and shown in a later message on the main looper, even when
        // the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast toast;
                    // On API 25 (N_MR1) only, the Toast is built with the current top activity
                    // when there is one. In every other case it uses the application context.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 && LifecycleSDK.getTopActivity() != null) {
                        toast = new Toast(LifecycleSDK.getTopActivity());
                    } else {
                        toast = new Toast(context);
                    }
                    //toast显示在中间
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(duration);
                    toast.setView(rootView);
                    toast.show();
                } catch (Throwable throwable) {
                    // Any Throwable from creating or showing the Toast is swallowed. Only this
                    // fixed message is logged, without the throwable itself.
                    LuckyDogLogger.e("ToastUtil", "showToastSafely meet throwable");
                }
            }
        });
    }
}
