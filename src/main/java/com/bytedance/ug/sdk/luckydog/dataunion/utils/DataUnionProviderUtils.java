/*
 * Looks up a value for a key from the other packages in the configured union list and delivers it
 * through the callback. Each package's content provider is tried first, and the first non-empty
 * decrypted value wins. Packages with no provider are collected instead. If activity queries are
 * allowed, each of those packages gets an activity launch carrying a ResultReceiver, and the
 * caller's thread blocks on a latch for a reply or a timeout. The shared mValueMap decides which
 * of the racing replies, or the timeout, is the one that reaches the callback.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.api.SimpleCipher;
import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 通过ContentProvider方式获取设备唯一标识，获取不到时通过拉起activity方式获取
 */
public class DataUnionProviderUtils {

    private static final String TAG = "DataUnionProviderUtils";
    // 拉起另一个app的activity的时间间隔
    private static final long START_ACTIVITY_INTERVAL = 100L;
    // 拉起activity后，最长等待时间，如果超过此时间，不等了，直接返回给业务层
    private static final long WAIT_ACTIVITY_TIMEOUT = 4000L;
    /**
     * Shared by every call and written from ResultReceiver callbacks. Once a key is present,
     * whether with a value or "", later activity replies and launches for that key are ignored
     * until the next activity query for that key clears it.
     */
    private static volatile ConcurrentHashMap<String, String> mValueMap = new ConcurrentHashMap<>();

    /**
     * 通过ContentProvider方式获取设备唯一标识
     *
     * @param context  宿主App的context
     * @param callback 业务端插入回调
     */
    public static synchronized void getUnionValue(Context context, boolean isQueryByActivity, String key, IDataUnionCallback callback) {
        if (callback == null) {
            return;
        }
        if (context == null) {
            callback.onDataUnion(key, null);
            return;
        }
        // 通过config方式配置的联盟包名列表
        Set<String> pkgList = DataUnionConfigManager.getInstance().getLeaguePackages();
        if (pkgList == null || pkgList.isEmpty()) {
            callback.onDataUnion(key, null);
            DataUnionLogger.i(TAG, "getUnionValue() pkgList is null; return");
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // 通过cp获取不到的pkgList列表，下面用来通过activity拉起方式获取
        List<String> queryActivityPkg = new ArrayList<>();
        for (String pckName : pkgList) {
            if (TextUtils.isEmpty(pckName)) {
                continue;
            }
            // 跳过宿主App自身的包名
            boolean isOk = !TextUtils.isEmpty(pckName) && !pckName.equals(context.getPackageName());
            if (!isOk) {
                DataUnionLogger.i(TAG, "getUnionValue() isOk is false continue");
                continue;
            }
            Cursor cursor = null;
            try {

                // The projection carries the requested key, and only column 0 of the first row is
                // read. The query returns a null cursor when no provider is registered for that
                // authority, and only those packages are queued for the activity fallback.
                cursor = contentResolver.query(Uri.parse("content://" + pckName + ".luckydog/device_token"), new String[]{key}, null, null, null);
                if (cursor == null) {
                    DataUnionLogger.i(TAG, "getUnionValue() pending pkg = " + pckName);
                    queryActivityPkg.add(pckName);
                    continue;
                }
                // A package whose cursor is empty, holds an empty string or decrypts to empty is
                // skipped without being queued. So is a package whose query throws.
                if (cursor.moveToFirst()) {
                    String encryptStr = cursor.getString(0);
                    DataUnionLogger.i(TAG, "getUnionValue() cursor.getString(0) = " + encryptStr);
                    if (!TextUtils.isEmpty(encryptStr)) {
                        final String unionValueStr = SimpleCipher.decrypt(encryptStr.getBytes());
                        if (!TextUtils.isEmpty(unionValueStr)) {
                            DataUnionLogger.i(TAG, "getUnionValue() get token from provider: " + pckName + "; unionValue = " + unionValueStr);
                            // 数据联盟事件打点
                            DataUnionEventUtils.onDataUnionEvent(key, unionValueStr, pckName, DataUnionStrategy.UNION_PROVIDER);
                            // 回调业务层
                            callback.onDataUnion(key, unionValueStr);
                            return;
                        }
                    }
                }
            } catch (Throwable e) {
                DataUnionLogger.e(TAG, e.getMessage());
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        DataUnionLogger.e(TAG, e.getMessage());
                    }
                }
            }
        }
        // 去执行通过activity方式获取token
        if (!queryActivityPkg.isEmpty() && isQueryByActivity) {
            queryDataUnionByActivity(context, queryActivityPkg, key, callback);

        } else {
            // 回调null
            callback.onDataUnion(key, null);

        }
    }

    /**
     * Blocks the calling thread for about 100 ms plus 100 ms per launched package, then up to 4000
     * ms on the latch. With two installed packages that is 300 ms before waiting starts.
     */
    private static synchronized void queryDataUnionByActivity(Context context, List<String> packageNameList, final String key, final IDataUnionCallback callback) {
        DataUnionLogger.i(TAG, "queryDataUnionByActivity() on call; key = " + key);
        boolean isBad = context == null || packageNameList == null || packageNameList.isEmpty() || TextUtils.isEmpty(key) || callback == null;
        if (isBad) {
            callback.onDataUnion(key, null);
            DataUnionLogger.i(TAG, "queryDataUnionByActivity() isBad is true; return; ");
            return;
        }
        // Clears any value or "" left for this key by an earlier call, so the checks below start
        // fresh.
        mValueMap.remove(key);
        final List<String> pendingList = new CopyOnWriteArrayList<>();
        try {
            Thread.sleep(START_ACTIVITY_INTERVAL);
        } catch (Throwable e) {
            DataUnionLogger.e(TAG, e.getMessage());
        }
        // The latch has one count, so whichever comes first releases the wait: a stored value, or
        // a reply that empties pendingList.
        final CountDownLatch latch = new CountDownLatch(1);
        for (final String packageName : packageNameList) {
            // The implicit action is built from the target package name, and setPackage keeps the
            // intent from resolving to any other app.
            Intent intent = new Intent(packageName + ".luckydog.DataUnionActivity");
            intent.setPackage(packageName);
            try {
                // A null Handler means onReceiveResult runs on whatever thread delivers the
                // result, not on the caller's thread, which is blocked in await.
                ResultReceiver resultReceiver = new ResultReceiver(null) {
                    final String curPckName = packageName;

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        super.onReceiveResult(resultCode, resultData);
                        DataUnionLogger.i(TAG, "queryDataUnionByActivity() onReceiveResult() 收到activity回调了， curPckName = " + curPckName + "; resultData = " + resultData);
                        // Once a value or the timeout's "" is stored, later replies are ignored,
                        // and their packages are not removed from pendingList.
                        if (mValueMap.containsKey(key)) {
                            return;
                        }
                        if (resultCode == Activity.RESULT_OK && resultData != null) {
                            String unionValue = resultData.getString("key_union_value_key");
                            DataUnionLogger.i(TAG, "queryDataUnionByActivity() onReceiveResult() unionValue = " + unionValue);
                            if (!TextUtils.isEmpty(unionValue)) {
                                unionValue = SimpleCipher.decrypt(unionValue.getBytes());
                                // putIfAbsent lets only the first of two racing replies store its
                                // value and run the callback.
                                if (!TextUtils.isEmpty(unionValue) && mValueMap.putIfAbsent(key, unionValue) == null) {
                                    // 回调业务层
                                    callback.onDataUnion(key, unionValue);
                                    // 数据联盟事件打点
                                    DataUnionEventUtils.onDataUnionEvent(key, unionValue, curPckName, DataUnionStrategy.UNION_ACTIVITY);
                                    latch.countDown();
                                }
                            }
                        }
                        // pendingList is a CopyOnWriteArrayList, touched from both the loop and
                        // receiver threads.
                        pendingList.remove(curPckName);
                        if (pendingList.isEmpty()) {
                            latch.countDown();
                        }
                    }

                };
                intent.putExtra("key_result_receiver", resultReceiver);
                // The same extra name carries the requested key out and the encrypted value back
                // in the reply Bundle.
                intent.putExtra("key_union_value_key", key);
                // Required when starting an activity from a non-Activity context such as the
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Skips packages where no activity matches the intent, so they are never added to
                // pendingList.
                if (!isInstalledApp(context, intent)) {
                    continue;
                }
                // An interrupt here throws and is caught below, which skips only this package.
                Thread.sleep(START_ACTIVITY_INTERVAL);
                // Once a reply has been stored, no further packages are launched. The method
                // returns without waiting and without the "" callback.
                if (mValueMap.containsKey(key)) {
                    DataUnionLogger.i(TAG, "queryDataUnionByActivity() contains(key) return;");
                    return;
                }
                // The package is added before the launch, so its reply always finds it in the list.
                pendingList.add(packageName);
                context.startActivity(intent);
            } catch (Throwable e) {
                DataUnionLogger.e(TAG, e.getMessage());
            }
        }

        try {
            long startTime = System.currentTimeMillis();
            DataUnionLogger.i(TAG, "开始等待");
            // 等待最多4秒，超时后回调空串
            latch.await(WAIT_ACTIVITY_TIMEOUT, TimeUnit.MILLISECONDS);
            DataUnionLogger.i(TAG, "等待结束 耗时： " + (System.currentTimeMillis() - startTime));
            // Storing "" marks the key as answered, so replies arriving after the timeout are
            // dropped. The caller gets "" rather than null, which tells an unanswered activity
            // query apart from the earlier null paths.
            if (mValueMap.putIfAbsent(key, "") == null) {
                // 回调给宿主App空串
                DataUnionLogger.i(TAG, "queryDataUnionByActivity() latch.await() finish; 执行回调onDataUnion(null)");
                callback.onDataUnion(key, "");
            } else {
                DataUnionLogger.i(TAG, "开始回调时 已经包含key，不再回调");
            }
        } catch (Throwable e) {
            DataUnionLogger.i(TAG, e.getMessage());
        }
    }

    private static boolean isInstalledApp(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities whose filters include CATEGORY_DEFAULT.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfoList != null && resolveInfoList.size() > 0;
    }

}
