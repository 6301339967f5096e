/*
 * Attaches three account common parameters, luckydog_base, luckydog_data and luckydog_token, to
 * outgoing requests, either as URL query parameters or into a caller's map. The values come from
 * TokenUnionCompatibleHelper and are filled only once TokenUnionConfigManager reports that it is
 * initialized; before that, URLs pass through unchanged and maps get nothing. After attaching,
 * checkTokenParams tests that all three are present and non-empty. A failure is reported as an
 * event through TokenUnionEventUtils rather than thrown.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.network;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionCompatibleHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionEventUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class NetworkManager {

    private static final String TAG = "NetworkManager";

    public static final String LUCKYDOG_BASE = "luckydog_base";
    public static final String LUCKYDOG_DATA = "luckydog_data";
    public static final String LUCKYDOG_TOKEN = "luckydog_token";

    /**
     * Returns the input URL untouched when it is empty, when the SDK is not initialized, or when
     * parsing or building throws. Otherwise returns the URL with the missing common params
     * appended.
     */
    public static String appendCommonParams(String url) {
        if (TextUtils.isEmpty(url)) return url;

        if (!TokenUnionConfigManager.getInstance().isInit()) {
            TokenUnionLogger.e(TAG, "appendCommonParams() sdk没有初始化，返回");
            return url;
        }

        try {
            Uri.Builder newUrl = Uri.parse(url).buildUpon();
            if (newUrl == null) return url;

            Map<String, String> commonParamsMap = getCommonParams();
            // 这里增加账号通参
            addCommonParams(newUrl, commonParamsMap);

            Uri uri = newUrl.build();
            // 通参存在空时上报
            if (!checkTokenParams(commonParamsMap)) {
                TokenUnionLogger.e(TAG, "appendCommonParams() 账号通参存在空，拼接后的 url = " + uri.getPath());
                TokenUnionEventUtils.sendCheckTokenParamsEvent("url", uri.getPath(), commonParamsMap);
            }

            return uri.toString();

        } catch (Throwable e) {
            TokenUnionLogger.i(TAG, e.getLocalizedMessage());
        }

        return url;
    }

    /**
     * Fills the caller's map in place, overwriting any existing values under the three keys, then
     * reports if any of them is empty. It also reports when the SDK is not yet initialized and
     * nothing was put.
     */
    public static void tryPutCommonParams(Map<String, String> commonParamsMap) {
        doPutCommonParams(commonParamsMap);

        if (!checkTokenParams(commonParamsMap)) {
            TokenUnionLogger.e(TAG, "tryPutCommonParams() 通参存在空");
            TokenUnionEventUtils.sendCheckTokenParamsEvent("putCommon", "", commonParamsMap);
        }
    }

    private static void doPutCommonParams(Map<String, String> commonParamsMap) {
        TokenUnionLogger.i(TAG, "putCommonParams called");
        if (commonParamsMap == null) {
            commonParamsMap = new HashMap<>();
        }

        if (!TokenUnionConfigManager.getInstance().isInit()) {
            TokenUnionLogger.e(TAG, "putCommonParams() sdk没有初始化，返回空");
            return;
        }

        commonParamsMap.put(LUCKYDOG_BASE, TokenUnionCompatibleHelper.getInstance().getActBase());
        commonParamsMap.put(LUCKYDOG_DATA, TokenUnionCompatibleHelper.getInstance().getActData());
        commonParamsMap.put(LUCKYDOG_TOKEN, TokenUnionCompatibleHelper.getInstance().getActToken());
    }

    public static Map<String, String> getCommonParams() {
        TokenUnionLogger.i(TAG, "getCommonParams called");
        Map<String, String> commonParamsMap = new HashMap<>();
        if (!TokenUnionConfigManager.getInstance().isInit()) {
            TokenUnionLogger.e(TAG, "getCommonParams() sdk没有初始化，返回空");
            return commonParamsMap;
        }

        doPutCommonParams(commonParamsMap);
        return commonParamsMap;
    }

    /**
     * 给url添加账号通参
     *
     * @param newUrl 新url
     * @param commonParamsMap 账号通参
     */
    private static void addCommonParams(Uri.Builder newUrl, Map<String, String> commonParamsMap) {
        // Query names are read once, from the URL as passed in, so a key the caller already set is
        // kept as it is, and an empty value is skipped. Example: for ?luckydog_token=abc with all
        // three values non-empty, only luckydog_base and luckydog_data are appended.
        if (newUrl == null || commonParamsMap == null || commonParamsMap.size() <= 0) return;

        try {
            Uri uri = newUrl.build();
            Set<String> paramsSet = uri.getQueryParameterNames();

            Set<Map.Entry<String, String>>entries = commonParamsMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();

                if (!paramsSet.contains(key) && !TextUtils.isEmpty(value)) {
                    newUrl.appendQueryParameter(key, value);
                }
            }
        } catch (Throwable e) {
            TokenUnionLogger.i(TAG, e.getLocalizedMessage());
        }

    }

    public static boolean checkTokenParams(Map<String, String> commonParamsMap) {
        // True only when the map is non-null and all three keys map to non-empty strings; a key
        // whose value is null or empty fails the check.
        return commonParamsMap != null
                && commonParamsMap.size() > 0
                && commonParamsMap.containsKey(LUCKYDOG_BASE)
                && !TextUtils.isEmpty(commonParamsMap.get(LUCKYDOG_BASE))
                && commonParamsMap.containsKey(LUCKYDOG_DATA)
                && !TextUtils.isEmpty(commonParamsMap.get(LUCKYDOG_DATA))
                && commonParamsMap.containsKey(LUCKYDOG_TOKEN)
                && !TextUtils.isEmpty(commonParamsMap.get(LUCKYDOG_TOKEN));
    }

}
