/*
 * Holds the host app's configuration objects for the SDK as a process-wide singleton and forwards
 * SDK requests to them. init copies each dependency interface out of the LuckyDogConfig into its
 * own field. Each later accessor checks its field for null and then either does nothing or returns
 * a fixed fallback such as false, "", 0, null or true. Calls made before init get these fallbacks
 * too, except the two context getters, which defer to LuckyDogSDKApiManager. Two methods do more
 * than forward: onAppLogEvent adds SDK fields to event params, and addCommonParams rewrites
 * request URLs so they carry device_id and the current aid.
 */
package com.bytedance.ug.sdk.luckydog.base.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.bytedance.ug.sdk.luckycat.service.tiger.IActivityService;
import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback;
import com.bytedance.ug.sdk.luckydog.api.callback.ILoginCallback;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAccountConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAdapterCatConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAppConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogClipboardConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogDialogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogEventConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogNetworkConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogShakeConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogTagHeaderConfig;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.model.AppExtraConfig;
import com.bytedance.ug.sdk.luckydog.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;
import com.bytedance.ug.sdk.luckydog.api.window.INotificationRequest;
import com.bytedance.ug.sdk.luckydog.base.constant.LuckyDogConstants;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.base.settings.AppSdkStatusManager;
import com.bytedance.ug.sdk.luckydog.base.utils.CheckUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.UrlUtils;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class LuckyDogSDKConfigManager {
    private static final String TAG = "LuckyDogSDKConfigManager";

    /**
     * Only this field is volatile; the other fields are plain fields written in init, with no
     * visibility guarantee for other threads.
     */
    private volatile Application mApplication;
    private Context mContext;
    private LuckyDogConfig mConfig;

    private ILuckyDogNetworkConfig mNetworkConfig;
    private ILuckyDogDialogConfig mDialogConfig;
    private ILuckyDogEventConfig mEventConfig;
    private ILuckyDogShakeConfig mShakeConfig;
    private ILuckyDogAdapterCatConfig mAdapterCatConfig;
    private ILuckyDogAccountConfig mAccountConfig;
    private ILuckyDogAppConfig mAppConfig;
    private ILuckyDogClipboardConfig mClipboardConfig;
    private ILuckyDogTagHeaderConfig mTagHeaderConfig;

    /**
     * Read from mAppConfig during init, so it stays null when the host gives no app config, and
     * every isForbid getter then reports false.
     */
    private AppExtraConfig mAppExtraConfig;
    /**
     * Copied from the config once in init; setDebug can later change this flag, but the other two
     * change only through init.
     */
    private boolean mIsDebug;
    private boolean mIsShowDebugTool;
    private boolean mIsBoe;

    /**
     * Holder class: the instance is built the first time getInstance touches Singleton, and JVM
     * class initialization makes that happen exactly once, even across threads.
     */
    private static class Singleton {
        private static LuckyDogSDKConfigManager sInstance = new LuckyDogSDKConfigManager();
    }

    private LuckyDogSDKConfigManager() {

    }

    public static LuckyDogSDKConfigManager getInstance() {
        return Singleton.sInstance;
    }


    /**
     * application must be non-null because getApplicationContext is called on it before any check.
     * A null config leaves every dependency field as it was, which is null on the first call. A
     * repeated call with a non-null config replaces every field, even with null values.
     */
    public void init(Application application, LuckyDogConfig config) {
        mApplication = application;
        mContext = application.getApplicationContext();
        mConfig = config;

        if (mConfig != null) {
            mTagHeaderConfig = config.getTagHeaderConfig();
            mAccountConfig = config.getAccountConfig();
            mAppConfig = config.getAppConfig();
            mClipboardConfig = config.getClipboardConfig();
            mDialogConfig = config.getDialogConfig();
            mEventConfig = config.getEventConfig();
            mNetworkConfig = config.getNetworkConfig();
            mShakeConfig = config.getShakeConfig();
            mAdapterCatConfig = config.getAdapterCatConfig();

            mIsDebug = mConfig.isDebug();
            mIsBoe = mConfig.isBoe();
            mIsShowDebugTool = mConfig.isShowDebugTool();

            if (mAppConfig != null) {
                mAppExtraConfig = mAppConfig.getExtraConfig();
            }

            // Debug-only setup: lowers the logger threshold to Log.DEBUG, initializes CheckUtils
            // and passes the flag to LifecycleSDK. None of this is undone if debug is later
            // switched off.
            if (mIsDebug) {
                LuckyDogLogger.setLogLevel(Log.DEBUG);
                CheckUtils.init(application);
                LifecycleSDK.setDebug(mIsDebug);
            }
        }
    }

    /**
     * Before init, falls back to the Application held by LuckyDogSDKApiManager, returned as is
     * rather than as its application context.
     */
    public Context getAppContext() {
        return mContext == null ? LuckyDogSDKApiManager.getInstance().getApplication() : mContext;
    }

    public Application getApplication() {
        return mApplication == null ? LuckyDogSDKApiManager.getInstance().getApplication() : mApplication;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isShowDebugTool() {
        return mIsShowDebugTool;
    }

    /**
     * Only changes what isDebug reports; log level, CheckUtils and LifecycleSDK keep the state set
     * in init.
     */
    public void setDebug(boolean debug) {
        this.mIsDebug = debug;
    }

    public boolean isBoe() {
        return mIsBoe;
    }


    public boolean isTeenMode() {
        if (mAppConfig != null) {
            return mAppConfig.isTeenMode();
        }
        return false;
    }

    /**
     * Returns "" without an app config, and addCommonParams then appends device_id with that empty
     * value.
     */
    public String getDeviceId() {
        if (mAppConfig != null) {
            return mAppConfig.getDeviceId();
        }
        return "";
    }

    public int getUpdateVersionCode() {
        if (mAppConfig != null) {
            return mAppConfig.getUpdateVersionCode();
        }
        return 0;
    }

    public String getUserId() {
        if (mAccountConfig != null) {
            return mAccountConfig.getUserId();
        }
        return "";
    }

    public int getAppId() {
        if (mAppConfig != null) {
            return mAppConfig.getAppId();
        }
        return 0;
    }

    public void goToTaskTab(Activity context, String tabTitle) {
        if (mAppConfig != null) {
            mAppConfig.goToTaskTab(context, tabTitle);
        }
    }

    public boolean isTaskTabSelected() {
        if (mAppConfig != null) {
            return mAppConfig.isTaskTabSelected();
        }
        return false;
    }

    public boolean isFeedTabSelected() {
        if (mAppConfig != null) {
            return mAppConfig.isFeedTabSelected();
        }
        return false;
    }

    public boolean isMainActivity(Activity activity) {
        if (mAppConfig != null) {
            return mAppConfig.isMainActivity(activity);
        }
        return false;
    }

    public boolean openHostSchema(Context context, final String url) {
        if (mAppConfig != null) {
            return mAppConfig.openSchema(context, url);
        }
        return false;
    }

    public boolean openLynxPageWithInitData(final Context context, final String url, final JSONObject data) {
        if (mAppConfig != null) {
            return mAppConfig.openLynxPageWithInitData(context, url, data);
        }
        return false;
    }

    /**
     * Unlike most string getters here, the fallback is null rather than "", so callers must check
     * for null.
     */
    public String getGeckoOfflinePath(String channelId) {
        if (mAppConfig != null) {
            return mAppConfig.getGeckoOfflinePath(channelId);
        }
        return null;
    }

    public boolean isLynxLoaded() {
        if (mAppConfig != null) {
            return mAppConfig.isLynxLoaded();
        }
        return false;
    }

    public void onMonitorEvent(MonitorEvent monitorEvent) {
        if (mEventConfig != null) {
            mEventConfig.onMonitorEvent(monitorEvent);
        }
    }

    /**
     * Without an event config the event is dropped entirely. A null params is replaced by a new
     * object so the SDK fields can still be added. A non-null params is changed in place, so the
     * caller's object also gains these keys.
     */
    public void onAppLogEvent(String tag, JSONObject params) {
        if (mEventConfig != null) {
            try {
                if (params == null) {
                    params = new JSONObject();
                }

                // 加上SDK 版本信息
                params.put("luckydog_verison_code", String.valueOf(LuckyDogUtils.getLuckyDogSdkVersionCode()));
                params.put("luckydog_verison_name", LuckyDogUtils.getLuckyDogSdkVersionName());

                // When tracking params are enabled, the event is tagged, and if an
                // IActivityService is registered it also gets a hash of the tiger activity id.
                if (AppSdkStatusManager.getInstance().getEnableTrackParams()) {
                    params.put("params_for_special", "tiger_plan");

                    final IActivityService activityService = UgServiceMgr.get(IActivityService.class);
                    if (activityService != null) {
                        params.put("act_hash", NetworkManager.getInstance().getHash(activityService.getTigerActivityId()));
                    }
                }

                // Reports teen mode as the string "1" or "0" rather than a boolean.
                params.put("is_teen_mode", getInstance().isTeenMode() ? "1" : "0");
            } catch (Throwable e) {
                LuckyDogLogger.e(TAG, e.getLocalizedMessage());
            }
            mEventConfig.onAppLogEvent(tag, params);
        }
    }

    public void onALogEvent(int level, String tag, String message, Throwable throwable) {
        if (mEventConfig != null) {
            mEventConfig.onALogEvent(level, tag, message, throwable);
        }
    }

    /**
     * Same as the four-argument overload with a null throwable.
     */
    public void onALogEvent(int level, String tag, String message) {
        if (mEventConfig != null) {
            mEventConfig.onALogEvent(level, tag, message, null);
        }
    }

    /**
     * Goes through execute, so it runs on whatever executor the host app config provides. When
     * mAppConfig is null the runnable never runs, and the event is lost even if an event config
     * exists. Exceptions thrown by the host handler are logged, not rethrown.
     */
    public void onSecurityEvent(final int errorCode, final String url) {
        getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (mEventConfig != null) {
                    try {
                        mEventConfig.onSecurityEvent(errorCode, url);
                    } catch (Throwable e) {
                        LuckyDogLogger.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        });
    }


    /**
     * Without an app config the runnable is silently discarded.
     */
    public void execute(Runnable runnable) {
        if (mAppConfig != null) {
            mAppConfig.execute(runnable);
        }
    }

    public boolean showToast(Context context, String text, int iconResId, int duration) {
        if (mAppConfig != null) {
            return mAppConfig.showToast(context, text, iconResId, duration);
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when no clipboard config exists.
     */
    public List<String> getClipBoardText() {
        if (mClipboardConfig != null) {
            return mClipboardConfig.getClipBoardText();
        }
        return null;
    }

    public boolean setClipBoardText(CharSequence label, CharSequence text, boolean notify) {
        if (mClipboardConfig != null) {
            return mClipboardConfig.setClipBoardText(label, text, notify);
        }
        return false;
    }

    /**
     * False without an account config, so callers treat a missing account dependency as logged
     * out.
     */
    public boolean isLogin() {
        return mAccountConfig != null && mAccountConfig.isLogin();
    }

    public void login(Activity activity, String reason, String source, ILoginCallback callback) {
        if (mAccountConfig != null) {
            mAccountConfig.login(activity, reason, source, callback);
        }
    }

    public boolean isForbidGlobalShake() {
        if (mAppExtraConfig != null) {
            return mAppExtraConfig.isForbidGlobalShake();
        }

        return false;
    }

    public boolean isForbidShakeAdapter() {
        if (mAppExtraConfig != null) {
            return mAppExtraConfig.isForbidShakeAdapter();
        }
        return false;
    }

    public boolean isForbidTabView() {
        if (mAppExtraConfig != null) {
            return mAppExtraConfig.isForbidTabView();
        }
        return false;
    }

    /**
     * Null or empty url gives "". In step one, only when a network config exists and the app id
     * equals APP_ID_DY_LITE, the host's network config adds its own params. It does so only when
     * version_code is absent, so a URL that already has version_code is left as is.
     */
    public String addCommonParams(final String url, final boolean isNeedSig) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        String resultUrl = url;
        if (mNetworkConfig != null && getAppId() == LuckyDogConstants.APP_ID_DY_LITE) {
            Uri uri = Uri.parse(url);
            Set<String> parameterNames = uri.getQueryParameterNames();
            if (parameterNames == null || !parameterNames.contains("version_code")) {
                // 抖音极速版的请求需要接入外部的公参方案
                LuckyDogLogger.i(TAG, "addCommonParams for dy_lite");
                resultUrl = mNetworkConfig.addCommonParams(url, isNeedSig);
            }
        }

        try {
            Uri uri = Uri.parse(resultUrl);
            Uri.Builder builder = uri.buildUpon();
            String deviceId = uri.getQueryParameter("device_id");
            if (TextUtils.isEmpty(deviceId)) {
                LuckyDogLogger.i(TAG, "addCommonParams(); deviceId is null;");
                builder.appendQueryParameter("device_id", getDeviceId());
            }

            String currentAid = uri.getQueryParameter("aid");
            String nowAppId = String.valueOf(getAppId());
            if (TextUtils.isEmpty(currentAid)) {
                LuckyDogLogger.i(TAG, "addCommonParams(); aid is null;");
                builder.appendQueryParameter("aid", nowAppId);
            }

            // Built before the aid comparison, so UrlUtils.replace works on the URL that already
            // has the appended device_id.
            resultUrl = builder.build().toString();

            if (!TextUtils.isEmpty(currentAid) && !currentAid.equals(nowAppId)) {
                resultUrl = UrlUtils.replace(resultUrl, "aid", nowAppId);
            }
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }

        return resultUrl;
    }

    public boolean showDialog(IDialogRequest request) {
        if (mDialogConfig != null) {
            return mDialogConfig.showDialog(request);
        }
        return false;
    }

    public boolean showNotification(INotificationRequest intent) {
        if (mDialogConfig != null) {
            return mDialogConfig.showNotification(intent);
        }
        return false;
    }

    /**
     * Forbidden state is decided by teen mode alone.
     */
    public boolean isForbidden() {
        return isTeenMode();
    }

    /**
     * True without a dialog config: having no queue counts as having an empty queue.
     */
    public boolean isDialogQueueEmpty() {
        if (mDialogConfig != null) {
            return mDialogConfig.isDialogQueueEmpty();
        }
        return true;
    }

    /**
     * Forwards to the shake config's startShakeUpload with the same url and callback. Without a
     * shake config the callback is never called.
     */
    public void startLocation(String url, ILocationCallback callback) {
        if (mShakeConfig != null) {
            mShakeConfig.startShakeUpload(url, callback);
        }
    }

    public void startScanTask() {
        if (mShakeConfig != null) {
            mShakeConfig.startScanTask();
        }
    }

    public void stopScanTask() {
        if (mShakeConfig != null) {
            mShakeConfig.stopScanTask();
        }
    }

    public void sendEventToLuckyCatWebView(String eventName, JSONObject data) {
        if (mAdapterCatConfig != null) {
            mAdapterCatConfig.sendEventToLuckyCatWebView(eventName, data);
        }
    }

    public void sendEventToLynxView(String eventName, JSONObject data) {
        if (mAdapterCatConfig != null) {
            mAdapterCatConfig.sendEventToLynxView(eventName, data);
        }
    }

    /**
     * Looks up the current URL for the top activity that LifecycleSDK reports.
     */
    public String getCurrentLuckyCatUrl() {
        return getCurrentLuckyCatUrl(LifecycleSDK.getTopActivity());
    }

    public String getCurrentLuckyCatUrl(Activity activity) {
        if (mAdapterCatConfig != null) {
            return mAdapterCatConfig.getCurrentLuckyCatUrl(activity);
        }
        return "";
    }

    /**
     * Null rather than an empty set without a shake config.
     */
    public Set<String> getGlobalDetectorBlackActivityList() {
        if (mShakeConfig != null) {
            return mShakeConfig.getGlobalDetectorBlackActivityList();
        }
        return null;
    }

    /**
     * Null without a tag header config, so callers must handle a missing header pair.
     */
    public Pair<String, String> getRequestTagHeader(final boolean isAsync) {
        if (mTagHeaderConfig != null) {
            return mTagHeaderConfig.getRequestTagHeader(isAsync);
        }

        return null;
    }


    /**
     * Same null fallback as the one-argument overload; isNeedCommon is passed through to the host
     * config.
     */
    public Pair<String, String> getRequestTagHeader(boolean isNeedCommon, boolean isAsync) {
        if (mTagHeaderConfig != null) {
            return mTagHeaderConfig.getRequestTagHeader(isNeedCommon, isAsync);
        }

        return null;
    }
}
