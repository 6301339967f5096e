/*
 * Compile-time string keys, HTTP header names, URL schemes, encoding names and one integer app id,
 * shared across the SDK; the class holds no behavior.
 */
package com.bytedance.ug.sdk.luckydog.base.constant;

public class LuckyDogConstants {

    public static final String KEY_URL = "url";
    public static final String LUCKYDOG_SDK_ENABLE = "luckydog_sdk_enable";
    public static final String LUCKYDOG_TRACKER_PARAMS = "luckydog_tracker_params";
    public static final String LUCKYDOG_SETTINGS_ID = "luckydog_settings";
    /**
     * Both hold header names, the server one and the client one, not timestamp values.
     */
    public static final String SERVER_RECEIVED_TIME = "X-Bdn-Timestamp";
    public static final String X_BDN_CLIENT_TIMESTAMP = "X-Bdn-Client-Timestamp";
    public static final String SCHEMA_HTTP = "http";
    public static final String SCHEMA_HTTPS = "https";

    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String GZIP = "gzip";
    public static final String UTF_8 = "utf-8";

    public static final String SDK_KEY_LUCKYDOG_SDK = "sdk_key_LuckyDog";

    public static final int APP_ID_DY_LITE = 2329;
}
