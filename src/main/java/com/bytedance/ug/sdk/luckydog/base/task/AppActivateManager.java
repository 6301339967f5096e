/*
 * Sends a one-time app activation report to the server through a single lazily created instance,
 * either plain or carrying a cross token. Each sent flag is restored from preferences at
 * construction and is set only after a successful reply, so a report that has already succeeded is
 * skipped later. Until onPrivacyOk runs, a report call only records that it is pending, and
 * onPrivacyOk then replays it. A call that does send queues the request on the SDK config
 * manager's executor and fires an event with the result. On a first failure it retries once from
 * the main thread after one second.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetUtil;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkWrapper;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONObject;

/**
 * Description: App 激活上报
 */
public class AppActivateManager {
    private static final String TAG = "AppActivateManager";

    /**
     * 普通 App 激活上报状态
     */
    private volatile boolean mIsReported;
    /**
     * 双端互推成功后 App 激活上报状态
     */
    private volatile boolean mIsReportedFromSchema;

    /**
     * 用户是否已经同意隐私对话框
     */
    private volatile boolean mIsPrivacyOk;

    /**
     * Set when a plain report is asked for before privacy consent. Repeated early calls collapse
     * into one pending report, and onPrivacyOk replays it and clears the flag.
     */
    private volatile boolean mIsPendingReport;
    /**
     * This is the pending cross-token report, and its token is kept in mPendingCrossToken.
     */
    private volatile boolean mIsPendingReportFromSchema;

    /**
     * 互推成功之后，待上报的 cross_token
     */
    private String mPendingCrossToken;

    /**
     * 重试间隔：1000 ms
     */
    private static final long RETRY_INTERVAL = 1000L;


    /**
     * These preference keys hold the sent flags. Once a flag is true, the constructor restores it
     * and every later call of that kind returns at once, across process restarts as well.
     */
    private static final String KEY_IS_REPORTED = "key_is_reported";

    private static final String KEY_IS_REPORTED_FROM_SCHEMA = "key_is_reported_from_schema";

    /**
     * Holder idiom: the instance, and the preference reads in its constructor, are created on the
     * first getInstance call. Class initialization guarantees a single instance even when the
     * first calls arrive at the same time.
     */
    private static class Singleton {
        private static final AppActivateManager INSTANCE = new AppActivateManager();
    }

    public static AppActivateManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Only the two sent flags are restored. The privacy flag is not persisted and starts false in
     * every process, so reports wait for onPrivacyOk after each start.
     */
    private AppActivateManager() {
        mIsReported = SharePrefHelper.getInstance("luckydog_task_union.prefs")
                .getPref(KEY_IS_REPORTED, false);
        mIsReportedFromSchema = SharePrefHelper.getInstance("luckydog_task_union.prefs")
                .getPref(KEY_IS_REPORTED_FROM_SCHEMA, false);
    }

    /**
     * 上报 App 激活。
     * 通过队列机制去上报，避免存在上报并发情况。
     *
     * @param isReTry 是否为重试。如果是重试，失败后不再重试。
     */
    public synchronized void tryReportAppActivate(final boolean isReTry) {
        LuckyDogLogger.i(TAG, "tryReportAppActivate() on call; mIsReported = "
                + mIsReported + "; mIsPrivacyOk = " + mIsPrivacyOk);
        // The flag is checked only when the method is called. A request that is queued but not yet
        // answered has not set it.
        if (mIsReported) {
            return;
        }

        if (mIsPrivacyOk) {
            // The request runs on the executor, so this method returns before the outcome is
            // known. It also releases the lock while the request is still waiting.
            LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject params = new JSONObject();
                        String result = NetworkWrapper.executePostAddTag(
                                "https://api.example/luckycat/crossover/v:version/ack_install/", params, true).body();
                        // Only a non-empty body that NetUtil.isApiSuccess accepts marks the report
                        // as done. An empty body, a rejected reply or any thrown error leaves
                        // mIsReported false.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultJson = new JSONObject(result);
                            if (NetUtil.isApiSuccess(resultJson)) {
                                mIsReported = true;
                                SharePrefHelper.getInstance("luckydog_task_union.prefs")
                                        .setPref(KEY_IS_REPORTED, true);
                            }
                        }
                    } catch (Throwable throwable) {
                        LuckyDogLogger.e(TAG, throwable.getMessage());
                    }
                    // 上报安装结果到 event
                    LuckyDogEventHelper.onInstallEvent(mIsReported);
                    // The event above fires on every attempt. The first failure posts a retry with
                    // isReTry true after RETRY_INTERVAL (1000 ms), and a failed retry stops there,
                    // so each call sends at most two requests.
                    if (!mIsReported && !isReTry) {
                        //失败后重试
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Re-entering through the synchronized public method checks
                                // mIsReported and the privacy flag again before sending.
                                tryReportAppActivate(true);
                            }
                        }, RETRY_INTERVAL);
                    }
                }
            });
        } else {
            // Before consent nothing goes to the network. The request is parked here and replayed
            // by onPrivacyOk with isReTry false.
            mIsPendingReport = true;
        }
    }

    /**
     * 互推成功后上报 App 激活。
     * 通过队列机制去上报，避免存在上报并发情况。
     *
     * @param isReTry 是否为重试。如果是重试，失败后不再重试。
     */
    public synchronized void tryReportAppActivateFromSchema(final String crossToken, final boolean isReTry) {
        LuckyDogLogger.i(TAG, "tryReportAppActivateFromSchema() on call; mIsReportedFromSchema = "
                + mIsReportedFromSchema + "; crossToken = " + crossToken + "; mIsPrivacyOk = " + mIsPrivacyOk);
        // An empty or null token ends the call without marking anything pending, so onPrivacyOk
        // never replays such a call.
        if (mIsReportedFromSchema || TextUtils.isEmpty(crossToken)) {
            return;
        }

        if (mIsPrivacyOk) {
            LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject params = new JSONObject();
                        // The token is the only request parameter, while the plain report sends an
                        // empty JSON object.
                        params.put("cross_token", crossToken);
                        String result = NetworkWrapper.executePostAddTag(
                                "https://api.example/luckycat/crossover/v:version/reack_install/", params, true).body();
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject resultJson = new JSONObject(result);
                            if (NetUtil.isApiSuccess(resultJson)) {
                                mIsReportedFromSchema = true;
                                SharePrefHelper.getInstance("luckydog_task_union.prefs")
                                        .setPref(KEY_IS_REPORTED_FROM_SCHEMA, true);
                            }
                        }
                    } catch (Throwable throwable) {
                        LuckyDogLogger.e(TAG, throwable.getMessage());
                    }
                    // 上报安装结果到 event
                    LuckyDogEventHelper.onReackInstallEvent(mIsReportedFromSchema);
                    // Retries follow the same rule as the plain report: one retry after 1000 ms,
                    // and only when this attempt was not itself a retry.
                    if (!mIsReportedFromSchema && !isReTry) {
                        //失败后重试
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry sends the same token that the closure captured.
                                tryReportAppActivateFromSchema(crossToken, true);
                            }
                        }, RETRY_INTERVAL);
                    }
                }
            });
        } else {
            mIsPendingReportFromSchema = true;
            // Only the newest early token is kept, and it replaces any token that was already
            // pending.
            mPendingCrossToken = crossToken;
        }
    }

    /**
     * Synchronized like the report calls, so none of them can mark itself pending after the check
     * below. The privacy flag is set first so the replayed calls below take the sending branch
     * instead of going back to pending.
     */
    public synchronized void onPrivacyOk() {
        LuckyDogLogger.i(TAG, "onPrivacyOk() on call; mIsPrivacyOk = " + mIsPrivacyOk);
        if (mIsPrivacyOk) {
            return;
        }

        mIsPrivacyOk = true;

        if (mIsPendingReport) {
            tryReportAppActivate(false);
            // Because the privacy flag is already true, the replay above queues a request instead
            // of parking again, so clearing the flag afterwards loses nothing.
            mIsPendingReport = false;
        }

        if (mIsPendingReportFromSchema) {
            tryReportAppActivateFromSchema(mPendingCrossToken, false);
            mIsPendingReportFromSchema = false;
            // The replayed call has already captured the token as its final parameter, so blanking
            // the field here does not change the queued request.
            mPendingCrossToken = "";
        }
    }


}
