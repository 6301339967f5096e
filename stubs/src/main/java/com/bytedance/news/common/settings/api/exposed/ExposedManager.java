// Stand-in for the settings framework's ExposedManager: reports the first read of each settings key, with the time since settings start.
package com.bytedance.news.common.settings.api.exposed;

import android.content.Context;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ExposedManager {
    /**
     * Each settings interface here keeps its own SharedPreferences file named after its storage
     * key, so app settings never share one file.
     */
    private static final boolean USE_ONE_SP_FOR_APP_SETTINGS = false;

    private static final long START_TIME = SystemClock.elapsedRealtime();
    private static final Set<String> REPORTED_KEYS = ConcurrentHashMap.newKeySet();
    private static volatile ExposedManager sInstance;

    private ExposedManager() {
    }

    public static ExposedManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ExposedManager.class) {
                if (sInstance == null) {
                    sInstance = new ExposedManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * True only for the first read of key in this process.
     */
    public static boolean needsReporting(String key) {
        return REPORTED_KEYS.add(key);
    }

    /**
     * Milliseconds since the settings classes were loaded.
     */
    public static long getSettingsUsingTime() {
        return SystemClock.elapsedRealtime() - START_TIME;
    }

    public static boolean isUseOneSpForAppSettingsStatic() {
        return USE_ONE_SP_FOR_APP_SETTINGS;
    }
}
