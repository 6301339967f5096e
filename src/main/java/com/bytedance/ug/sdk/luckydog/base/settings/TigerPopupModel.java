/*
 * The red_packet_rain_conf array is parsed by Gson into a list of RedPacketRainDialogConfigModel
 * entries.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * popup弹窗配置
 */
public class TigerPopupModel {

    /**
     * 红包雨前置弹窗配置
     */
    @SerializedName("red_packet_rain_conf")
    private List<RedPacketRainDialogConfigModel> redPacketRainDialogConfigList;

    /**
     * Returns the stored list as it is: null when the key is missing, never replaced by an empty
     * list.
     */
    public List<RedPacketRainDialogConfigModel> getRedPacketRainDialogConfigList() {
        return redPacketRainDialogConfigList;
    }

    public void setRedPacketRainDialogConfigList(
            List<RedPacketRainDialogConfigModel> redPacketRainDialogConfigList) {
        this.redPacketRainDialogConfigList = redPacketRainDialogConfigList;
    }
}
