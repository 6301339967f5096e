/*
 * Gson-mapped tab activity configuration: a tab_infos array whose elements become TabInfo entries.
 * Each entry has a time window, an activity id, a tab id and four optional nested blocks for the
 * tab icon, a tip bubble, a Lottie animation and a rain event. Every nested class here is a
 * non-static inner class, so each instance belongs to an instance of the class that encloses it. A
 * missing key leaves its field at 0, false or null. TabConf.getIconContent is the only getter that
 * substitutes a value.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This is the root object, and its single mapped key, tab_infos, is declared at the end of the
 * class body.
 */
public class TabInfoModel {

    /**
     * Holds one tab entry per tab_infos element. Because this is an inner class, code outside Gson
     * must create it as outerInstance.new TabInfo().
     */
    public class TabInfo {

        /**
         * start_time_ms and end_time_ms are kept in milliseconds exactly as given, and this class
         * never checks that the start comes before the end.
         */
        @SerializedName("start_time_ms")
        private long mStartTimeMs;

        @SerializedName("end_time_ms")
        private long mEndTimeMs;

        /**
         * Ids are longs, so a JSON id beyond int range, such as 3000000000, still fits without
         * overflow.
         */
        @SerializedName("activity_id")
        private long mActivityId;

        @SerializedName("tab_id")
        private long mTabId;

        /**
         * Each of the four conf blocks is null when its key is absent, so a tab may carry any
         * subset of them.
         */
        @SerializedName("tab_conf")
        private TabConf mTabConf;

        @SerializedName("tip_conf")
        private TipConf mTipConf;

        @SerializedName("lottie_conf")
        private LottieConf mLottieConf;

        @SerializedName("rain_conf")
        private RainConf mRainConf;

        public long getStartTimeMs() {
            return mStartTimeMs;
        }

        public void setStartTimeMs(long mStartTimeMs) {
            this.mStartTimeMs = mStartTimeMs;
        }

        public long getEndTimeMs() {
            return mEndTimeMs;
        }

        public void setEndTimeMs(long mEndTimeMs) {
            this.mEndTimeMs = mEndTimeMs;
        }

        public long getActivityId() {
            return mActivityId;
        }

        public void setActivityId(long mActivityId) {
            this.mActivityId = mActivityId;
        }

        public long getTabId() {
            return mTabId;
        }

        public void setTabId(long mTabId) {
            this.mTabId = mTabId;
        }

        public TabConf getTabConf() {
            return mTabConf;
        }

        public void setTabConf(TabConf mTabConf) {
            this.mTabConf = mTabConf;
        }

        public TipConf getTipConf() {
            return mTipConf;
        }

        public void setTipConf(TipConf mTipConf) {
            this.mTipConf = mTipConf;
        }

        public LottieConf getLottieConf() {
            return mLottieConf;
        }

        public void setLottieConf(LottieConf mLottieConf) {
            this.mLottieConf = mLottieConf;
        }

        public RainConf getRainConf() {
            return mRainConf;
        }

        public void setRainConf(RainConf mRainConf) {
            this.mRainConf = mRainConf;
        }

        /**
         * Icon block for the tab, holding three string fields.
         */
        public class TabConf {

            @SerializedName("icon_url")
            private String mIconUrl;

            @SerializedName("icon_content")
            private String mIconContent;

            /**
             * icon_size stays a string and is not parsed into a number here.
             */
            @SerializedName("icon_size")
            private String mIconSize;

            public String getIconUrl() {
                return mIconUrl;
            }

            public void setIconUrl(String mIconUrl) {
                this.mIconUrl = mIconUrl;
            }

            /**
             * TextUtils.isEmpty is true for both null and "", so a missing or empty icon_content
             * comes back as "" rather than null, unlike every other getter in this class.
             */
            public String getIconContent() {
                if (TextUtils.isEmpty(mIconContent)) {
                    return "";
                }
                return mIconContent;
            }

            public void setIconContent(String mIconContent) {
                this.mIconContent = mIconContent;
            }

            public String getIconSize() {
                return mIconSize;
            }

            public void setIconSize(String mIconSize) {
                this.mIconSize = mIconSize;
            }
        }

        /**
         * Tip bubble block: text, colour, background, display duration and tap behaviour.
         */
        public class TipConf {
            @SerializedName("content")
            private String mContent;

            /**
             * The colour is kept as raw text, and no colour parsing happens in this class.
             */
            @SerializedName("content_color")
            private String mContentColor;

            @SerializedName("background_url")
            private String mBackgroundUrl;

            /**
             * Reads as false when disappear_tapped is absent.
             */
            @SerializedName("disappear_tapped")
            private boolean mDisappearTapped;

            /**
             * A long millisecond duration, 0 when the key is missing.
             */
            @SerializedName("show_duration_ms")
            private long mShowDurationMs;

            // 字号
            @SerializedName("content_size")
            private int mContentSize;

            /**
             * frame is a plain string, and this class does not parse any structure inside it.
             */
            @SerializedName("frame")
            private String mFrame;

            public String getContent() {
                return mContent;
            }

            public void setContent(String mContent) {
                this.mContent = mContent;
            }

            public String getContentColor() {
                return mContentColor;
            }

            public void setContentColor(String mContentColor) {
                this.mContentColor = mContentColor;
            }

            public String getBackgroundUrl() {
                return mBackgroundUrl;
            }

            public void setBackgroundUrl(String mBackgroundUrl) {
                this.mBackgroundUrl = mBackgroundUrl;
            }

            public long getShowDurationMs() {
                return mShowDurationMs;
            }

            public void setShowDurationMs(long mShowDurationMs) {
                this.mShowDurationMs = mShowDurationMs;
            }

            public boolean isDisappearTapped() {
                return mDisappearTapped;
            }

            public void setDisappearTapped(boolean mDisappearTapped) {
                this.mDisappearTapped = mDisappearTapped;
            }

            public int getContentSize() {
                return mContentSize;
            }

            public void setContentSize(int mContentSize) {
                this.mContentSize = mContentSize;
            }

            public String getFrame() {
                return mFrame;
            }

            public void setFrame(String mFrame) {
                this.mFrame = mFrame;
            }
        }

        /**
         * Lottie animation block for the tab.
         */
        public class LottieConf {

            @SerializedName("lottie_url")
            private String mLottieUrl;

            /**
             * A long millisecond duration, 0 when play_duration_ms is absent.
             */
            @SerializedName("play_duration_ms")
            private long mPlayDurationMs;

            /**
             * repeat and click_disappear both read as false when their keys are missing.
             */
            @SerializedName("repeat")
            private boolean mRepeat;

            @SerializedName("click_disappear")
            private boolean mClickDisappear;

            public String getLottieUrl() {
                return mLottieUrl;
            }

            public void setLottieUrl(String mLottieUrl) {
                this.mLottieUrl = mLottieUrl;
            }

            public long getPlayDurationMs() {
                return mPlayDurationMs;
            }

            public void setPlayDurationMs(long mPlayDurationMs) {
                this.mPlayDurationMs = mPlayDurationMs;
            }

            public boolean isRepeat() {
                return mRepeat;
            }

            public void setRepeat(boolean mRepeat) {
                this.mRepeat = mRepeat;
            }

            public boolean isClickDisappear() {
                return mClickDisappear;
            }

            public void setClickDisappear(boolean mClickDisappear) {
                this.mClickDisappear = mClickDisappear;
            }
        }

        /**
         * Rain event block with its own id, its own time window, a preheat phase and three
         * countdown settings.
         */
        public class RainConf {

            @SerializedName("rain_id")
            private long mRainId;

            /**
             * need_time_correction is only stored here, and this class applies no correction
             * itself.
             */
            @SerializedName("need_time_correction")
            private boolean mNeedTimeCorrection;

            /**
             * rain_start_time_ms and rain_end_time_ms are separate from the TabInfo start_time_ms
             * and end_time_ms and are not compared with them.
             */
            @SerializedName("rain_start_time_ms")
            private long mRainStartTimeMs;

            @SerializedName("rain_end_time_ms")
            private long mRainEndTimeMs;

            @SerializedName("preheat_lottie_url")
            private String mPreheatLottieUrl;

            /**
             * preheat_duration is an int whose key names no unit, unlike the _ms fields around it.
             */
            @SerializedName("preheat_duration")
            private int mPreheatDuration;

            @SerializedName("preheat_tip_content")
            private String mPreheatTipContent;

            /**
             * Each countdown amount pairs with a tip string: start_countdown_second with
             * start_countdown_tip, end_countdown_min with end_countdown_min_tip, and
             * end_countdown_second with end_countdown_second_tip.
             */
            @SerializedName("start_countdown_second")
            private int mStartCountdownSecond;

            @SerializedName("start_countdown_tip")
            private String mStartCountdownTip;

            /**
             * end_countdown_min and end_countdown_second are ints that read as 0 when their keys
             * are absent.
             */
            @SerializedName("end_countdown_min")
            private int mEndCountdownMin;

            @SerializedName("end_countdown_min_tip")
            private String mEndCountdownMinTip;

            @SerializedName("end_countdown_second")
            private int mEndCountdownSecond;

            @SerializedName("end_countdown_second_tip")
            private String mEndCountdownSecondTip;

            public long getRainId() {
                return mRainId;
            }

            public void setRainId(long mRainId) {
                this.mRainId = mRainId;
            }

            public boolean isNeedTimeCorrection() {
                return mNeedTimeCorrection;
            }

            public long getRainStartTimeMs() {
                return mRainStartTimeMs;
            }

            public void setRainStartTimeMs(long mRainStartTimeMs) {
                this.mRainStartTimeMs = mRainStartTimeMs;
            }

            public long getRainEndTimeMs() {
                return mRainEndTimeMs;
            }

            public void setRainEndTimeMs(long mRainEndTimeMs) {
                this.mRainEndTimeMs = mRainEndTimeMs;
            }

            /**
             * Setter for need_time_correction, placed after the rain time accessors rather than
             * next to isNeedTimeCorrection.
             */
            public void setNeedTimeCorrection(boolean mNeedTimeCorrection) {
                this.mNeedTimeCorrection = mNeedTimeCorrection;
            }

            public String getPreheatLottieUrl() {
                return mPreheatLottieUrl;
            }

            public void setPreheatLottieUrl(String mPreheatLottieUrl) {
                this.mPreheatLottieUrl = mPreheatLottieUrl;
            }

            public int getPreheatDuration() {
                return mPreheatDuration;
            }

            public void setPreheatDuration(int mPreheatDuration) {
                this.mPreheatDuration = mPreheatDuration;
            }

            public String getPreheatTipContent() {
                return mPreheatTipContent;
            }

            public void setPreheatTipContent(String mPreheatTipContent) {
                this.mPreheatTipContent = mPreheatTipContent;
            }

            public int getStartCountdownSecond() {
                return mStartCountdownSecond;
            }

            public void setStartCountdownSecond(int mStartCountdownSecond) {
                this.mStartCountdownSecond = mStartCountdownSecond;
            }

            public String getStartCountdownTip() {
                return mStartCountdownTip;
            }

            public void setStartCountdownTip(String mStartCountdownTip) {
                this.mStartCountdownTip = mStartCountdownTip;
            }

            public int getEndCountdownMin() {
                return mEndCountdownMin;
            }

            public void setEndCountdownMin(int mEndCountdownMin) {
                this.mEndCountdownMin = mEndCountdownMin;
            }

            public String getEndCountdownMinTip() {
                return mEndCountdownMinTip;
            }

            public void setEndCountdownMinTip(String mEndCountdownMinTip) {
                this.mEndCountdownMinTip = mEndCountdownMinTip;
            }

            public int getEndCountdownSecond() {
                return mEndCountdownSecond;
            }

            public void setEndCountdownSecond(int mEndCountdownSecond) {
                this.mEndCountdownSecond = mEndCountdownSecond;
            }

            public String getEndCountdownSecondTip() {
                return mEndCountdownSecondTip;
            }

            public void setEndCountdownSecondTip(String mEndCountdownSecondTip) {
                this.mEndCountdownSecondTip = mEndCountdownSecondTip;
            }
        }
    }

    /**
     * This is null when tab_infos is missing and empty for an empty array, so callers must handle
     * both before iterating.
     */
    @SerializedName("tab_infos")
    private List<TabInfo> mTabInfoList;

    /**
     * Returns the stored list itself, so any change made through it changes this model.
     */
    public List<TabInfo> getTabInfoList() {
        return mTabInfoList;
    }

    public void setTabInfoList(List<TabInfo> mTabInfoList) {
        this.mTabInfoList = mTabInfoList;
    }
}
