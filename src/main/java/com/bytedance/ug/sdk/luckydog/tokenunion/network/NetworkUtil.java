/*
 * Decides which network requests need the token common parameters, and sends tagged POST requests.
 * Interception is decided in a fixed order. The apply_token path is never intercepted. An explicit
 * need_token_params query flag on the URL comes next and wins. Only without a usable flag are the
 * block and white path-prefix lists from TokenUnionConfigManager consulted. executePostAddTag
 * builds the URL with host replacement and common params, adds the request tag header when one is
 * available, and runs the call synchronously.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";
    /**
     * Query parameter that lets a URL opt in with 1 or opt out with 0, overriding the path lists.
     */
    public static final String KEY_NEED_TOKEN_PARAMS = "need_token_params";

    /**
     * Results of getTokenFlagByUrl, where -1 means the URL states nothing and the path lists
     * decide.
     */
    public static final int CODE_IGNORE_INTERCEPT = -1;
    public static final int CODE_NEED_INTERCEPT = 1;
    public static final int CODE_NOT_INTERCEPT = 0;

    /**
     * Blocks the calling thread until the response arrives and returns the body string, letting
     * exceptions from execute() propagate. A null params map is sent as an empty one.
     */
    public static String executePostAddTag(String url, Map<String, String> params) throws Exception {
        if (params == null) {
            params = new HashMap<>();
        }

        // Host 域名替换
        String newHost = TokenUrlUtils.replaceBoeHost(url);

        // 公参拼接
        String fusionUrl = TokenUnionConfigManager.getInstance().addCommonParams(newHost, true);
        // 显式添加请求Tag
        List<Header> headers = new ArrayList<>();
        Header headerTag = getTagHeader(true);
        if (headerTag != null) {
            headers.add(headerTag);
        }

        CommonApi api = RetrofitUtils.getSsRetrofit("https://api.service.example").create(CommonApi.class);
        return api.getDataForPost(fusionUrl, params, headers).execute().body();

    }

    /**
     * Returns null when the config manager gives no pair or throws; the request is then sent with
     * no extra header.
     */
    private static Header getTagHeader(final boolean includeCommonParams) {
        try {
            final Pair<String, String> tagPair = TokenUnionConfigManager.getInstance().getRequestTagHeader(includeCommonParams);
            if (tagPair != null) {
                return new Header(tagPair.first, tagPair.second);
            }
        } catch (Throwable e) {
            TokenUnionLogger.i(TAG, e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * 请求地址是否命中白名单(命中黑名单返回false)
     * @param requestPath 请求地址
     * @return 是否匹配
     */
    public static boolean isMatchPath(String requestPath) {
        // A prefix in the block list wins over the white list, and a path that matches neither
        // list is not intercepted. Example: with block /a/b and white /a, /a/b/c gives false and
        // /a/x gives true.
        if (TextUtils.isEmpty(requestPath)) {
            return false;
        }

        final Set<String> blockInterceptPathList = TokenUnionConfigManager.getInstance().getBlockInterceptPathList();

        if (blockInterceptPathList != null && blockInterceptPathList.size() > 0) {
            for (String tmpPath : blockInterceptPathList) {
                if (TextUtils.isEmpty(tmpPath)) continue;

                if (requestPath.startsWith(tmpPath)) {
                    TokenUnionLogger.i(TAG, "isMatchPath() 命中黑名单，返回false");
                    return false;
                }
            }
        }

        final Set<String> whiteInterceptPathList = TokenUnionConfigManager.getInstance().getWhiteInterceptPathList();
        if (whiteInterceptPathList != null && whiteInterceptPathList.size() > 0) {
            for (String tmpPath : whiteInterceptPathList) {
                if (TextUtils.isEmpty(tmpPath)) continue;

                if (requestPath.startsWith(tmpPath)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static int getTokenFlagByUrl(String url) {
        int needToken = CODE_IGNORE_INTERCEPT;
        if (TextUtils.isEmpty(url)) return needToken;

        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Throwable e) {
            TokenUnionLogger.i(TAG, e.getLocalizedMessage());
        }
        if (uri == null) return needToken;

        Set<String> queryNameSet = uri.getQueryParameterNames();
        if (!queryNameSet.contains(KEY_NEED_TOKEN_PARAMS)) {
            return needToken;
        }

        String value = uri.getQueryParameter(KEY_NEED_TOKEN_PARAMS);
        // Any other value, such as 2 or an empty string, leaves -1, so the path lists decide.
        if (value.equals("0")) {
            needToken = CODE_NOT_INTERCEPT;
        } else if (value.equals("1")) {
            needToken = CODE_NEED_INTERCEPT;
        }

        return needToken;
    }


    public static boolean checkNeedIntercept(Request request) {
        if (request == null) return false;

        // Exact match only: this path is never intercepted, whatever its flag or the path lists
        // say.
        if ("/luckycat/activity/apply_token/".equals(request.getPath())) {
            TokenUnionLogger.i(TAG, "checkNeedIntercept() path is apply_token return 不拦截");
            return false;
        }

        int flagByUrl = getTokenFlagByUrl(request.getUrl());
        if (flagByUrl == CODE_NOT_INTERCEPT) {
            return false;
        } else if (flagByUrl == CODE_NEED_INTERCEPT) {
            return true;
        }

        return isMatchPath(request.getPath());
    }

    public static boolean checkNeedInterceptUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        String path = null;
        try {
            path = Uri.parse(url).getPath();
        } catch (Throwable e) {
            TokenUnionLogger.i(TAG, e.getLocalizedMessage());
        }
        // An empty path returns false before the flag is read, so for a URL with no path even
        // need_token_params=1 does not intercept.
        if (TextUtils.isEmpty(path)) return false;

        if ("/luckycat/activity/apply_token/".equals(path)) {
            TokenUnionLogger.i(TAG, "checkNeedIntercept() path is apply_token return 不拦截");
            return false;
        }

        int flagByUrl = getTokenFlagByUrl(url);
        if (flagByUrl == CODE_NOT_INTERCEPT) {
            return false;
        } else if (flagByUrl == CODE_NEED_INTERCEPT) {
            return true;
        }

        return isMatchPath(path);
    }


}
