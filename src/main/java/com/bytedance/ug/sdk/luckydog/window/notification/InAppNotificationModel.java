package com.bytedance.ug.sdk.luckydog.window.notification;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Gson model of a pushed in-app notification; stored as the raw push JSON and passed in a Bundle
 * as Serializable. Read as fields.
 */
public class InAppNotificationModel implements Serializable {

    /**
     * Fixed, so a model written into a Bundle still reads back after compatible field changes.
     * Change it only for incompatible ones.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The key is letter_id. Changing it breaks the stored raw push JSON, which is parsed again.
     */
    @SerializedName("letter_id")
    public long notificationId;

    @SerializedName("title")
    public String title;

    @SerializedName("sub_title")
    public String subTitle;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("button_text")
    public String buttonText;

    /**
     * Colour string such as "#FE2C55" for the button background.
     */
    @SerializedName("button_bg")
    public String buttonBg;

    @SerializedName("schema")
    public String schema;

    /**
     * Seconds on screen; 0 or less means the default of 3 s.
     */
    @SerializedName("duration")
    public int duration;

    /**
     * showTimeMs is in ms and 0 when absent. expireTimeMs keeps -1 only because Gson builds this
     * class through its implicit no-arg constructor. Without that constructor, Gson skips field
     * initializers and an absent key reads 0.
     */
    @SerializedName("show_time_ms")
    public long showTimeMs;

    /** -1, when the letter names none, means it never expires, as the queue reads it. */
    @SerializedName("expire_time_ms")
    public long expireTimeMs = -1;

    @SerializedName("forbid_landscape")
    public boolean forbidLandscape;

    @SerializedName("position")
    public int position;

    /**
     * ArrayList is Serializable, which the Bundle path needs. A List-typed field could hold a list
     * that is not.
     */
    @SerializedName("block_urls")
    public ArrayList<String> blockUrls;

    @SerializedName("allow_list")
    public ArrayList<String> allowList;

    @SerializedName("block_list")
    public ArrayList<String> blockList;

    @Override
    public String toString() {
        return "InAppNotificationModel{" +
                "notificationId=" + notificationId +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", buttonBg='" + buttonBg + '\'' +
                ", schema='" + schema + '\'' +
                ", duration=" + duration +
                ", showTimeMs=" + showTimeMs +
                ", expireTimeMs=" + expireTimeMs +
                ", forbidLandscape=" + forbidLandscape +
                ", position=" + position +
                ", blockUrls=" + blockUrls +
                ", allowList=" + allowList +
                ", blockList=" + blockList +
                '}';
    }
}
