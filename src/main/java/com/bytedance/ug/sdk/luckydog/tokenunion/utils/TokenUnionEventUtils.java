/*
 * Reports a check-token-params event. It copies type, path, and the base, data and token entries
 * of params into JSON under luckydog_-prefixed keys. It then logs that JSON at info level and
 * forwards it to TokenUnionConfigManager.onAppLogEvent.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.utils;

import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;

import java.util.Map;

import org.json.JSONObject;

public class TokenUnionEventUtils {
    private static final String TAG = "TokenUnionEventUtils";

    private static final String EVENT_NAME_PREFIX = "luckydog_";
    private static final String EVENT_PARAM_PREFIX = "luckydog_";

    private static final String EVENT_CHECK_TOKEN_PARAMS = "luckydog_check_token_params";

    public static void sendCheckTokenParamsEvent(String type, String path, Map<String, String> params) {
        // Null params send nothing.
        if (params == null) {
            return;
        }

        JSONObject logJson = new JSONObject();
        try {
            logJson.put(EVENT_PARAM_PREFIX + "type", type);
            logJson.put(EVENT_PARAM_PREFIX + "path", path);

            // The keys looked up in params already carry the prefix, e.g. "luckydog_base". A
            // missing entry yields null, and JSONObject.put with a null value leaves the key out,
            // as it does for a null type or path.
            logJson.put(EVENT_PARAM_PREFIX + "base", params.get(EVENT_PARAM_PREFIX + "base"));
            logJson.put(EVENT_PARAM_PREFIX + "data", params.get(EVENT_PARAM_PREFIX + "data"));
            logJson.put(EVENT_PARAM_PREFIX + "token", params.get(EVENT_PARAM_PREFIX + "token"));

            TokenUnionLogger.i(TAG, EVENT_CHECK_TOKEN_PARAMS + ":" + logJson.toString());
            TokenUnionConfigManager.getInstance().onAppLogEvent(EVENT_CHECK_TOKEN_PARAMS, logJson);
        } catch (Throwable throwable) {
            TokenUnionLogger.i(TAG, throwable.getLocalizedMessage());
        }
    }
}
