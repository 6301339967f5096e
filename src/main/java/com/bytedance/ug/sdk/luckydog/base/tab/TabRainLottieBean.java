/*
 * Adds the rain window, in milliseconds, and a preheat lottie path. showRainLottie compares both
 * times with the TimeManager clock to choose preheat, rain or end. It copies the preheat path into
 * a plain TabLottieBean, while the inherited path plays during the rain.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

public class TabRainLottieBean extends TabLottieBean {
    private long startTimeStampMs;
    private long endTimeStampMs;
    private String preheatLottieUrl;

    public long getStartTimeStampMs() {
        return startTimeStampMs;
    }

    public void setStartTimeStampMs(long startTimeStampMs) {
        this.startTimeStampMs = startTimeStampMs;
    }

    public long getEndTimeStampMs() {
        return endTimeStampMs;
    }

    public void setEndTimeStampMs(long endTimeStampMs) {
        this.endTimeStampMs = endTimeStampMs;
    }

    public String getPreheatLottieUrl() {
        return preheatLottieUrl;
    }

    public void setPreheatLottieUrl(String preheatLottieUrl) {
        this.preheatLottieUrl = preheatLottieUrl;
    }
}
