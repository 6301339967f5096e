/*
 * Gson-mapped configuration for the token feature: package and strategy lists, a valid key with a
 * list of invalid keys, activity ids and two on/off switches, exposed through plain getters and
 * setters.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TokenConfigBean {

    /**
     * League packages and data-union strategies start as empty lists. Because Gson builds the
     * object through the implicit no-argument constructor, the getters return an empty list
     * instead of null when the JSON omits these fields.
     */
    @SerializedName("league_packages")
    private List<String> mLeaguePackages = new ArrayList<>();

    @SerializedName("dataunion_strategies")
    private List<String> mDataunionStrategies = new ArrayList<>();

    @SerializedName("valid_key")
    private String mValidKey;

    /**
     * Invalid keys and the activity id list have no initializer, so they stay null when the JSON
     * lacks them, and callers must check before iterating.
     */
    @SerializedName("invalid_keys")
    private List<String> mInvalidKeys;

    @SerializedName("activity_id_list")
    private List<String> mActivityIdList;

    /**
     * Both switches default to false when the field is missing from the JSON.
     */
    @SerializedName("enable_apply_token")
    private boolean mEnableApplyToken;

    @SerializedName("enable_refresh_act_id")
    private boolean mEnableRefreshActId;

    public String getValidKey() {
        return mValidKey;
    }

    public void setValidKey(String mValidKey) {
        this.mValidKey = mValidKey;
    }

    public List<String> getInvalidKeys() {
        return mInvalidKeys;
    }

    public void setInvalidKeys(List<String> mInvalidKeys) {
        this.mInvalidKeys = mInvalidKeys;
    }

    public List<String> getActivityIdList() {
        return mActivityIdList;
    }

    public void setActivityIdList(List<String> mActivityIdList) {
        this.mActivityIdList = mActivityIdList;
    }

    public boolean isEnableApplyToken() {
        return mEnableApplyToken;
    }

    public void setEnableApplyToken(boolean mEnableApplyToken) {
        this.mEnableApplyToken = mEnableApplyToken;
    }

    public boolean isEnableRefreshActId() {
        return mEnableRefreshActId;
    }

    public void setEnableRefreshActId(boolean mEnableRefreshActId) {
        this.mEnableRefreshActId = mEnableRefreshActId;
    }

    public List<String> getLeaguePackages() {
        return mLeaguePackages;
    }

    public void setLeaguePackages(List<String> mLeaguePackages) {
        this.mLeaguePackages = mLeaguePackages;
    }

    public List<String> getDataunionStrategies() {
        return mDataunionStrategies;
    }

    public void setDataunionStrategies(List<String> mDataunionStrategies) {
        this.mDataunionStrategies = mDataunionStrategies;
    }
}
