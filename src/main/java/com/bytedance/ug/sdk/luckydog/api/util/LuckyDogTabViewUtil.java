package com.bytedance.ug.sdk.luckydog.api.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Keeps the last shown tab (icon file, name, end time, icon size) so that at the next cold start
 * the host knows a tab is to be shown before the SDK has loaded its settings.
 */
public class LuckyDogTabViewUtil {

    private static final String KEY_TAB_ICON_PATH = "key_cache_tab_icon_path";
    private static final String KEY_TAB_NAME = "key_cache_tab_name";
    private static final String KEY_TAB_END_TIME = "key_cache_tab_end_time";
    private static final String KEY_TAB_ICON_SIZE = "key_cache_tab_icon_size";

    private LuckyDogTabViewUtil() {
    }

    public static LuckyDogTabViewUtil getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final LuckyDogTabViewUtil INSTANCE = new LuckyDogTabViewUtil();
    }

    /**
     * True while a cached tab exists: its icon file is still on disk and its end time has not
     * passed.
     */
    public boolean isShowCacheTab() {
        String iconFilePath = SharePrefHelper.getInstance().getPref(KEY_TAB_ICON_PATH, "");
        // A missing or deleted icon file means no tab, whatever end time is stored.
        if (TextUtils.isEmpty(iconFilePath) || !new File(iconFilePath).exists()) {
            return false;
        }
        // Compared with the wall clock. A stored 0 (never cached, or cleared) is always in the
        // past, so it gives no tab.
        return SharePrefHelper.getInstance().getPref(KEY_TAB_END_TIME, 0L) > System.currentTimeMillis();
    }

    /**
     * ("", "", 0L, "") clears the cache.
     */
    public void cacheTabData(String iconFilePath, String tabName, long endTimeMs, String iconSize) {
        // Each value is written by its own apply. isShowCacheTab reads only the path and the end
        // time.
        SharePrefHelper helper = SharePrefHelper.getInstance();
        helper.setPref(KEY_TAB_ICON_PATH, iconFilePath);
        helper.setPref(KEY_TAB_NAME, tabName);
        helper.setPref(KEY_TAB_END_TIME, endTimeMs);
        helper.setPref(KEY_TAB_ICON_SIZE, iconSize);
    }
}
