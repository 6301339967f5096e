/*
 * Gson model for behaviour configuration: a popup block list keyed by app id, and a list of
 * intercept paths. A key missing from the JSON leaves its list null. The getters return the stored
 * lists themselves rather than copies.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 行为  配置信息
 */
public class CommonDataModel {

    /**
     * 不同app_id弹窗拦截
     */
    @SerializedName("app_id_popup_block_list")
    private List<WindowBlockModel> appIdWindowBlockModel;

    /**
     * 拦截路径列表
     */
    @SerializedName("intercept_paths")
    private List<String> interceptPathList;

    public List<String> getInterceptPathList() {
        return interceptPathList;
    }

    public void setInterceptPathList(List<String> interceptPathList) {
        this.interceptPathList = interceptPathList;
    }

    public List<WindowBlockModel> getAppIdWindowBlockModel() {
        return appIdWindowBlockModel;
    }

    public void setAppIdWindowBlockModel(List<WindowBlockModel> appIdWindowBlockModel) {
        this.appIdWindowBlockModel = appIdWindowBlockModel;
    }
}
