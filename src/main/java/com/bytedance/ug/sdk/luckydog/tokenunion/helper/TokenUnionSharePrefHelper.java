package com.bytedance.ug.sdk.luckydog.tokenunion.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per preferences file name. If no context exists when an instance is created, it
 * stays without storage for the life of the process: writes are dropped and reads return
 * fallbacks.
 */
public class TokenUnionSharePrefHelper {

    private SharedPreferences prefs;

    private static final String DEFAULT_PREFS_FILE = "token_union_sdk_config.prefs";
    private static final Map<String, TokenUnionSharePrefHelper> sCachedHelpers = new HashMap<>();

    private TokenUnionSharePrefHelper(String prefsFile) {
        Context context = TokenUnionManager.getInstance().getContext();
        if (context != null) {
            prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        }
    }

    public static TokenUnionSharePrefHelper getInstance() {
        return getInstance(DEFAULT_PREFS_FILE);
    }

    public static TokenUnionSharePrefHelper getInstance(String prefsFile) {
        // This unsynchronized read of a plain HashMap is followed by a re-check under the class
        // lock before inserting.
        TokenUnionSharePrefHelper helper = sCachedHelpers.get(prefsFile);
        if (helper == null) {
            synchronized (TokenUnionSharePrefHelper.class) {
                helper = sCachedHelpers.get(prefsFile);
                if (helper == null) {
                    helper = new TokenUnionSharePrefHelper(prefsFile);
                    sCachedHelpers.put(prefsFile, helper);
                }
            }
        }

        return helper;
    }

    public void setPref(String key, boolean value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public void setPref(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    public void setPref(String key, long value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public void setPref(String key, int value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Unboxes defaultValue, so passing null throws when prefs exist.
     */
    public boolean getPref(String key, Boolean defaultValue) {
        if (prefs != null) {
            return prefs.getBoolean(key, defaultValue);
        }

        // Without storage the boolean, string and long getters return false, "" and 0 rather than
        // the given default; only the int getter returns its default.
        return false;
    }

    public String getPref(String key, String defaultValue) {
        if (prefs != null) {
            return prefs.getString(key, defaultValue);
        }

        return "";
    }

    public long getPref(String key, long defaultValue) {
        if (prefs != null) {
            return prefs.getLong(key, defaultValue);
        }

        return 0L;
    }

    public int getPref(String key, int defaultValue) {
        if (prefs != null) {
            return prefs.getInt(key, defaultValue);
        }

        return defaultValue;
    }
}
