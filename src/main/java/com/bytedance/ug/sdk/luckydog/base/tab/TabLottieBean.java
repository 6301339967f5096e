/*
 * Holds one tab lottie play request: the tab id, the local lottie file path, whether it repeats,
 * and whether a tab click closes it. playLottie reads all four.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

public class TabLottieBean {

    private long mTabId;
    /**
     * playLottie opens this as a local file, and a null or empty value aborts the play.
     */
    private String mLottiePath;
    private boolean mIsRepeat;
    private boolean mClickDisappear;

    public long getTabId() {
        return mTabId;
    }

    public void setTabId(long tabId) {
        mTabId = tabId;
    }

    public String getLottiePath() {
        return mLottiePath;
    }

    public void setLottiePath(String lottiePath) {
        mLottiePath = lottiePath;
    }

    public boolean isRepeat() {
        return mIsRepeat;
    }

    public void setIsRepeat(boolean repeat) {
        mIsRepeat = repeat;
    }

    public boolean isClickDisappear() {
        return mClickDisappear;
    }

    public void setClickDisappear(boolean clickDisappear) {
        mClickDisappear = clickDisappear;
    }
}
