/*
 * Token configuration helpers. Old config and old common params are read only once, guarded by
 * preference flags. String lists become sets of path prefixes or DataUnionStrategy values.
 * Passport data and intercept path lists are pulled from the nested app settings path that
 * TokenCheckUtils also walks. checkAccountStatusChange compares the current login state with the
 * code last written by saveLoginStatus. Until saveLoginStatus has been called, the stored code is
 * the unknown default, which is treated as logged out.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.utils;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionSharePrefHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TokenDataUtils {
    private static final String TAG = "TokenDataHelper";

    /**
     * These constants are public because TokenCheckUtils walks the same sdk_key_LuckyDog, then
     * luckyunion_account_sdk, then passport_data path.
     */
    public static final String KEY_SETTINGS_SDK_KEY_LUCKYDOG = "sdk_key_LuckyDog";
    public static final String KEY_SETTINGS_LUCKYUNION_ACCOUNT_SDK = "luckyunion_account_sdk";
    public static final String KEY_SETTINGS_PASSPORT_DATA = "passport_data";
    private static final String KEY_SETTINGS_INTERCEPT_REGULATION = "intercept_regulation";
    private static final String KEY_SETTINGS_PATH_PREFIX_LIST = "path_prefix_list";
    private static final String KEY_SETTINGS_BLOCK_PATH_PREFIX_LIST = "block_path_prefix_list";

    /**
     * Both preference flags default to true and are set to false after the first read.
     */
    private static final String KEY_NEED_OLD_CONFIG_STR = "need_old_config_str";
    private static final String KEY_NEED_OLD_COMMON_STR = "need_old_common_str";

    private static final String KEY_LOGIN_STATUS = "login_status";

    /**
     * These are stored login codes; -1 is returned when no status has ever been saved.
     */
    private static final int CODE_STATUS_UNKNOWN = -1;
    private static final int CODE_STATUS_UNLOGIN = 0;
    private static final int CODE_STATUS_LOGINED = 1;

    /**
     * Returns the old token config only while need_old_config_str is true; after that, every call
     * returns an empty string.
     */
    public static String getOldTokenConfigStr() {
        if (TokenUnionSharePrefHelper.getInstance().getPref(KEY_NEED_OLD_CONFIG_STR, true)) {
            final String oldConfig = TokenUnionConfigManager.getInstance().getOldTokenConfigStr();
            // The flag is cleared after the fetch, whatever the fetched config holds.
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_NEED_OLD_CONFIG_STR, false);
            return oldConfig;
        } else {
            return "";
        }
    }

    /**
     * Same one-shot pattern as the old config, but later calls return null instead of an empty
     * string.
     */
    public static TokenUnionConfigManager.OldCommonParams getOldActCommonParams() {
        if (TokenUnionSharePrefHelper.getInstance().getPref(KEY_NEED_OLD_COMMON_STR, true)) {
            TokenUnionConfigManager.OldCommonParams params = TokenUnionConfigManager.getInstance().getOldActCommonParams();
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_NEED_OLD_COMMON_STR, false);
            return params;
        } else {
            return null;
        }
    }

    /**
     * Delegates without the boe prefix.
     */
    public static Set<String> listToSet(List<String> prefixList) {
        return listToSet(prefixList, false);
    }

    /**
     * Empty or null entries are skipped. With isNeedBoeHost true, "boe" is prepended to each entry.
     */
    public static Set<String> listToSet(List<String> prefixList, boolean isNeedBoeHost) {
        // Example: ["/a", "", "/a"] with isNeedBoeHost true gives {"boe/a"}; the empty entry is
        // skipped and the duplicate collapses in the set.
        Set<String> prefixSet = new HashSet<>();
        if (prefixList != null && prefixList.size() > 0) {
            for (String prefix : prefixList) {
                if (!TextUtils.isEmpty(prefix)) {
                    if (isNeedBoeHost) {
                        prefixSet.add("boe".concat(prefix));
                    } else {
                        prefixSet.add(prefix);
                    }
                }
            }
        }
        return prefixSet;
    }

    /**
     * Names that do not map to a strategy are dropped, and repeats collapse. For example,
     * ["union_file", "x", "union_file"] gives {UNION_FILE}. A null or empty list gives an empty
     * set.
     */
    public static Set<DataUnionStrategy> getDataUnionStrategies(List<String> methodsList) {
        Set<DataUnionStrategy> strategies = new HashSet<>();
        if (methodsList != null && methodsList.size() > 0) {
            for (String item : methodsList) {
                DataUnionStrategy strategy = str2DataUnionStrategy(item);
                if (strategy != null && !strategies.contains(strategy)) {
                    strategies.add(strategy);
                }
            }
        }
        return strategies;
    }

    /**
     * Matching is exact and case-sensitive; empty or unrecognised names give null.
     */
    public static DataUnionStrategy str2DataUnionStrategy(String strategyName) {
        if (TextUtils.isEmpty(strategyName)) {
            return null;
        }

        switch (strategyName) {
            case "union_account" :
                return DataUnionStrategy.UNION_ACCOUNT;
            case "union_provider" :
                return DataUnionStrategy.UNION_PROVIDER;
            case "union_activity" :
                return DataUnionStrategy.UNION_ACTIVITY;
            case "union_file" :
                return DataUnionStrategy.UNION_FILE;
            case "union_clipboard" :
                return DataUnionStrategy.UNION_CLIPBOARD;
            default:
                return null;
        }
    }

    /**
     * Returns passport_data as a string. If it holds a JSON object, optString returns that
     * object's JSON text. Null settings, a missing level, or an exception all give an empty
     * string.
     */
    public static String getTokenConfigStr(final JSONObject appSettings) {
        if (appSettings == null) {
            return "";
        }

        try {
            // sdk_key_LuckyDog -> luckyunion_account_sdk
            JSONObject unionDataSdkJsonObject = appSettings.optJSONObject(KEY_SETTINGS_SDK_KEY_LUCKYDOG);
            if (unionDataSdkJsonObject != null) {
                JSONObject configJsonObject = unionDataSdkJsonObject.optJSONObject(KEY_SETTINGS_LUCKYUNION_ACCOUNT_SDK);
                if (configJsonObject != null) {
                    return configJsonObject.optString(KEY_SETTINGS_PASSPORT_DATA, "");
                }
            }
        } catch (Throwable throwable) {
            throwable.getLocalizedMessage();
        }
        return "";
    }

    /**
     * isBlockPath selects block_path_prefix_list instead of path_prefix_list under
     * intercept_regulation. If the value is a JSON array, optString returns its JSON text, e.g.
     * ["/a"].
     */
    public static String getInterceptPathListStr(final JSONObject appSettings, final boolean isBlockPath) {
        if (appSettings == null) {
            return "";
        }

        String key = isBlockPath ? KEY_SETTINGS_BLOCK_PATH_PREFIX_LIST : KEY_SETTINGS_PATH_PREFIX_LIST;

        try {
            // sdk_key_LuckyDog -> luckyunion_account_sdk -> intercept_regulation -> path_prefix_list
            // block_path_prefix_list
            JSONObject unionDataSdkJsonObject = appSettings.optJSONObject(KEY_SETTINGS_SDK_KEY_LUCKYDOG);
            if (unionDataSdkJsonObject != null) {
                JSONObject configJsonObject = unionDataSdkJsonObject.optJSONObject(KEY_SETTINGS_LUCKYUNION_ACCOUNT_SDK);
                if (configJsonObject != null) {
                    JSONObject interceptRegulation = configJsonObject.optJSONObject(KEY_SETTINGS_INTERCEPT_REGULATION);
                    if (interceptRegulation != null) {
                        return interceptRegulation.optString(key, "");
                    }
                }
            }
        } catch (Throwable throwable) {
            TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
        }
        return "";
    }

    /**
     * 根据当前登录状态和上次是否登录，判断账号状态是否有改变
     *
     * @param curStatus 当前是否登录
     * @return true-登录或登出状态切换，false-状态无改变
     */
    public static boolean checkAccountStatusChange(boolean curStatus) {
        boolean accountStatusChange;
        // If saveLoginStatus has never run, the unknown code -1 is returned.
        int preStatus = TokenUnionSharePrefHelper.getInstance().getPref(KEY_LOGIN_STATUS, CODE_STATUS_UNKNOWN);
        switch (preStatus) {
            case CODE_STATUS_UNLOGIN :
                // 上次未登录
                accountStatusChange = curStatus;
                break;
            case CODE_STATUS_LOGINED :
                // 上次已登录
                accountStatusChange = !curStatus;
                break;
            // Because unknown counts as logged out, the first check reports a change only when the
            // user is logged in.
            case CODE_STATUS_UNKNOWN:
                // 未知，按未登录处理
                accountStatusChange = curStatus;
                break;
            // Any other stored value never reports a change.
            default:
                // unknown
                accountStatusChange = false;
                break;
        }
        return accountStatusChange;

    }

    /**
     * Only 0 or 1 is written, so after the first save the unknown and default branches above are
     * no longer reached.
     */
    public static void saveLoginStatus(boolean status) {
        TokenUnionSharePrefHelper.getInstance().setPref(KEY_LOGIN_STATUS, status ? CODE_STATUS_LOGINED : CODE_STATUS_UNLOGIN);
    }
}
