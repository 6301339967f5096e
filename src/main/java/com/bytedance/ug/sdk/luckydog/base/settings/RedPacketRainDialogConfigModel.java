/*
 * Gson model of one red packet rain pre-dialog config. It has only getters, so every value comes
 * from the parsed settings entry. Absent ints read as 0, which by the codes below means no dialog
 * and every page, while absent strings and lists stay null.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 红包雨前置弹窗配置, one entry of "red_packet_rain_conf" per app id.
 */
public class RedPacketRainDialogConfigModel {

    /**
     * Keys the entry; 0 when the key is absent.
     */
    @SerializedName("app_id")
    private int appId;

    /**
     * 0: no dialog; 1: Lynx, native as fallback; 2: native only; 3: Lynx only.
     */
    @SerializedName("dialog_type")
    private int dialogType;

    /**
     * 0: every page; 1: every page but those in block_list; 2: only pages in allow_list.
     */
    @SerializedName("dialog_position")
    private int dialogPosition;

    @SerializedName("title")
    private String title;

    @SerializedName("sub_title")
    private String subTitle;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("confirm_text")
    private String confirmText;

    @SerializedName("confirm_schema")
    private String confirmSchema;

    /**
     * Goes with the Lynx dialog types 1 and 3.
     */
    @SerializedName("lynx_schema")
    private String lynxSchema;

    /**
     * Consulted when dialog position is 1.
     */
    @SerializedName("block_list")
    private List<String> blockList;

    /**
     * Consulted when dialog position is 2.
     */
    @SerializedName("allow_list")
    private List<String> allowList;

    /**
     * Red packet rain ids (decimal text) for which no dialog is shown.
     */
    @SerializedName("block_rid_list")
    private List<String> blockRIdList;

    public int getAppId() {
        return appId;
    }

    public int getDialogType() {
        return dialogType;
    }

    public int getDialogPosition() {
        return dialogPosition;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public String getConfirmSchema() {
        return confirmSchema;
    }

    public String getLynxSchema() {
        return lynxSchema;
    }

    public List<String> getBlockList() {
        return blockList;
    }

    public List<String> getAllowList() {
        return allowList;
    }

    public List<String> getBlockRIdList() {
        return blockRIdList;
    }

    /**
     * Prints every field for logging and quotes strings, so an absent string shows as 'null' in
     * quotes and an absent list as bare null.
     */
    @Override
    public String toString() {
        return "RedPacketRainDialogConfigModel{" +
                "appId=" + appId +
                ", dialogType=" + dialogType +
                ", dialogPosition=" + dialogPosition +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", confirmText='" + confirmText + '\'' +
                ", confirmSchema='" + confirmSchema + '\'' +
                ", lynxSchema='" + lynxSchema + '\'' +
                ", blockList=" + blockList +
                ", allowList=" + allowList +
                ", blockRIdList=" + blockRIdList +
                '}';
    }
}
