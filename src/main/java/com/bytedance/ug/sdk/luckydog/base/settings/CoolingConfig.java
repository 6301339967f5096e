/*
 * Gson model for the cooling configuration: a list of cooling path entries and an on/off flag. The
 * field initialisers make an empty list and false the values when nothing else is set. The fields
 * are public, so the accessors are optional.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CoolingConfig {

    @SerializedName("cooling_path_list")
    public List<ColdPathInfo> coldPathInfoList = new ArrayList<>();

    @SerializedName("enable_cooling")
    public boolean enableCooling = false;

    public List<ColdPathInfo> getColdPathInfoList() {
        return coldPathInfoList;
    }

    public void setColdPathInfoList(List<ColdPathInfo> coldPathInfoList) {
        this.coldPathInfoList = coldPathInfoList;
    }

    public boolean isEnableCooling() {
        return enableCooling;
    }

    public void setEnableCooling(boolean enableCooling) {
        this.enableCooling = enableCooling;
    }
}
