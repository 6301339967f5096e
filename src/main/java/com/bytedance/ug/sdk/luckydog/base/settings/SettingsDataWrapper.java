/*
 * Pairs a settings JSON string with the object parsed from it, so the raw text can be stored back
 * unchanged while callers read the typed value.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

/**
 * 包装settings的原始json数据及其解析结果
 */
public class SettingsDataWrapper<T> {
    private String sourceJsonData;
    private T data;

    public String getSource() {
        return sourceJsonData;
    }

    public void setSource(String sourceJsonData) {
        this.sourceJsonData = sourceJsonData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
