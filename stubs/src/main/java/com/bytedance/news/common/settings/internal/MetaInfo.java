// Stand-in for the settings framework's MetaInfo: per storage key, the applied layout version, payload token and migration flag.
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.SettingsData;

public class MetaInfo {
    private static final String SP_NAME = "settings_meta_info";
    private static final String VERSION_PREFIX = "version_";
    private static final String TOKEN_PREFIX = "token_";
    private static final String ONE_SP_MIGRATE_PREFIX = "one_sp_migrate_";
    private static volatile MetaInfo sInstance;

    private final Context mContext;
    private final SharedPreferences mSp;

    private MetaInfo(Context context) {
        mContext = context.getApplicationContext();
        mSp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static MetaInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MetaInfo.class) {
                if (sInstance == null) {
                    sInstance = new MetaInfo(context);
                }
            }
        }
        return sInstance;
    }

    public int getSettingsVersion(String key) {
        return mSp.getInt(VERSION_PREFIX + key, 0);
    }

    public void setSettingsVersion(String key, int version) {
        mSp.edit().putInt(VERSION_PREFIX + key, version).apply();
    }

    /**
     * True when the local cache of settingsId holds a payload other than the one last applied to
     * the storage of key.
     */
    public boolean needUpdate(String key, String settingsId) {
        SettingsData local = LocalCache.getInstance(mContext).getLocalSettingsData(settingsId);
        if (local == null) {
            return false;
        }
        return !local.getToken().equals(mSp.getString(TOKEN_PREFIX + key, null));
    }

    public boolean isOneSpMigrateDone(String key) {
        return mSp.getBoolean(ONE_SP_MIGRATE_PREFIX + key, false);
    }

    public void setOneSpMigrateDone(String key) {
        mSp.edit().putBoolean(ONE_SP_MIGRATE_PREFIX + key, true).apply();
    }

    public void setStorageKeyUpdateToken(String key, String token) {
        mSp.edit().putString(TOKEN_PREFIX + key, token).apply();
    }
}
