// Stand-in for the settings framework's SettingsData: one settings payload and its token.
package com.bytedance.news.common.settings.api;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;

public class SettingsData {
    private final JSONObject appSettings;
    private final String token;

    public SettingsData(JSONObject appSettings, JSONObject other) {
        this.appSettings = appSettings;
        this.token = digest(appSettings == null ? "" : appSettings.toString());
    }

    public JSONObject getAppSettings() {
        return appSettings;
    }

    /**
     * Identifies the payload by its content, so the same document read back from the local cache
     * carries the same token.
     */
    public String getToken() {
        return token;
    }

    private static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
