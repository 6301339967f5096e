/*
 * Performs one activity-settings fetch when the settings framework asks for it. It sends the
 * expected version, the scene, a 64-bit flag and a tag header to the base URL chosen by
 * LuckyDogSettingsManager, and turns a good reply into SettingsData while caching the raw JSON.
 * Every outcome is reported with a status code. The finally block always schedules the next poll
 * and posts a SettingFailEvent whenever the local success flag is still false.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.news.common.settings.api.RequestService;
import com.bytedance.news.common.settings.api.Response;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.event.SettingFailEvent;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.BaseResp;
import com.bytedance.ug.sdk.luckydog.base.network.NetUtil;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkExceptionUtil;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkWrapper;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LuckyDogSettingsReqImpl implements RequestService {

    private final static String TAG = "LuckyDogSettingsReqImpl";
    private static final String UNKNOWN = "unknown";
    @Override
    public Response request() {
        // Status codes: -101 for a failed HTTP call or empty body, -22 for no change, -23 for an
        // error number or missing data, otherwise the HTTP code or the value from the exception
        // check.
        Response result = new Response();
        int reqScene = LuckyDogSettingsManager.getReqScene();
        int statusCode = -101;
        // when false, a fail event is posted once the request is over
        boolean success = false;
        try {
            Map<String, Object> param = new HashMap<>();
            int newVersion = NetworkManager.getInstance().getServerSettingsVersion();
            // A network-side version of 0 falls back to the stored settings version.
            param.put("activity_settings_version_expected",
                    newVersion == 0 ? LuckyDogServerStorage.getVersion() : newVersion);
            param.put("scene", reqScene);
            boolean isSupport64 = isSupport64();
            List<Header> tagHeader = new ArrayList<>();
            Header header = NetworkWrapper.getTagHeader(true);
            if (header != null) {
                tagHeader.add(header);
            }

            LuckyDogSettingApi service = NetUtil.createService(
                    LuckyDogSettingsManager.getDogSettingsBaseUrlConfByServer(),
                    LuckyDogSettingApi.class);

            SsResponse<BaseResp> ssResponse =
                    service.getSettings(param, isSupport64 ? 1 : 0, tagHeader).execute();

            if (ssResponse == null || !ssResponse.isSuccessful() || ssResponse.body() == null) {
                statusCode = -101;
                success = false;
            } else {
                BaseResp baseResp = ssResponse.body();
                // Only an error number of CODE_SUCCESS with non-null data is parsed; data is cast
                // to a Gson JsonObject and then re-parsed into an org.json JSONObject.
                if (baseResp.errNo == BaseResp.CODE_SUCCESS && baseResp.data != null) {
                    String settingsJson = ((JsonObject) baseResp.data).toString();
                    JSONObject settingsObject = new JSONObject(settingsJson);
                    result.settingsData = new SettingsData(settingsObject, null);
                    // Success is set only once the data has parsed, so a parse failure is posted
                    // as a failure.
                    success = true;
                    result.success = success;
                    SettingsLocalCache cache = LuckyDogSettingsManager.getLocalSettingsCache();
                    if (cache != null) {
                        cache.setSettingsCache(settingsJson);
                    }
                    HostAppConfig.setLuckyDogSettingReqStatus();
                    LuckyDogLogger.i(TAG, "activity/settings response back, success");
                    statusCode = ssResponse.code();
                    success = true;
                } else if (baseResp.errNo == BaseResp.CODE_SETTINGS_NO_CHANGE) {
                    // A no-change reply marks result.success true but leaves the local success
                    // false, so the finally block still posts a fail event with -22.
                    statusCode = -22;
                    result.success = true;
                } else {
                    statusCode = -23; //data is null or errNo != 0
                }
            }
            // The settings event carries result.success, not the local flag.
            LuckyDogEventHelper.onSettingsEvent(result.success, statusCode, reqScene);
        } catch (Throwable t) {
            statusCode = -1;
            LuckyDogLogger.e(TAG, "Activity settings req meet throwable, " + t);
            // This replaces the -1 set just above with a code derived from the exception.
            statusCode = NetworkExceptionUtil.checkApiException(
                    LuckyDogSDKConfigManager.getInstance().getAppContext(), t);
            LuckyDogEventHelper.onSettingsEvent(false, statusCode, reqScene);
        } finally {
            // This runs on every path, including exceptions, so polling continues after failures.
            LuckyDogSettingsManager.repeatUpdate();
            if (!success) {
                sendFailEvent(reqScene, statusCode);
            }
        }
        return result;
    }

    private void sendFailEvent(int reqScene, int errorCode) {
        LuckyDogLogger.i(TAG, "sendFailEvent is called");
        SettingFailEvent failEvent = new SettingFailEvent(reqScene, errorCode);
        CallbackCenter.postEvent(failEvent);
    }

    /**
     * Example: ABIs "arm64-v8a,armeabi-v7a" give true. Below API 21, or with no ABI list,
     * Build.CPU_ABI is used. A throw leaves "unknown", which gives false.
     */
    public static boolean isSupport64() {
        String cpuABI = UNKNOWN;
        try {
            if (android.os.Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
                cpuABI = TextUtils.join(",", Build.SUPPORTED_ABIS);
            } else {
                cpuABI = Build.CPU_ABI;
            }
        } catch (Throwable throwable) {
        }
        return cpuABI != null && cpuABI.contains("arm64-v8a");
    }


}
