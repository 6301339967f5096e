/*
 * Shared keys and names linking the launching Intent, the Activity's reply Bundle, the provider
 * URI and the preferences file.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.api;

/**
 * @description DataUnionActivity 用到的常量定义
 */
public class DataUnionConstants {
    public static final String KEY_RESULT_RECEIVER = "key_result_receiver";
    public static final String KEY_UNION_VALUE_KEY = "key_union_value_key";
    public static final String ACTION_SUFFIX = ".luckydog.DataUnionActivity";
    /**
     * Appended to the host package name to form the provider authority.
     */
    public static final String AUTHORITY_SUFFIX = ".luckydog";
    //SP
    public static final String SP_NAME = "sp_luckydog_union";
    //URI
    public static final String PATH_DEVICE_TOKEN = "device_token";
    public static final int CODE_DEVICE_TOKEN = 1;
}
