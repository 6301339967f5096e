/*
 * Shares string values between allied apps through the user data of Android accounts. Writes and
 * clears go to the first account whose type equals this app's package name. Reads scan every
 * visible account whose type is listed in the configured league packages, return the first
 * non-empty value and report the hit through DataUnionEventUtils. Every method returns quietly on
 * a null context, an empty key or an API level below JELLY_BEAN_MR2, and logs any thrown error
 * instead of passing it on.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;

import java.util.Set;

/**
 * 账户管理类联合
 */
 public class DataUnionAccountUtils {
    private static final String TAG = "DataUnionAccountUtils";

    /**
     * 写入数据到账户
     */
     public static void setUnionValue(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        try {
            String pkgName = context.getPackageName();
            // getAccountsByTypeForPackage needs API 18, hence the version check above; both
            // arguments are this app's package name, so only accounts of its own type come back.
            Account[] accounts = AccountManager.get(context).getAccountsByTypeForPackage(pkgName, pkgName);
            if (accounts != null && accounts.length > 0) {
                // Only the first matching account is written; with none, the value is dropped and
                // just logged. A null value is handed to setUserData as is.
                Account account = accounts[0];
                AccountManager.get(context).setUserData(account, key, value);
                DataUnionLogger.i(TAG, "setUnionValue() success; pkgName = " + pkgName + "; setUserData(); value = " + value);
            } else {
                DataUnionLogger.i(TAG, "setUnionValue() accounts is null;  pkgName = " + pkgName + "; setUserData(); value = " + value);
            }
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        }
    }

    /**
     * 从账户获取数据
     */
     public static String getUnionValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }

        // Reads depend on the config manager having league packages; with none, the method logs
        // and returns null without calling AccountManager.
        Set<String> pkgList = DataUnionConfigManager.getInstance().getLeaguePackages();
        if (pkgList != null && pkgList.size() > 0) {
            try {
                Account[] accounts = AccountManager.get(context).getAccounts();
                // Here the API level is checked after the account query, so the query runs even on
                // versions where the method then returns null.
                boolean isOk = (accounts != null) && (accounts.length > 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
                if (!isOk) {
                    DataUnionLogger.i(TAG, "getUnionValue() isOk false: return");
                    return null;
                }

                for (Account account : accounts) {
                    DataUnionLogger.i(TAG, "getUnionValue（） account.type = " + account.type);

                    // The account type is compared with package names, so an allied app's account
                    // must use its package name as its type, as setUnionValue does for this app.
                    // When several apps hold a value, the order of getAccounts() decides which one
                    // is returned.
                    if (pkgList.contains(account.type)) {
                        String value = AccountManager.get(context).getUserData(account, key);
                        if (!TextUtils.isEmpty(value)) {
                            DataUnionLogger.i(TAG, "getUnionValue(); value = " + value + ", account.type = " + account.type);
                            // The event is reported only for a non-empty value, just before
                            // returning it; an empty value on one account lets the loop go on to
                            // the next.
                            DataUnionEventUtils.onDataUnionEvent(key, value, account.type, DataUnionStrategy.UNION_ACCOUNT);
                            return value;
                        }
                    }
                }
            } catch (Throwable e) {
                // Read failures are logged at info level, unlike the writers, and end in null.
                DataUnionLogger.i(TAG, e.getMessage());
                return null;
            }

        } else {
            DataUnionLogger.i(TAG, "getUnionValue() return: pkgList.size()" + (pkgList == null ? 0 : pkgList.size()));
        }

        return null;
    }

    /**
     * 删除账户内的数据
     */
     public static void cleanValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return;
        }

        try {
            String pkgName = context.getPackageName();

            Account[] accounts = AccountManager.get(context).getAccountsByTypeForPackage(pkgName, pkgName);
            if (accounts != null && accounts.length > 0) {
                Account account = accounts[0];
                // Clearing writes an empty string rather than removing the entry; getUnionValue
                // treats empty as absent, so readers skip a cleared account.
                AccountManager.get(context).setUserData(account, key, "");
                DataUnionLogger.i(TAG, "cleanValue() success; pkgName = " + pkgName + "; setUserData();");
            } else {
                DataUnionLogger.i(TAG, "cleanValue() accounts is null;  pkgName = " + pkgName + "; setUserData();");
            }
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        }
    }
}
