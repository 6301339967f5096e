/*
 * Top-level Gson model for tiger settings data; its single popup key maps to a TigerPopupModel,
 * which is null when the key is absent.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

public class TigerDataModel {

    @SerializedName("popup")
    private TigerPopupModel tigerPopupModel;

    public TigerPopupModel getTigerPopupModel() {
        return tigerPopupModel;
    }

    public void setTigerPopupModel(TigerPopupModel tigerPopupModel) {
        this.tigerPopupModel = tigerPopupModel;
    }
}
