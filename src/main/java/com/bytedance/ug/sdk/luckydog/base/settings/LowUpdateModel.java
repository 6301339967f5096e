/*
 * Gson model of a low-version upgrade dialog in settings: a minimum supported version plus the
 * dialog's title, body text and button label, all behind read-only getters. Absent strings stay
 * null.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.google.gson.annotations.SerializedName;

/**
 * 低版本升级弹窗配置 ("low_update"). A missing min_support_version reads as 0, which never shows
 * the dialog.
 */
public class LowUpdateModel {

    @SerializedName("min_support_version")
    private int minSupportVersion;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("btn_text")
    private String btnText;

    public int getMinSupportVersion() {
        return minSupportVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getBtnText() {
        return btnText;
    }
}
