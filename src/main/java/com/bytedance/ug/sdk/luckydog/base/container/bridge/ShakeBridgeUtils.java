/*
 * Builds analytics events for shake actions and shake bridge calls. Each method packs its
 * arguments into a JSONObject, writes the params to the info log, and hands the object to
 * LuckyDogAppLog under a fixed event name.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge;

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇 Bridge 数据收集监控
 */
public class ShakeBridgeUtils {

    public final static String KEY_SHAKE_TYPE = "type"; //摇一摇Bridge type 参数名称
    public final static String KEY_BUSINESS_ID = "business_id"; //摇一摇Bridge business_id 参数名称
    public final static String LUCKYCAT_ON_SHAKE = "luckycatOnShake"; //摇一摇Bridge 方法名称-对外
    private final static String TAG = "ShakeBridgeManager";

    /**
     * 记录摇一摇触发事件
     */
    public static void onShakeEvent(String activityName, String locationResult, long locationTimeSpend) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("activity_name", activityName);
            jsonObject.put("location_result", locationResult);
            jsonObject.put("location_time_spend", locationTimeSpend);
            LuckyDogLogger.i(TAG, "onShakeEvent() EventName = shake_action_trigger; params = " + jsonObject.toString());
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage());
        }

        // Sent outside the try, so a JSONException is logged and the event still goes out,
        // carrying only the keys put before the failure.
        LuckyDogAppLog.onAppLogEvent("shake_action_trigger", jsonObject);

    }

    /**
     * 记录 SDK bridge 调用情况
     */
    public static void onShakeBridgeEvent(String businessName, String bridgeName, String bridgeType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("luckydog_business_name", businessName);
            jsonObject.put("luckydog_shake_bridge_name", bridgeName);
            jsonObject.put("luckydog_shake_bridge_type", bridgeType);
            LuckyDogLogger.i(TAG, "onShakeEvent() EventName = luckydog_shake_bridge; params = " + jsonObject.toString());
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage());
        }

        // Same rule as onShakeEvent: the event is reported even if building the JSON failed part
        // way, with the keys added so far.
        LuckyDogAppLog.onAppLogEvent("luckydog_shake_bridge", jsonObject);

    }
}
