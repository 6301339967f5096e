package com.bytedance.ug.sdk.luckydog.window.toast;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a pushed toast message.
 */
public class ToastModel {

    /**
     * 1: success icon; 2: fail icon; 4: warn icon; anything else: no icon.
     */
    @SerializedName("symbol_type")
    private int symbolType;

    /**
     * Gson leaves this null when the message has no "text" key.
     */
    @SerializedName("text")
    private String text;

    /**
     * Seconds; 3 or more shows a long toast.
     */
    @SerializedName("duration")
    private int duration;

    public int getSymbolType() {
        return symbolType;
    }

    public String getText() {
        return text;
    }

    /**
     * Raw seconds as sent; there is no range check, so zero or a negative value reaches the caller
     * as is.
     */
    public int getDuration() {
        return duration;
    }
}
