/*
 * Gson model for one entry of the activity settings list that ActivityDataConverter parses. Each
 * field maps to the snake_case key in its annotation, and a key missing from the JSON leaves its
 * field null. Gson fills the fields directly, so the setters only matter for code that builds or
 * edits an entry itself.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 *
 * 活动Settings数据
 *
 */
public class ActivityDataSettings {

    /**
     * 活动id
     */
    @SerializedName("activity_id")
    private String activityId;

    /**
     * 活动hash
     */
    @SerializedName("act_hash")
    private String actHash;

    /**
     * 时间配置
     */
    @SerializedName("time_table")
    private TimeTableModel timeTable;

    /**
     * 性能配置
     */
    @SerializedName("perf_switch")
    private JsonObject perfSwitch;

    /**
     * 拉活配置
     */
    @SerializedName("alive_switch")
    private JsonObject aliveSwitch;

    /**
     * 离线包配置
     */
    @SerializedName("geckos")
    private JsonObject geckos;

    /**
     * 页面扩展
     */
    @SerializedName("extra")
    private String extra;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActHash() {
        return actHash;
    }

    public void setActHash(String actHash) {
        this.actHash = actHash;
    }

    /**
     * Gson maps the time_table object onto TimeTableModel; the result is null when the key is
     * absent.
     */
    public TimeTableModel getTimeTable() {
        return timeTable;
    }

    public void setTimeTable(TimeTableModel timeTable) {
        this.timeTable = timeTable;
    }

    /**
     * The perf, alive and geckos sections are kept as raw JsonObject trees rather than typed
     * models. Each getter returns the stored object itself, so changes made through it change this
     * entry.
     */
    public JsonObject getPerfSwitch() {
        return perfSwitch;
    }

    public void setPerfSwitch(JsonObject perfSwitch) {
        this.perfSwitch = perfSwitch;
    }

    public JsonObject getAliveSwitch() {
        return aliveSwitch;
    }

    public void setAliveSwitch(JsonObject aliveSwitch) {
        this.aliveSwitch = aliveSwitch;
    }

    public JsonObject getGeckos() {
        return geckos;
    }

    public void setGeckos(JsonObject geckos) {
        this.geckos = geckos;
    }

    /**
     * extra is held as a plain string and is not parsed here.
     */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
