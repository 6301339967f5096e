/*
 * Small app helpers that share no state. One makes a TextView draw heavier text, and one reports
 * whether a package is installed and enabled. The last opens the store page for a package, using a
 * store URL scheme chosen from the device brand.
 */
package com.bytedance.ug.sdk.luckydog.window.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ToastUtil;

import java.util.Locale;

public class AppUtils {
    private static final String TAG = "TAG";

    public static void setTextViewBoldText(TextView textView) {
        if (textView == null) {
            return;
        }
        // Drawing glyphs with fill plus a 1 px stroke thickens them, giving bold-looking text
        // without changing the typeface.
        textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
        textView.getPaint().setStrokeWidth(1);
    }

    /**
     * 检测包名是否安装
     * pkgName 包名
     */
    public static boolean checkAppInstalled(Context context, String pkgName) {
        // A null context or empty package name answers false without querying the package manager.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo pkgInfo = null;
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                // Flags 0 request only basic package info; a package that is not installed makes
                // getPackageInfo throw, which is reported as false.
                pkgInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            } catch (Exception e) {
                return false;
            }
        }
        // An installed but disabled app also counts as not installed.
        return pkgInfo != null && pkgInfo.applicationInfo.enabled;
    }

    /**
     * 打开APP对应的应用市场
     */
    public static boolean openAppMarket(Context context, String packageName, boolean enableToast) {
        String url;
        try {
            // The brand is lower-cased with the root locale so matching does not depend on the
            // user's language; an unlisted brand falls back to the generic market scheme.
            switch (Build.BRAND.toLowerCase(Locale.ROOT)) {
                case "huawei":
                case "honor":
                    url = "appmarket://details?id=";
                    break;
                case "xiaomi":
                    url = "mimarket://details?id=";
                    break;
                case "oppo":
                    url = "oppomarket://details?packagename=";
                    break;
                case "vivo":
                    url = "vivoMarket://details?id=";
                    break;
                case "samsung":
                    url = "samsungapps://ProductDetail/";
                    break;
                case "flyme":
                    url = "mstore://details?packagename=";
                    break;
                default:
                    url = "market://details?id=";
                    break;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + packageName));
            // NEW_TASK lets the launch work when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
            if (enableToast) {
                ToastUtil.showToast(context, "手机无应用商店，安装失败");
            }
        }
        return false;
    }


}
