// Stand-in for the settings framework's LazyConfig: supplies the SettingsConfig when first needed.
package com.bytedance.news.common.settings;

public interface LazyConfig {
    SettingsConfig create();
}
