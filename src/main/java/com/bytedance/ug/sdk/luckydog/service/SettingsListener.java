package com.bytedance.ug.sdk.luckydog.service;

import org.json.JSONObject;

/**
 * Receives the app settings on each settings update.
 */
public interface SettingsListener {
    /**
     * Called on every update, so any work here repeats each time the settings refresh.
     */
    void update(JSONObject appSettings);
}
