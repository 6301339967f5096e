/*
 * Gson model of one block configuration tied to an app id. It holds one list of blocked popup
 * strings and one list of blocked letter message strings. Either list is null when its key is
 * absent.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WindowBlockModel {
    /**
     * 该屏蔽配置对应的appId
     */
    @SerializedName("app_id")
    private String appId;

    /**
     * 弹窗屏蔽配置
     */
    @SerializedName("popup_block_list")
    private List<String> popUpBlockList;

    /**
     * letter消息屏蔽配置
     */
    @SerializedName("letter_block_list")
    private List<String> notificationBlockList;

    public String getAppId() {
        return appId;
    }

    public List<String> getPopUpBlockList() {
        return popUpBlockList;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPopUpBlockList(List<String> popUpBlockList) {
        this.popUpBlockList = popUpBlockList;
    }

    /**
     * Backed by the letter_block_list key, even though the accessor name says notification.
     */
    public List<String> getNotificationBlockList() {
        return notificationBlockList;
    }

    public void setNotificationBlockList(List<String> notificationBlockList) {
        this.notificationBlockList = notificationBlockList;
    }
}
