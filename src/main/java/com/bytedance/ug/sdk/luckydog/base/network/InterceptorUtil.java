/*
 * Prefix tests on a request path that tell the interceptor whether to add common parameters,
 * either from a fixed pair of prefixes or from a prefix list in server-provided data.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.settings.CommonDataModel;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;

public class InterceptorUtil {
    public static boolean isNeedAppendCommonParams(String path) {
        return isActivitySDKUrl(path);
    }

    /**
     * Null or empty input is rejected first; both prefixes are compared as plain text, so
     * "/luckycat/activity/x" matches and "/luckycat/act" does not.
     */
    public static boolean isActivitySDKUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return url.startsWith("/luckycat/activity")
                || url.startsWith("/luckycat/crossover/v:version/");
    }

    /**
     * True when any listed prefix starts the path, e.g. list ["/a/b"] with path "/a/b/c"; a null
     * or empty list gives false.
     */
    public static boolean isNeedDynamicInterceptPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        CommonDataModel commonDataModel = LuckyDogServerStorage.getCommonDataModel();
        if (commonDataModel.getInterceptPathList() != null && commonDataModel.getInterceptPathList().size() > 0) {
            for (String interceptPath : commonDataModel.getInterceptPathList()) {
                if (path.startsWith(interceptPath)) {
                    return true;
                }
            }
        }
        return false;
    }
}
