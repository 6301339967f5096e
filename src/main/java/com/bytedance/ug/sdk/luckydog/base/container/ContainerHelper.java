/*
 * Reads nested values out of server settings, descending up to three levels: a key, then key2
 * inside it, then key3. A top-level value comes from the in-memory settings JSON or, when that has
 * none, from persisted storage models that Gson converts into JSON. When an activity id is given,
 * the key is looked up inside the matching entry of the activity_data array, with the stored
 * activity list used when there is no match. Every failure turns into a null or an empty-object
 * result rather than an exception.
 */
package com.bytedance.ug.sdk.luckydog.base.container;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerHelper {
    private static final String TAG = "ContainerHelper";
    private static final String KEY_TIME_TABLE = "time_table";

    /**
     * @param activityID 活动id，可为空
     * @param key        settings 中的key
     * @param key2       key内容下的子key
     * @param key3       子key内容下的子key
     * @return 对应层级的内容
     */
    public static Object getSettingsData(String activityID, String key, String key2, String key3) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        try {
            Object keyContent = getKeyContent(activityID, key);
            LuckyDogLogger.d(TAG, "keyObject is " + keyContent);
            // With no key2 the raw value is returned as it is, so it may be any JSON type or null.
            if (TextUtils.isEmpty(key2)) {
                LuckyDogLogger.i(TAG, "return key content");
                return keyContent;
            }
            // A null keyContent throws here and ends up as null in the catch. An empty JSONObject
            // prints as "{}", so it passes this check.
            if (TextUtils.isEmpty(keyContent.toString())) {
                return null;
            }
            // A value that is not a JSONObject throws ClassCastException, which the catch turns
            // into null.
            JSONObject jsonObject = (JSONObject) keyContent;
            if (TextUtils.isEmpty(key3)) {
                LuckyDogLogger.i(TAG, "return subKey content");
                return jsonObject.opt(key2);
            }

            // Example: with key2 "a" and key3 "b", {"a":{"b":5}} gives 5, while {"a":3} gives null
            // because "a" is not an object.
            JSONObject subJsonObject = jsonObject.optJSONObject(key2);
            if (subJsonObject == null) {
                return null;
            }
            LuckyDogLogger.i(TAG, "return subSubKey content");
            return subJsonObject.opt(key3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the value for key, or an empty JSONObject when settings are missing, when nothing
     * matches, or when conversion fails. A matching activity entry that lacks the key yields null
     * instead.
     */
    private static Object getKeyContent(String activityID, String key) {
        LuckyDogLogger.i(TAG, "getKeyContent is called, activityId is " + activityID + ", key is " + key);
        JSONObject settings = LuckyDogSettingsManager.getAllServerSettings();
        if (null != settings) {
            if (TextUtils.isEmpty(activityID)) {
                if (null != settings.opt(key) && getContentFromCache(key)) {
                    LuckyDogLogger.i(TAG, "getKeyContent from cache");
                    return settings.opt(key);
                } else {
                    LuckyDogLogger.i(TAG, "getKeyContent from disk");
                    try {
                        Gson gson = new Gson();
                        String json;
                        // Only these three keys have a fallback on disk. For any other key the
                        // result is an empty object, and when a conversion fails it falls through
                        // to the empty object at the end.
                        switch (key) {
                            case "cooling":
                                json = gson.toJson(LuckyDogServerStorage.getCoolingConfig());
                                return new JSONObject(json);
                            case "popup":
                                json = gson.toJson(LuckyDogServerStorage.getPopupModel());
                                return new JSONObject(json);
                            case "passport_data":
                                json = gson.toJson(LuckyDogServerStorage.getPassportData());
                                return new JSONObject(json);
                            default:
                                break;
                        }

                        return new JSONObject();
                    } catch (Exception e) {
                        LuckyDogLogger.e(TAG, "getKeyContent meet exception, " + e);
                    }
                }
            } else {
                try {
                    JSONArray data = settings.optJSONArray("activity_data");
                    if (data != null) {
                        // The first entry whose activity_id matches wins, so later duplicates are
                        // ignored.
                        for (int i = 0; i < data.length(); i++) {
                            if (activityID.equals(data.getJSONObject(i).optString("activity_id"))) {
                                LuckyDogLogger.i(TAG, "getKeyContent from cache");
                                return data.getJSONObject(i).opt(key);
                            }
                        }
                    }
                    LuckyDogLogger.i(TAG, "getKeyContent from disk");
                    Gson gson = new Gson();
                    String json = gson.toJson(LuckyDogServerStorage.getActivityDataSettingsList());
                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (activityID.equals(jsonArray.getJSONObject(i).optString("activity_id"))) {
                            LuckyDogLogger.i(TAG, "getKeyContent from cache");
                            return jsonArray.getJSONObject(i).opt(key);
                        }
                    }
                } catch (Exception e) {
                    LuckyDogLogger.e(TAG, "getKeyContent meet exception, " + e);
                }
            }
        }
        return new JSONObject();
    }

    /**
     * False only for time_table, in any letter case. That key skips the in-memory value and, since
     * it matches no case on disk, comes back as an empty object.
     */
    private static boolean getContentFromCache(String key) {
        return !KEY_TIME_TABLE.equalsIgnoreCase(key);
    }

}
