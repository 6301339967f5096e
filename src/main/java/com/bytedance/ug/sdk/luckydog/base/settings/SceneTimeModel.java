package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of "scene_time_infos": the timer scenes of one app id.
 */
public class SceneTimeModel {

    /**
     * An absent app_id reads as 0, and the scenes list may be null or empty.
     */
    @SerializedName("app_id")
    private int appId;

    /**
     * Null when the key is absent.
     */
    @SerializedName("scenes")
    private List<String> scenes;

    public int getAppId() {
        return appId;
    }

    public List<String> getScenes() {
        return scenes;
    }
}
