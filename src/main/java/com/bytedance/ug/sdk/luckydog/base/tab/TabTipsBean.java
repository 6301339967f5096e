/*
 * Holds the display data for one tab tip: an id, text with a color and a size, an optional
 * background bitmap, a show duration in milliseconds, a tap flag and a frame string. It is a
 * mutable holder with no logic, and the rain tip subclass builds its timing fields on top of it.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.graphics.Bitmap;

public class TabTipsBean {

    private long mTipsId;
    private String mContent;
    /**
     * The color stays a raw string. Nothing in this class parses or validates it.
     */
    private String mContentColor;
    private int mContentSize;
    /**
     * The setter stores the caller's bitmap reference, so this bean and the caller share the same
     * bitmap object.
     */
    private Bitmap mBackgroundBitMap;
    /**
     * The duration is in milliseconds and reads as 0 if it was never set.
     */
    private long mShowDurationMs;
    private boolean mDisappearTapped;
    private String mFrame;

    public TabTipsBean() {
    }

    public long getTipsId() {
        return mTipsId;
    }

    public void setTipsId(long tipsId) {
        mTipsId = tipsId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getContentColor() {
        return mContentColor;
    }

    public void setContentColor(String contentColor) {
        mContentColor = contentColor;
    }

    public int getContentSize() {
        return mContentSize;
    }

    public void setContentSize(int contentSize) {
        mContentSize = contentSize;
    }

    public Bitmap getBackgroundBitMap() {
        return mBackgroundBitMap;
    }

    public void setBackgroundBitMap(Bitmap backgroundBitMap) {
        mBackgroundBitMap = backgroundBitMap;
    }

    public long getShowDurationMs() {
        return mShowDurationMs;
    }

    public void setShowDurationMs(long showDurationMs) {
        mShowDurationMs = showDurationMs;
    }

    public boolean isDisappearTapped() {
        return mDisappearTapped;
    }

    public void setDisappearTapped(boolean disappearTapped) {
        mDisappearTapped = disappearTapped;
    }

    public String getFrame() {
        return mFrame;
    }

    public void setFrame(String frame) {
        mFrame = frame;
    }
}
