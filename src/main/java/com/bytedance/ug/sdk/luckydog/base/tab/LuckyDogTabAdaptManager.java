/*
 * Singleton that forwards requests to show or hide the bottom tab area's icon, Lottie animation
 * and tips text to the adapter implementation. The adapter is taken from DependManager once, when
 * the instance is first built. Each call logs its arguments and then delegates. If no adapter was
 * available at that moment, every call does nothing, and no error is raised.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.view.View;

import com.bytedance.ug.sdk.luckydog.base.adapter.ILuckyDogAdapterApi;
import com.bytedance.ug.sdk.luckydog.base.manager.DependManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

/**
 * 底tab区域适配管理
 */
public class LuckyDogTabAdaptManager {

    private static final String TAG = "LuckyDogTabAdaptManager";

    /**
     * Captured only once, so an adapter that DependManager returns later is never seen by this
     * instance.
     */
    private final ILuckyDogAdapterApi mAdapter;

    private LuckyDogTabAdaptManager() {
        mAdapter = DependManager.getLuckyDogAdapterImpl();
    }

    public static LuckyDogTabAdaptManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class, and the JVM's
     * class initialization makes that creation happen only once, even across threads.
     */
    private static class Singleton {
        private static final LuckyDogTabAdaptManager INSTANCE = new LuckyDogTabAdaptManager();
    }

    /**
     * 显示底Tab区域图片
     */
    public void showTabIcon(String iconPath, int width, int height, View.OnClickListener listener) {
        // Without an adapter the request is dropped silently and not logged.
        if (mAdapter != null) {
            LuckyDogLogger.i(TAG, "showTabIcon iconPath: " + iconPath + ", width: " + width + ", height: " + height);
            mAdapter.showTabIcon(iconPath, width, height, listener);
        }
    }

    /**
     * 显示底Tab区域动画
     */
    public void showTabLottie(String lottieFilePath,
                              int width, int height,
                              boolean isRepeat,
                              boolean isClickDisappear) {
        if (mAdapter != null) {
            LuckyDogLogger.i(TAG, "showTabLottie lottieFilePath: " + lottieFilePath + ", width: " + width + ", height: " + height
                    + ", isRepeat: " + isRepeat + ", isClickDisappear: " + isClickDisappear);
            mAdapter.showTabLottie(lottieFilePath, width, height, isRepeat, isClickDisappear);
        }
    }

    /**
     * 显示底Tab区域文本
     *
     * @param showDuration 文本停留时间
     */
    public void showTabTips(String tipsContent, long showDuration, boolean isClickDisappear, boolean isPersistent) {
        // showDuration and the two flags go unchanged to the adapter, which decides what they
        // mean.
        if (mAdapter != null) {
            LuckyDogLogger.i(TAG, "showTabTips tipsContent: " + tipsContent + ", showDuration: " + showDuration
                    + ", isClickDisappear: " + isClickDisappear);
            mAdapter.showTabTips(tipsContent, showDuration, isClickDisappear, isPersistent);
        }
    }

    /**
     * 隐藏底Tab区域图片
     */
    public void dismissTabIcon() {
        if (mAdapter != null) {
            LuckyDogLogger.i(TAG, "dismissTabIcon is called");
            mAdapter.dismissTabIcon();
        }
    }

    /**
     * 隐藏底Tab区域动画
     */
    public void dismissTabLottie() {
        if (mAdapter != null) {
            LuckyDogLogger.i(TAG, "dismissTabLottie is called");
            mAdapter.dismissTabLottie();
        }
    }

    /**
     * 隐藏底Tab区域文本
     */
    public void dismissTabTips() {
        if (mAdapter != null) {
            LuckyDogLogger.i(TAG, "dismissTabTips is called");
            mAdapter.dismissTabTips();
        }
    }

    /**
     * 隐藏底Tab区域的image、lottie、text
     */
    public void dismissTab() {
        // Hides all three kinds of content in a fixed order. Each step checks for the adapter on
        // its own, so this never throws when no adapter exists.
        dismissTabIcon();
        dismissTabLottie();
        dismissTabTips();
    }
}
