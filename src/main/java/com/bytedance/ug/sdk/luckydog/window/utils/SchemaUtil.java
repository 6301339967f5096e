/*
 * Decides whether the page on screen is one of a set of configured main pages, and provides the
 * URL helpers behind that check. Both visibility checks take the top activity from the lifecycle
 * SDK. Inside the main activity, the answer is whether the task tab is selected. Elsewhere, the
 * current page URL from the config manager is compared by path with each candidate.
 * isMainPageVisible first unwraps non-http URLs to the URL in their url query parameter.
 * isMainPageVisibleForLetter compares raw paths ignoring case and logs each step.
 */
package com.bytedance.ug.sdk.luckydog.window.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

import java.util.ArrayList;

public class SchemaUtil {

    private static final String TAG = "SchemaUtil";
    /**
     * A null or empty list, or no top activity, answers false before the config manager is
     * consulted.
     */
    public static boolean isMainPageVisible(ArrayList<String> mainPageUrlList) {
        if (mainPageUrlList == null || mainPageUrlList.isEmpty()) {
            return false;
        }

        Activity activity = LifecycleSDK.getTopActivity();
        if (activity == null) {
            return false;
        }

        if (LuckyDogSDKConfigManager.getInstance().isMainActivity(activity)) {
            //主页亚子tab
            return LuckyDogSDKConfigManager.getInstance().isTaskTabSelected();
        } else  {
            String curl = LuckyDogSDKConfigManager.getInstance().getCurrentLuckyCatUrl();
            if (!TextUtils.isEmpty(curl)) {
                // The first candidate with a matching unwrapped path returns true; an empty
                // current URL matches nothing.
                for (String mainUrl : mainPageUrlList) {
                    if (isMainSchema(curl, mainUrl)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 通过比较curl和主页url的路径，看是否是主页
     */
    public static boolean isMainPageVisibleForLetter(ArrayList<String> mainPageUrlList) {
        if (mainPageUrlList == null || mainPageUrlList.isEmpty()) {
            LuckyDogLogger.i(TAG, "mainPageUrlList is null or size = 0");
            return false;
        }

        Activity activity = LifecycleSDK.getTopActivity();
        if (activity == null) {
            LuckyDogLogger.i(TAG, "activity is null");
            return false;
        }

        if (LuckyDogSDKConfigManager.getInstance().isMainActivity(activity)) {
            //主页亚子tab
            LuckyDogLogger.i(TAG, "isTaskTabSelected = " + LuckyDogSDKConfigManager.getInstance().isTaskTabSelected());

            return LuckyDogSDKConfigManager.getInstance().isTaskTabSelected();
        } else  {
            String curl = LuckyDogSDKConfigManager.getInstance().getCurrentLuckyCatUrl();
            LuckyDogLogger.i(TAG, "curl = " + curl);

            if (!TextUtils.isEmpty(curl)) {
                for (String mainUrl : mainPageUrlList) {
                    LuckyDogLogger.i(TAG, "mainUrl = " + mainUrl);

                    // Unlike isMainPageVisible, paths are compared as parsed, without unwrapping a
                    // url query parameter, and ignoring case.
                    if (isMainPath(curl, mainUrl)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 比较curl和期望的url去掉schema以后是否一致
     */
    public static boolean isMainSchema(String curl, String mainUrl) {
        if (TextUtils.isEmpty(curl)) {
            return false;
        }
        curl = getHttpUrlFromSchema(curl);
        if (TextUtils.isEmpty(curl)) {
            return false;
        }
        mainUrl = getHttpUrlFromSchema(mainUrl);
        if (TextUtils.isEmpty(mainUrl)) {
            return false;
        }
        // An empty main path never matches, so a mainUrl with only a host matches nothing; the
        // path comparison is case-sensitive.
        String mainPath = Uri.parse(mainUrl).getPath();
        if (TextUtils.isEmpty(mainPath)) {
            return false;
        }
        return mainPath.equals(Uri.parse(curl).getPath());
    }

    /**
     * 比较curl和期望的url路径是否一致
     */
    public static boolean isMainPath(String curl, String mainUrl) {
        if (TextUtils.isEmpty(curl) || TextUtils.isEmpty(mainUrl)) {
            return false;
        }

        // Parsing errors are logged and treated as no match.
        try {
            String curPath = Uri.parse(curl).getPath();
            String mainPath = Uri.parse(mainUrl).getPath();
            LuckyDogLogger.i(TAG, "curPath = " + curPath + ", mainPath = " + mainPath);

            if (TextUtils.isEmpty(curPath) || TextUtils.isEmpty(mainPath)) {
                return false;
            }

            return curPath.equalsIgnoreCase(mainPath);
        } catch (Exception e) {
            LuckyDogLogger.i(TAG, "error = " + e.getMessage());
        }
        return false;
    }


    /**
     * http and https URLs come back unchanged. Any other URL yields its url query parameter or an
     * empty string when that parameter is absent. getQueryParameter already decodes once, so
     * Uri.decode removes a second level of encoding.
     */
    public static String getHttpUrlFromSchema(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        Uri uri = Uri.parse(url);

        if (isHttpUrl(uri)) {
            return url;
        }

        String queryUrl = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(queryUrl)) {
            return "";
        }

        return Uri.decode(queryUrl);

    }

    public static boolean isHttpUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        return isHttpUrl(Uri.parse(url));
    }

    public static boolean isHttpUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The scheme comparison is exact, so an upper-case HTTP scheme is not treated as http.
        return "https".equals(uri.getScheme()) || "http".equals(uri.getScheme());
    }

}
