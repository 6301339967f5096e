package com.bytedance.ug.sdk.luckydog.service;

import org.json.JSONObject;

/**
 * The SDK's service for other host modules, registered in UgServiceMgr once init has finished.
 */
public interface ILuckyDogService {

    /**
     * Before init has finished no service is registered, so callers must cope with its absence.
     */
    JSONObject settings();

    void addSettingsListener(SettingsListener listener, boolean isCache);

    long getCurrentTimeStamp();

    JSONObject getDogInjectSettingsByUrl(String url);

    String getActHash(String url);

    boolean isDuringActivity(String rulesKey);

    boolean isEnableTigerBlockRequest();

    int maxTigerBlockRequestTimeout();

    SchemaProxyModel getSchemaProxyModel();

    String name();
}
