/*
 * Carries one popup's content (texts, colours, images, reward), its targets (schema, Lynx schema,
 * callback url), where it may appear (position, pos_url, block and allow lists, landscape ban) and
 * when (show and expire times, priority, cold start flag). There are no setters and no constructor
 * logic, so values arrive through Gson and leave through the getters and toString. The nested
 * Reward keeps its amount and unit as display text.
 */
package com.bytedance.ug.sdk.luckydog.base.window.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model of a popup, from the "popup" settings key, a pushed message or a cold popup
 * response. It is also written back with Gson, so every field keeps its JSON name both ways.
 * Absent keys leave numbers at 0, booleans false and objects null.
 */
public class PopupModel {

    /**
     * A long, so ids beyond int range survive parsing; 0 when the key is absent.
     */
    @SerializedName("popup_id")
    private long popupId;

    /**
     * 2 and 3 are Lynx popups, anything else is the native flexible dialog.
     */
    @SerializedName("popup_type")
    private int popupType;

    /**
     * Plain strings such as title stay null when absent, and toString then prints title='null'.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("sub_title")
    private String subTitle;

    /**
     * The Java name differs from the key button_text. Renaming the field is harmless, but changing
     * the annotation would break reading and writing back the same JSON.
     */
    @SerializedName("button_text")
    private String button;

    /**
     * A list of colour strings rather than one colour. Like every list field here, it is null, not
     * empty, when the key is absent, so its getter can return null.
     */
    @SerializedName("button_bg_color")
    private ArrayList<String> buttonBgColor;

    @SerializedName("button_bg_url")
    private String buttonBgUrl;

    @SerializedName("bg_color")
    private String bgColor;

    @SerializedName("close_color")
    private String closeColor;

    /**
     * Absent reads false, the same as an explicit hide_close of false.
     */
    @SerializedName("hide_close")
    private boolean hideCloseBtn;

    @SerializedName("callback_url")
    private String callbackUrl;

    /**
     * A nested object that is null when the key is absent; toString then prints reward=null.
     */
    @SerializedName("reward")
    private Reward reward;

    @SerializedName("pic_url")
    private String picUrl;

    @SerializedName("schema")
    private String schema;

    @SerializedName("lynx_schema")
    private String lynxSchema;

    @SerializedName("forbid_landscape")
    private boolean forbidLandscape;

    @SerializedName("position")
    private int position;

    @SerializedName("pos_url")
    private ArrayList<String> posUrl;

    @SerializedName("block_list")
    private ArrayList<String> blockList;

    @SerializedName("allow_list")
    private ArrayList<String> allowList;

    /**
     * Server time in ms from which the popup may show, and after which it is dropped (0 = none).
     */
    @SerializedName("ts_show_ms")
    private long tsShowMs;

    /**
     * 0 when absent, which is the none case of the comment above.
     */
    @SerializedName("ts_expire_ms")
    private long tsExpireMs;

    @SerializedName("priority")
    private int priority;

    /**
     * Must arrive as a JSON string. An embedded object or array here makes Gson fail the whole
     * parse, and JSON text inside the string is not parsed further.
     */
    @SerializedName("extra")
    private String extra;

    @SerializedName("popup_key")
    private String popupKey;

    /**
     * true: shown at once on a cold start; false: stored and shown through the popup queue.
     */
    @SerializedName("cold_start")
    private boolean coldStart;

    public long getPopupId() {
        return popupId;
    }

    public int getPopupType() {
        return popupType;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getButton() {
        return button;
    }

    public ArrayList<String> getButtonBgColor() {
        return buttonBgColor;
    }

    public String getButtonBgUrl() {
        return buttonBgUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getCloseColor() {
        return closeColor;
    }

    public boolean isHideCloseBtn() {
        return hideCloseBtn;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public Reward getReward() {
        return reward;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSchema() {
        return schema;
    }

    public String getLynxSchema() {
        return lynxSchema;
    }

    public boolean isForbidLandscape() {
        return forbidLandscape;
    }

    public int getPosition() {
        return position;
    }

    public ArrayList<String> getPosUrl() {
        return posUrl;
    }

    public ArrayList<String> getBlockList() {
        return blockList;
    }

    public ArrayList<String> getAllowList() {
        return allowList;
    }

    public long getTsShowMs() {
        return tsShowMs;
    }

    public long getTsExpireMs() {
        return tsExpireMs;
    }

    public int getPriority() {
        return priority;
    }

    public String getExtra() {
        return extra;
    }

    public String getPopupKey() {
        return popupKey;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    /**
     * Lists all fields in declaration order for logging, including the nested Reward through its
     * own toString.
     */
    @Override
    public String toString() {
        return "PopupModel{" +
                "popupId=" + popupId +
                ", popupType=" + popupType +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", button='" + button + '\'' +
                ", buttonBgColor=" + buttonBgColor +
                ", buttonBgUrl='" + buttonBgUrl + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", closeColor='" + closeColor + '\'' +
                ", hideCloseBtn=" + hideCloseBtn +
                ", callbackUrl='" + callbackUrl + '\'' +
                ", reward=" + reward +
                ", picUrl='" + picUrl + '\'' +
                ", schema='" + schema + '\'' +
                ", lynxSchema='" + lynxSchema + '\'' +
                ", forbidLandscape=" + forbidLandscape +
                ", position=" + position +
                ", posUrl=" + posUrl +
                ", blockList=" + blockList +
                ", allowList=" + allowList +
                ", tsShowMs=" + tsShowMs +
                ", tsExpireMs=" + tsExpireMs +
                ", priority=" + priority +
                ", extra='" + extra + '\'' +
                ", popupKey='" + popupKey + '\'' +
                ", coldStart=" + coldStart +
                '}';
    }

    /**
     * Reward shown on the popup, e.g. amount "0.5" and unit "yuan".
     */
    public static class Reward {

        /**
         * Text, not a number, so a value like "0.5" is kept exactly as given, with no parsing or
         * rounding.
         */
        @SerializedName("amount_text")
        private String amount;

        @SerializedName("unit_text")
        private String unit;

        public String getAmount() {
            return amount;
        }

        public String getUnit() {
            return unit;
        }

        @Override
        public String toString() {
            return "Reward{amount='" + amount + "', unit='" + unit + "'}";
        }
    }
}
