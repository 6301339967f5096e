/*
 * Interface annotated for the settings library, with storage key luckydog_settings_cache and
 * settings id luckydog_settings, exposing one cached string through a getter and setter.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.api.annotation.ILocalSettings;
import com.bytedance.news.common.settings.api.annotation.Settings;

@Settings(storageKey = "luckydog_settings_cache", settingsId = "luckydog_settings")
public interface SettingsLocalCache extends ILocalSettings {
    String getSettingsCache();

    void setSettingsCache(String value);
}
