package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 取消弹窗配置 ("cancel_data"), with the same key as the pushed cancel message.
 */
public class CancelDataModel {

    /**
     * Null when the key is absent.
     */
    @SerializedName("cancel_popup_ids")
    private ArrayList<Long> cancelPopupIds;

    /**
     * May be null or empty. The ids are boxed Long, so compare them with equals, not ==.
     */
    public ArrayList<Long> getCancelPopupIds() {
        return cancelPopupIds;
    }
}
