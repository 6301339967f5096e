/*
 * Small static helpers: a main-thread test, a bracket check for JSON-like text, opening the
 * device's app store page for a package, null-safe string equality and the SDK version constants.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Locale;

public class LuckyDogUtils {
    private static final String TAG = "LuckyDogUtils";

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean isJson(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        // Only the outer brackets are checked after trimming, not the content: "{ x }" passes and
        // "{x]" fails.
        content = content.trim();
        return (content.startsWith("{") && content.endsWith("}"))
                || (content.startsWith("[") && content.endsWith("]"));
    }

    public static void openAppMarket(Context context, String packageName) {
        try {
            String marketPrefix;
            switch (Build.BRAND.toLowerCase(Locale.ROOT)) {
                case "xiaomi":
                case "redmi":
                    marketPrefix = "mimarket://details?id=";
                    break;
                case "huawei":
                case "honor":
                    marketPrefix = "appmarket://details?id=";
                    break;
                case "oppo":
                case "oneplus":
                case "realme":
                    marketPrefix = "oppomarket://details?packagename=";
                    break;
                case "vivo":
                    marketPrefix = "vivoMarket://details?id=";
                    break;
                case "flyme":
                    marketPrefix = "mstore://details?packagename=";
                    break;
                case "samsung":
                    marketPrefix = "samsungapps://ProductDetail/";
                    break;
                default:
                    marketPrefix = "market://details?id=";
                    break;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketPrefix + packageName));
            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app handling the URI, is logged and swallowed rather than
            // thrown.
            e.printStackTrace();
            LuckyDogLogger.e("LuckyDogUtils", "手机无应用商店，安装失败");
        }
    }

    public static boolean sameStr(String str1, String str2) {
        if (str1 == null) {
            // Two nulls count as equal; a null and a non-null never do.
            return str2 == null;
        }
        return str1.equals(str2);
    }

    public static int getLuckyDogSdkVersionCode() {
        return 501093;
    }

    public static String getLuckyDogSdkVersionName() {
        return "5.0.1-rc.9.3-bugfix";
    }

}
