/*
 * Describes a tab tip that runs on a schedule. It adds a start time, an end time, reminder times
 * around them and the text for each stage to the base tip fields it inherits. It holds values
 * only: each getter returns the stored field and each setter overwrites it.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

public class TabRainTipsBean extends TabTipsBean {
    /**
     * All five timestamps are millisecond longs. Nothing here checks that they are in order, and
     * any timestamp that was never set reads as 0.
     */
    private long startSecRemindTimeStampMs;
    private long startTimeStampMs;
    private long endMinRemindTimeStampMs;
    private long endSecRemindTimeStampMs;
    private long endTimeStampMs;
    /**
     * The four stage texts start as null and are returned exactly as stored. None of them falls
     * back to the inherited content text.
     */
    private String preheatTips;
    private String startSecRemindTips;
    private String endMinRemindTips;
    private String endSecRemindTips;

    public TabRainTipsBean() {
    }

    public long getStartSecRemindTimeStampMs() {
        return startSecRemindTimeStampMs;
    }

    public void setStartSecRemindTimeStampMs(long startSecRemindTimeStampMs) {
        this.startSecRemindTimeStampMs = startSecRemindTimeStampMs;
    }

    public long getStartTimeStampMs() {
        return startTimeStampMs;
    }

    public void setStartTimeStampMs(long startTimeStampMs) {
        this.startTimeStampMs = startTimeStampMs;
    }

    public long getEndMinRemindTimeStampMs() {
        return endMinRemindTimeStampMs;
    }

    public void setEndMinRemindTimeStampMs(long endMinRemindTimeStampMs) {
        this.endMinRemindTimeStampMs = endMinRemindTimeStampMs;
    }

    public long getEndSecRemindTimeStampMs() {
        return endSecRemindTimeStampMs;
    }

    public void setEndSecRemindTimeStampMs(long endSecRemindTimeStampMs) {
        this.endSecRemindTimeStampMs = endSecRemindTimeStampMs;
    }

    public long getEndTimeStampMs() {
        return endTimeStampMs;
    }

    public void setEndTimeStampMs(long endTimeStampMs) {
        this.endTimeStampMs = endTimeStampMs;
    }

    public String getPreheatTips() {
        return preheatTips;
    }

    public void setPreheatTips(String preheatTips) {
        this.preheatTips = preheatTips;
    }

    public String getStartSecRemindTips() {
        return startSecRemindTips;
    }

    public void setStartSecRemindTips(String startSecRemindTips) {
        this.startSecRemindTips = startSecRemindTips;
    }

    public String getEndMinRemindTips() {
        return endMinRemindTips;
    }

    public void setEndMinRemindTips(String endMinRemindTips) {
        this.endMinRemindTips = endMinRemindTips;
    }

    public String getEndSecRemindTips() {
        return endSecRemindTips;
    }

    public void setEndSecRemindTips(String endSecRemindTips) {
        this.endSecRemindTips = endSecRemindTips;
    }
}
