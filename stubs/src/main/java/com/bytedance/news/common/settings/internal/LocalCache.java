// Stand-in for the settings framework's LocalCache: the last settings payload per settings id, kept in SharedPreferences.
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalCache {
    private static final String SP_NAME = "settings_local_cache";
    private static volatile LocalCache sInstance;

    private final SharedPreferences mSp;

    private LocalCache(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static LocalCache getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocalCache.class) {
                if (sInstance == null) {
                    sInstance = new LocalCache(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the payload last saved for settingsId, or null when none was saved or it no longer
     * parses.
     */
    public SettingsData getLocalSettingsData(String settingsId) {
        String json = mSp.getString(settingsId, null);
        if (json == null) {
            return null;
        }
        try {
            return new SettingsData(new JSONObject(json), null);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Called by IndividualManager after a successful request, before the settings are applied.
     */
    public void saveLocalSettingsData(String settingsId, SettingsData settingsData) {
        if (settingsData == null || settingsData.getAppSettings() == null) {
            return;
        }
        mSp.edit().putString(settingsId, settingsData.getAppSettings().toString()).apply();
    }
}
