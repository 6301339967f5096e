package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 冷启动弹窗配置 ("cold_popup"): each entry names a url that is posted to fetch a popup.
 */
public class ColdPopupModel {

    /**
     * Null when the key is absent.
     */
    @SerializedName("cold_popups")
    private List<ColdDataInfo> coldPopups;

    /**
     * Callers must cope with null. An entry may also carry a null activityUrl when that key is
     * missing.
     */
    public List<ColdDataInfo> getColdPopups() {
        return coldPopups;
    }

    @Override
    public String toString() {
        return "ColdPopupModel{coldPopups=" + coldPopups + '}';
    }

    /**
     * Static, so Gson can build it without an outer ColdPopupModel instance.
     */
    public static class ColdDataInfo {

        @SerializedName("activity_url")
        private String activityUrl;

        public String getActivityUrl() {
            return activityUrl;
        }

        @Override
        public String toString() {
            return "ColdDataInfo{activityUrl='" + activityUrl + "'}";
        }
    }
}
