/*
 * Reads the apply-token and refresh-act-id switches from nested app settings JSON and reports them
 * to TokenUnionStatusManager. checkAppSettingsConfig walks sdk_key_LuckyDog, then
 * luckyunion_account_sdk, then passport_data, using key constants from TokenDataUtils, and builds
 * a status message with three boolean fields. handleVerifyAppSettingsCallback runs that check and
 * passes the enable_apply_token flag plus the whole message to the status manager. When it is
 * called on the main thread, it first hands the work to TokenUnionConfigManager.execute; otherwise
 * it runs on the caller's thread.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.utils;

import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionStatusManager;

import org.json.JSONObject;

public class TokenCheckUtils {
    private static final String TAG = "TokenCheckUtils";

    /**
     * These are the keys of the returned status message; the two enable keys are also the field
     * names read inside passport_data.
     */
    private static final String KEY_APP_SETTINGS_CONFIG_IS_EMPTY = "app_settings_config_is_empty";
    private static final String KEY_ENABLE_APPLY_TOKEN = "enable_apply_token";
    private static final String KEY_ENABLE_REFRESH_ACT_ID = "enable_refresh_act_id";

    /**
     * 从 app settings 中读取 token 相关开关
     */
    public static JSONObject checkAppSettingsConfig(final JSONObject appSettings) {
        TokenUnionLogger.i(TAG, "checkAppSettingsConfig() on call;");
        JSONObject statusCallbackMsg = new JSONObject();
        try {
            // With no settings at all, the config is reported as empty and both switches as off.
            if (appSettings == null) {
                statusCallbackMsg.put(KEY_APP_SETTINGS_CONFIG_IS_EMPTY, true);
                statusCallbackMsg.put(KEY_ENABLE_APPLY_TOKEN, false);
                statusCallbackMsg.put(KEY_ENABLE_REFRESH_ACT_ID, false);
                return statusCallbackMsg;
            }

            // Once settings are non-null, the config counts as not empty, even if the nested
            // objects below are missing.
            statusCallbackMsg.put(KEY_APP_SETTINGS_CONFIG_IS_EMPTY, false);

            JSONObject luckydogConfig = appSettings.optJSONObject(TokenDataUtils.KEY_SETTINGS_SDK_KEY_LUCKYDOG);
            if (luckydogConfig != null) {
                JSONObject unionSdkConfig = luckydogConfig.optJSONObject(TokenDataUtils.KEY_SETTINGS_LUCKYUNION_ACCOUNT_SDK);
                if (unionSdkConfig != null) {
                    JSONObject passportData = unionSdkConfig.optJSONObject(TokenDataUtils.KEY_SETTINGS_PASSPORT_DATA);
                    if (passportData != null) {
                        // A missing key gives false.
                        boolean enableApplyToken = passportData.optBoolean(KEY_ENABLE_APPLY_TOKEN, false);
                        boolean enableRefreshActId = passportData.optBoolean(KEY_ENABLE_REFRESH_ACT_ID, false);
                        statusCallbackMsg.put(KEY_ENABLE_APPLY_TOKEN, enableApplyToken);
                        statusCallbackMsg.put(KEY_ENABLE_REFRESH_ACT_ID, enableRefreshActId);
                        return statusCallbackMsg;
                    }
                }
            }
            // If any of the three nested levels is absent, the code falls through to here, so both
            // switches end up false.
            statusCallbackMsg.put(KEY_ENABLE_APPLY_TOKEN, false);
            statusCallbackMsg.put(KEY_ENABLE_REFRESH_ACT_ID, false);
        } catch (final Throwable throwable) {
            TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
        }
        return statusCallbackMsg;
    }

    /**
     * A null settings object returns here without any status callback, unlike
     * checkAppSettingsConfig, which would report an empty config.
     */
    public static void handleVerifyAppSettingsCallback(final JSONObject appSettings) {
        if (appSettings == null) {
            return;
        }

        // Main-thread calls are moved onto TokenUnionConfigManager.execute; other threads do the
        // same work inline.
        if (TokenUtils.isMainThread()) {
            TokenUnionConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    JSONObject statusCallbackMsg = checkAppSettingsConfig(appSettings);
                    if (statusCallbackMsg != null) {
                        // The apply flag is passed separately alongside the full message and
                        // defaults to false if absent.
                        boolean enableApplyToken = statusCallbackMsg.optBoolean(KEY_ENABLE_APPLY_TOKEN, false);
                        TokenUnionStatusManager.getInstance().handleSettingsStatusCallback(enableApplyToken, statusCallbackMsg);
                    }
                }
            });
        } else {
            JSONObject statusCallbackMsg = checkAppSettingsConfig(appSettings);
            if (statusCallbackMsg != null) {
                boolean enableApplyToken = statusCallbackMsg.optBoolean(KEY_ENABLE_APPLY_TOKEN, false);
                TokenUnionStatusManager.getInstance().handleSettingsStatusCallback(enableApplyToken, statusCallbackMsg);
            }
        }
    }
}
