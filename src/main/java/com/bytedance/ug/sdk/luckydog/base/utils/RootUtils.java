/*
 * Registers a route interceptor that sends some routes to
 * LuckyDogWindowManager.showLowUpdateDialog. It applies only to URLs whose host is "polaris" and
 * whose need_check_version query value is exactly "1". The dialog's boolean result becomes the
 * interceptor's result, and every other route returns false.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.window.LuckyDogWindowManager;
import com.bytedance.ug.sdk.route.Interceptor;
import com.bytedance.ug.sdk.route.Request;

public class RootUtils {

    private static final String TAG = "RootUtils";

    public static void setRouteInterceptor() {
        LuckyDogRouteCompat.registerInterceptorCompat(new Interceptor() {
            @Override
            public boolean intercept(Request request) {
                String url = request.getUrl();
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String needCheckVersion = uri.getQueryParameter("need_check_version");
                boolean needIntercept = "polaris".equals(host) && "1".equals(needCheckVersion);
                if (needIntercept) {
                    // If no window implementation is registered, showLowUpdateDialog returns
                    // false, so the route is not intercepted.
                    return LuckyDogWindowManager.showLowUpdateDialog();
                }
                return false;
            }

            @Override public int priority() {
                return 1000;
            }
        });
    }
}
