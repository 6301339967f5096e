/*
 * Holds the base URL, request paths and response keys for the apply-token and refresh-act-id
 * calls. It also rewrites a URL onto a fixed alternate host when DataUnionConfigManager reports
 * boe mode.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;

public class TokenUrlUtils {
    private static final String TAG = "TokenUrlUtils";

    public static final String BASE_URL = "https://api.service.example";

    public static final String APPLY_TOKEN_PATH = "/luckycat/activity/apply_token/";
    public static final String KEY_ACT_TOKEN = "act_token";

    public static final String REFRESH_ACT_ID_PATH = "/luckycat/activity/refresh_act_id/";

    public static final String KEY_DATA = "data";
    public static final String KEY_ERR_NO = "err_no";

    /**
     * Outside boe mode, the url comes back unchanged, including null or empty input.
     */
    public static String replaceBoeHost(String url) {
        if (!DataUnionConfigManager.getInstance().isBoe()) {
            return url;
        }

        try {
            // In boe mode, empty input gives null.
            if (TextUtils.isEmpty(url)) {
                return null;
            }

            // Only the path and the encoded query survive: the scheme becomes http, the authority
            // is replaced, and any fragment, port or user info is dropped.
            Uri uri = Uri.parse(url.trim());
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("http");
            builder.encodedPath(uri.getPath());
            builder.encodedAuthority("staging.internal.example");
            builder.encodedQuery(uri.getEncodedQuery());
            url = builder.build().toString();

        } catch (Throwable throwable) {
            // keep the original url
        }

        return url;
    }
}
