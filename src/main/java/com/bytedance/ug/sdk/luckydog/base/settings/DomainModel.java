/*
 * Gson model holding the single dog_settings_domain string. It is null when the key is absent, and
 * no default or validation is applied here.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

public class DomainModel {

    /**
     * 活动列表请求域名
     */
    @SerializedName("dog_settings_domain")
    private String dogSettingsDomain;

    public String getDogSettingsDomain() {
        return dogSettingsDomain;
    }

    public void setDogSettingsDomain(String dogSettingsDomain) {
        this.dogSettingsDomain = dogSettingsDomain;
    }
}
