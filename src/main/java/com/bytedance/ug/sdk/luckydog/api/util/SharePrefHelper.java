package com.bytedance.ug.sdk.luckydog.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance per preferences file name. A helper is cached only once it has storage: while no
 * context exists, writes are dropped and reads return the given default, and a later call, once
 * a context exists, gets a helper with storage.
 */
public class SharePrefHelper {

    private static final String DEFAULT_PREFS_FILE = "luckydog_sdk_config.prefs";
    /**
     * Keyed by file name. It is a ConcurrentHashMap because getInstance may run on any thread.
     */
    private static final ConcurrentHashMap<String, SharePrefHelper> sCachedHelpers = new ConcurrentHashMap<>();

    private final SharedPreferences prefs;

    private SharePrefHelper(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SharePrefHelper getInstance() {
        return getInstance(DEFAULT_PREFS_FILE);
    }

    /**
     * The context is the application the host passed to init.
     */
    public static SharePrefHelper getInstance(String prefsFile) {
        return getInstance(LuckyDogSDKApiManager.getInstance().getApplication(), prefsFile);
    }

    /**
     * For callers that keep their own context. context may be null.
     */
    public static SharePrefHelper getInstance(Context context, String prefsFile) {
        // A cached helper is returned even when a different context is passed.
        SharePrefHelper helper = sCachedHelpers.get(prefsFile);
        if (helper != null) {
            return helper;
        }
        if (context == null) {
            // Not cached, so a call made after the application is set gets real storage.
            return new SharePrefHelper(null);
        }
        // MODE_PRIVATE keeps the file readable by this app only.
        helper = new SharePrefHelper(context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE));
        // putIfAbsent settles a race: when two threads build a helper for the same file, both
        // return the one stored first.
        SharePrefHelper cached = sCachedHelpers.putIfAbsent(prefsFile, helper);
        return cached != null ? cached : helper;
    }

    public void setPref(String key, boolean value) {
        if (prefs != null) {
            // apply updates memory at once and writes to disk later, so an immediate getPref
            // already sees the new value.
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void setPref(String key, String value) {
        if (prefs != null) {
            prefs.edit().putString(key, value).apply();
        }
    }

    public void setPref(String key, long value) {
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public void setPref(String key, int value) {
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public boolean getPref(String key, boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }
        return defaultValue;
    }

    public String getPref(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }
        return defaultValue;
    }

    /**
     * Reading a key that was stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public long getPref(String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }
        return defaultValue;
    }

    public int getPref(String key, int defaultValue) {
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }
        return defaultValue;
    }
}
