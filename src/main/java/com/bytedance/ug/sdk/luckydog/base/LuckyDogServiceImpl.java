/*
 * Exposes the lucky-dog SDK's settings, server time, activity windows and host-app config through
 * ILuckyDogService. Most methods read from the settings manager, server storage, time manager or
 * host config and return a default when that source has nothing: missing settings fall back to
 * fe_rules alone, and a missing timetable or block config gives false or 0.
 */
package com.bytedance.ug.sdk.luckydog.base;

import com.bytedance.news.common.settings.SettingsUpdateListener;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.base.settings.DogSettingsInjectorKt;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerSettings;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.settings.TimeTableModel;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.luckydog.service.SchemaProxyModel;
import com.bytedance.ug.sdk.luckydog.service.SettingsListener;
import com.google.gson.Gson;

import org.json.JSONObject;

public class LuckyDogServiceImpl implements ILuckyDogService {

    private static final String TAG = "LuckyDogServiceImpl";

    @Override
    public JSONObject settings() {
        // When no full settings are available, a new object holding only fe_rules is built by
        // serializing them with Gson and parsing the result as JSON; if that throws, the object is
        // still returned, possibly empty.
        JSONObject jsonObject = LuckyDogSettingsManager.getAllServerSettings();
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put("fe_rules", new JSONObject(new Gson().toJson(LuckyDogServerStorage.getFeRules())));
            } catch (Exception e) {
                LuckyDogLogger.e(TAG, "settings(), " + e);
            }
        }
        return jsonObject;
    }

    @Override
    public void addSettingsListener(final SettingsListener listener, boolean isCache) {
        // Each call registers a new wrapper that passes only the app-settings part of every update
        // to the listener; isCache is passed through unchanged.
        LuckyDogSettingsManager.registerListener(new SettingsUpdateListener() {
            @Override
            public void onSettingsUpdate(SettingsData settingsData) {
                listener.update(settingsData.getAppSettings());
            }
        }, isCache);
    }

    @Override
    public long getCurrentTimeStamp() {
        return TimeManager.inst().getCurrentTimeStamp();
    }

    @Override
    public JSONObject getDogInjectSettingsByUrl(String url) {
        return DogSettingsInjectorKt.getDogInjectData(url);
    }


    @Override
    public String getActHash(String url) {
        return NetworkManager.getInstance().getHash(url);
    }

    @Override
    public boolean isDuringActivity(String rulesKey) {
        // Both bounds are inclusive: with start 1000 and end 2000 ms, times 1000 and 2000 are
        // inside and 2001 is not. An unknown key gives false.
        TimeTableModel timeTableModel = LuckyDogServerStorage.getTimeTable(rulesKey);
        if (timeTableModel != null) {
            long curTimeMs = TimeManager.inst().getCurrentTimeStamp();
            return curTimeMs >= timeTableModel.getActivityStartTimeMs() && curTimeMs <= timeTableModel.getActivityEndTimeMs();
        }
        return false;
    }

    @Override
    public boolean isEnableTigerBlockRequest() {
        HostAppConfig.BlockSummitRequest blockSummitRequest = HostAppConfig.getBlockSummitRequest();
        // A missing block config means blocking is disabled.
        return blockSummitRequest != null && blockSummitRequest.enable;
    }

    @Override
    public int maxTigerBlockRequestTimeout() {
        HostAppConfig.BlockSummitRequest blockSummitRequest = HostAppConfig.getBlockSummitRequest();
        // A missing block config gives a timeout of 0.
        return blockSummitRequest != null ? blockSummitRequest.maxDuration : 0;
    }

    @Override
    public SchemaProxyModel getSchemaProxyModel() {
        LuckyDogServerSettings serverSettings = LuckyDogSettingsManager.getServerSettings();
        // Returns null when the settings manager has no server settings.
        return serverSettings == null ? null : serverSettings.getSchemaProxyModel();
    }

    @Override
    public String name() {
        return "LuckyDogService";
    }
}
