/*
 * Implements the SDK's host-facing API, where start-up depends on settings being present.
 * initWithCallBack either calls innerInit right away or stores it in a one-shot callback that
 * updateSettings runs when settings arrive. innerInit sets up the managers, registers this object
 * as a token listener and sets mSdkInit. It then calls handlePending to replay calls that arrived
 * too early and were recorded in LuckyDogSDKApiManager. Many public methods first pass
 * checkSDKInitOrEnable (SDK initialized and enable switch on) and, for user-facing actions,
 * checkForbidden before delegating to a manager.
 */
package com.bytedance.ug.sdk.luckydog.base.keep;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckycat.service.IContainerService;
import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.callback.IDogTokenListener;
import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogSDKInitCallback;
import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogTabStatusObserver;
import com.bytedance.ug.sdk.luckydog.api.callback.IServiceTimeListener;
import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.util.LuckyDogApiUtil;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.base.LuckyDogServiceImpl;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.container.LuckyDogJsBridgeRegister;
import com.bytedance.ug.sdk.luckydog.base.device.DeviceDialogManager;
import com.bytedance.ug.sdk.luckydog.base.device.LuckyDogDeviceManager;
import com.bytedance.ug.sdk.luckydog.base.event.CommonParamsFirstSuccessEvent;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetUtil;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.base.settings.AppSdkStatusManager;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.settings.SettingsColdStartRetry;
import com.bytedance.ug.sdk.luckydog.base.settings.SettingsUpdateListenerImpl;
import com.bytedance.ug.sdk.luckydog.base.settings.TimeTableModel;
import com.bytedance.ug.sdk.luckydog.base.shake.GlobalShakeDetectorManager;
import com.bytedance.ug.sdk.luckydog.base.shake.LuckyDogShakeManager;
import com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabStatusManager;
import com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManager;
import com.bytedance.ug.sdk.luckydog.base.task.LuckyDogTaskManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.CheckUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.RootUtils;
import com.bytedance.ug.sdk.luckydog.base.window.LuckyDogWindowManager;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.luckydog.tokenunion.TokenUnionSDK;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenInitListener;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.TokenUnionApi;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.ConfigUpdateManager;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增压SDK实现类
 */
public class LuckyDogSDKImpl implements ILuckyDogSDKApi, ITokenInitListener {

    private static final String TAG = "LuckyDogSDKImpl";
    /**
     * Becomes true only at the end of a successful innerInit and is read by every init gate below;
     * no method shown here sets it back to false.
     */
    private volatile AtomicBoolean mSdkInit = new AtomicBoolean(false);
    /**
     * Turns true on the first updateSettings call and stays true (see the compareAndSet there);
     * initWithCallBack reads it to decide between running init now and waiting for settings.
     */
    private AtomicBoolean mSdkUpdatedSettings = new AtomicBoolean(false);
    /**
     * Makes the device-id settings request run at most once per instance. onDeviceIdUpdateInner
     * can be reached from innerInit, the ConfigUpdateManager callback and onDeviceIdUpdate.
     */
    private volatile AtomicBoolean mIsInitDidData = new AtomicBoolean(false);
    /**
     * Holds the deferred innerInit, set only by initWithCallBack while no settings or cache exist.
     * updateSettings runs it once and then sets it to null.
     */
    private IAppSettingsUpdateCallback mAppSettingsUpdateCallback;

    /**
     * One-method hook so updateSettings can trigger a deferred init without knowing the init
     * arguments, which the anonymous class captures.
     */
    private interface IAppSettingsUpdateCallback {
        void onAppSettingsUpdate();
    }

    /**
     * Intentionally empty; setup happens in init or initWithCallBack.
     */
    @Override
    public void register(Application application) {
    }

    @Override
    public void init(Application application, LuckyDogConfig config) {
        // A null callback means onInitStart and onInitFinish are skipped below.
        initWithCallBack(application, config, null);

    }

    @Override
    public void initWithCallBack(final Application application, final LuckyDogConfig config,
            final ILuckyDogSDKInitCallback iSDKInitCallback) {

        LuckyDogLogger.i(TAG, "initWithCallBack called");

        // Raising the log level before any other step means the rest of init logs at VERBOSE in
        // debug builds.
        if (config != null && config.isDebug()) {
            LuckyDogLogger.setLogLevel(Log.VERBOSE);
        }

        LuckyDogLogger.i(TAG, "initWithCallBack called, TokenUnionApi.setPluginReady()");
        // Runs before the OS-version and re-entry checks, so it is called on every invocation,
        // even those that then return.
        TokenUnionApi.setPluginReady();

        // Below API 19 the method returns without init, so isSDKInited stays false and gated calls
        // keep being queued or ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LuckyDogLogger.i(TAG, "initWithCallBack called, but os version is lower than 4.4, return ");
            return;
        }
        LuckyDogLogger.i(TAG, "init() called with: application = [" + application + "], config = [" + config + "]");
        // Blocks only calls made after a finished init. A second call while init is still deferred
        // gets past this check and reaches the deferral logic below.
        if (mSdkInit.get()) {
            LuckyDogLogger.i(TAG, "SDK已经初始化过了，此次初始化操作忽略，return");
            return;
        }
        // Fires for every call that gets this far, even if innerInit is then deferred or returns
        // early because the enable switch is off.
        if (null != iSDKInitCallback) {
            iSDKInitCallback.onInitStart(config);
        }

        final StringBuilder builder = new StringBuilder();
        // builder only gathers these two flags for one log line; it does not affect control flow.
        boolean noCacheStatus = !HostAppConfig.getCacheStatus();
        boolean noSdkSettings = !mSdkUpdatedSettings.get();
        builder.append(" noCacheStatus=").append(noCacheStatus)
                .append(" noSdkSettings=").append(noSdkSettings);
        // With neither cached host status nor settings, a default object shaped as
        // {"sdk_key_LuckyDog": {...}} is built and sent through updateSettings. That sets
        // mSdkUpdatedSettings, so the check further down takes the direct-init branch. Example:
        // first launch, noCacheStatus=true and noSdkSettings=true, so the default is applied and
        // innerInit runs at once.
        if (noCacheStatus && noSdkSettings) {
            // 没有缓存也没有settings时，使用默认的settings开启SDK
            JSONObject json = null;
            try {
                JSONObject luckyDogSettings = new JSONObject();
                luckyDogSettings.put("luckydog_sdk_enable", true);
                // If parsing the constant throws, json is still null, the exception is swallowed
                // and no default settings are applied.
                luckyDogSettings.put("luckyunion_account_sdk", new JSONObject(ACCOUNT_SDK_SETTINGS));
                luckyDogSettings.put("luckydog_tracker_params", true);

                json = new JSONObject();
                json.put("sdk_key_LuckyDog", luckyDogSettings);
            } catch (JSONException e) {

            }

            // The pending callback is still null on a first call here, so updateSettings only
            // stores the config and does not trigger init itself.
            if (json != null) {
                builder.insert(0, "enableSDK by Default.");
                updateSettings(json);
            }
        }
        LuckyDogLogger.i(TAG, builder.toString());
        // Because the default settings above set mSdkUpdatedSettings, this waiting branch is taken
        // only when that default could not be built or the flags changed in between.
        if (!mSdkUpdatedSettings.get() && !HostAppConfig.getCacheStatus()) {
            //1.settings不存在，2.sdk未缓存数据 ==》 延迟到settings更新后再初始化
            LuckyDogLogger.i(TAG, "sdkUpdatedSettings.get() == false, mAppSettingsUpdateCallback is null? " + (mAppSettingsUpdateCallback == null));
            // Only the first deferred call stores a callback, so later calls made while waiting do
            // not replace the captured application, config and callback.
            if (mAppSettingsUpdateCallback == null) {
                if (!mSdkInit.get()) {
                    mAppSettingsUpdateCallback = new IAppSettingsUpdateCallback() {
                        @Override
                        public void onAppSettingsUpdate() {
                            // Runs on whatever thread calls updateSettings, not necessarily the
                            // thread that called init.
                            innerInit(application, config, iSDKInitCallback);
                        }
                    };
                }
            }
        } else {
            //1.settings存在， 或2.sdk已缓存数据 ==》直接初始化SDK
            LuckyDogLogger.i(TAG, "sdkUpdatedSettings.get() == true  "
                    + "or sdk already has cache, inner init directly");
            // innerInit still checks the enable switch, so reaching this line does not guarantee
            // the SDK becomes initialized.
            innerInit(application, config, iSDKInitCallback);
        }
    }


    //内嵌 tokenSDK， 因此需要将回调转发给 LuckyDog 的回调
    @Override
    public void addTokenInitListener(final IDogTokenListener listener) {
        LuckyDogLogger.i(TAG, "addTokenInitListener is called;");
        // Not gated on init; the listener is attached to TokenUnionSDK immediately.
        this.handleTokenListener(listener);
    }

    @Override
    public Map<String, String> getAccountAllData() {
        LuckyDogLogger.i(TAG, "getAccountAllData is called;");
        // Pure delegation to TokenUnionSDK with no init or enable check, as with the next three
        // methods.
        return TokenUnionSDK.getAccountAllData();
    }

    @Override
    public String getActHash(String activityId) {
        LuckyDogLogger.i(TAG, "getActHash is called;");
        return TokenUnionSDK.getActHash(activityId);
    }

    @Override
    public boolean checkNeedInterceptUrl(String url) {
        LuckyDogLogger.i(TAG, "checkNeedInterceptUrl is called; url = " + url);
        return TokenUnionSDK.checkNeedInterceptUrl(url);
    }

    @Override
    public void syncTokenToClipboard() {
        LuckyDogLogger.i(TAG, "syncTokenToClipboard is called;");
        TokenUnionSDK.syncTokenToClipboard();
    }

    /**
     * Wraps the host's IDogTokenListener in an ITokenInitListener adapter that relays all four
     * callbacks. Each call registers a new adapter; a null listener registers nothing.
     */
    private void handleTokenListener(final IDogTokenListener listener) {
        LuckyDogLogger.i(TAG, "handleTokenListener is called; listener == null? "
                + (listener == null));
        if (listener == null) {
            return;
        }
        TokenUnionSDK.addTokenInitListener(new ITokenInitListener() {
            @Override
            public void onTokenSuccess(boolean isFirst) {
                LuckyDogLogger.i(TAG, "handleTokenListener onTokenSuccess() isFirst = " + isFirst);
                // listener is captured final and was checked above, so this test cannot fail
                // inside the adapter.
                if (listener != null) {
                    LuckyDogLogger.i(TAG, "handleTokenListener onTokenSuccess() 执行回调 isFirst = " + isFirst);
                    listener.onTokenSuccess(isFirst);
                }
            }

            @Override
            public void onCommonPramsFirstSuccess() {
                LuckyDogLogger.i(TAG, "handleTokenListener onCommonPramsFirstSuccess() 回调");
                if (listener != null) {
                    LuckyDogLogger.i(TAG, "handleTokenListener onCommonPramsFirstSuccess() 执行回调给宿主");
                    listener.onCommonPramsFirstSuccess();
                }
            }

            @Override
            public void onUpdateCommonPrams() {
                LuckyDogLogger.i(TAG, "handleTokenListener onUpdateCommonPrams()");
                if (listener != null) {
                    LuckyDogLogger.i(TAG, "handleTokenListener onUpdateCommonPrams() 执行回调给宿组");
                    listener.onUpdateCommonPrams();
                }
            }

            @Override
            public void onSettingsStatusCallback(boolean isEnable, JSONObject settings) {
                LuckyDogLogger.i(TAG, "handleTokenListener onSettingsStatusCallback() isEnable = " + isEnable);
                if (listener != null) {
                    LuckyDogLogger.i(TAG, "handleTokenListener onSettingsStatusCallback() 执行回调给宿组");
                    listener.onSettingsStatusCallback(isEnable, settings);
                }
            }
        });
    }

    @Override
    public void updateSettings(JSONObject settings) {
        LuckyDogLogger.i(TAG, "updateSettings is called");
        // Reports the call for debug checking before anything else, even when settings arrive
        // before init.
        CheckUtils.onCheckStaticEvent(TAG, "updateSettings()", 1, "");
        // compareAndSet keeps the flag one-way: the first call flips it and later calls leave it
        // true.
        mSdkUpdatedSettings.compareAndSet(false, true);
        // The config is stored before the deferred init runs, so innerInit runs after the new
        // settings are in place.
        HostAppConfig.updateSdkConfig(settings);

        if (mAppSettingsUpdateCallback != null) {
            LuckyDogLogger.i(TAG, "updateSettings, callback.onUpdate is called");
            mAppSettingsUpdateCallback.onAppSettingsUpdate();
            // Cleared after firing so later settings updates do not re-run init; innerInit also
            // returns early once mSdkInit is set.
            mAppSettingsUpdateCallback = null;
        }

        // TokenUnionSDK receives every settings update, including the default one built in
        // initWithCallBack.
        TokenUnionSDK.onAppSettingsUpdate(settings);
    }

    /**
     * synchronized so a call from initWithCallBack and one from updateSettings cannot interleave;
     * the second caller finds mSdkInit set and returns.
     */
    private synchronized void innerInit(final Application application, LuckyDogConfig config,
            ILuckyDogSDKInitCallback iActivitySDKInitCallback) {

        LuckyDogLogger.i(TAG, "innerInit() called with: application = [" + application + "], config = [" + config +
                "], iActivitySDKInitCallback = [" + iActivitySDKInitCallback + "]");

        // Status is refreshed before the enable switch is read. If the switch is off, mSdkInit
        // stays false and a later initWithCallBack call can try again.
        AppSdkStatusManager.getInstance().init();
        if (!AppSdkStatusManager.getInstance().getLuckyDogSdkEnable() || mSdkInit.get()) {
            return;
        }

        // Must come first, because the following steps read the app context, device id and app id
        // from this manager.
        LuckyDogSDKConfigManager.getInstance().init(application, config);



        // The container service is optional; when it is absent, the XBridge methods are simply not
        // registered here.
        IContainerService containerService = UgServiceMgr.get(IContainerService.class);
        if (containerService != null) {
            containerService.registerXBridges(LuckyDogJsBridgeRegister.INSTANCE.getXBridge());
        }
        RootUtils.setRouteInterceptor();
        NetUtil.initInterceptor();


        LuckyDogSettingsManager.init(LuckyDogSDKConfigManager.getInstance().getAppContext());
        LuckyDogSettingsManager.registerListener(new SettingsUpdateListenerImpl(), true);
        LuckyDogDeviceManager.getInstance().init(LuckyDogSDKConfigManager.getInstance().getAppContext());
        // Registers this object, so the onTokenSuccess, onCommonPramsFirstSuccess and
        // onUpdateCommonPrams methods below drive the SDK's own reactions.
        TokenUnionSDK.addTokenInitListener(this);
        LuckyDogTabViewManager.getInstance().init();
        LuckyDogTaskManager.init();


        // Either path ends in onDeviceIdUpdateInner. An empty id waits for ConfigUpdateManager,
        // while a known id triggers the settings request now.
        String did = LuckyDogSDKConfigManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(did)) {
            LuckyDogLogger.i(TAG, "onConfigUpdate from ConfigUpdateManager");
            // 没有deviceId时，等待ConfigUpdateManager回调
            ConfigUpdateManager.getInstance().init(new ConfigUpdateManager.ICallback() {
                @Override
                public void onConfigUpdate(String deviceId) {
                    onDeviceIdUpdateInner(deviceId);
                }
            });
        } else {
            LuckyDogLogger.i(TAG, "onConfigUpdate from self");
            onDeviceIdUpdateInner(did);
        }

        // Reports the init step with the host app id once all registrations above are done.
        LuckyDogSDKConfigManager.getInstance().onSecurityEvent(LuckyDogSDKConfigManager.getInstance().getAppId(), "luckydog_init");

        LuckyDogLogger.i(TAG, "SDK init 正常执行完毕");
        // Set only after every registration step, so gated methods called earlier were queued or
        // dropped. It is also set before handlePending so the replayed calls pass the init check
        // instead of being queued again.
        mSdkInit.set(true);

        //注册到 SDK 外部，其他 module 里面需要使用的时候，通过 UgServiceMgr 来获取
        UgServiceMgr.set(ILuckyDogService.class, new LuckyDogServiceImpl());

        //处理pending方法
        handlePending();

        // These window checks run after pending calls are replayed, so a replayed schema or
        // privacy call has already been handled.
        LuckyDogWindowManager.checkShowFlexibleDialog();
        LuckyDogWindowManager.checkShowNotification();
        LuckyDogWindowManager.registerFlowerListeners();

        // Reached only on the success path; the disabled-switch return above skips onInitFinish.
        if (null != iActivitySDKInitCallback) {
            iActivitySDKInitCallback.onInitFinish(config);
        }

        String useInfo = "api_version_code is " + LuckyDogApiUtil.getLuckyDogApiVersionCode();
        LuckyDogLogger.i(TAG, useInfo);

        useInfo = "sdk_version_code is " + LuckyDogUtils.getLuckyDogSdkVersionCode();
        LuckyDogLogger.i(TAG, useInfo);
    }

    /**
     * Replays early calls in a fixed order: start timer, consume duration, schema, privacy, tab
     * observer, token listener, low-update dialog. Each replay goes through the public method,
     * which now passes the init check but may still be dropped by checkForbidden.
     */
    private void handlePending() {
        LuckyDogLogger.i(TAG, "handlePending() called");
        if (LuckyDogSDKApiManager.getInstance().isPendingStartTimer()) {
            startTimer(LuckyDogSDKApiManager.getInstance().getPendingTimeScene());
            // Each pending flag is cleared after its replay so a later handlePending run does not
            // repeat it.
            LuckyDogSDKApiManager.getInstance().setPendingStartTimer(false, null);
        }
        int timerDuration = LuckyDogSDKApiManager.getInstance().getPendingTimerDuration();
        // A duration of 0 means nothing is pending. Example: setConsumeDuration("s", 30) before
        // init stores 30, which is replayed here and then reset to 0. The scene comes from the
        // same getPendingTimeScene accessor used for the start timer.
        if (timerDuration > 0) {
            setConsumeDuration(LuckyDogSDKApiManager.getInstance().getPendingTimeScene(), timerDuration);
            LuckyDogSDKApiManager.getInstance().setPendingTimerDuration(null, 0);
        }

        String pendingSchema = LuckyDogSDKApiManager.getInstance().getPendingSchema();
        // An empty string stands for no pending schema, matching the reset value used below.
        if (!TextUtils.isEmpty(pendingSchema)) {
            LuckyDogLogger.i(TAG, "handlePending() openSchema()");
            openSchema(LuckyDogSDKConfigManager.getInstance().getAppContext(), pendingSchema);
            LuckyDogSDKApiManager.getInstance().setPendingSchema("");
        }

        if (LuckyDogSDKApiManager.getInstance().isPendingPrivacyOk()) {
            // Cleared before the call, so onPrivacyOk can set it again only if its own init check
            // fails.
            LuckyDogSDKApiManager.getInstance().setPendingPrivacyOk(false);
            onPrivacyOk();
        }

        ILuckyDogTabStatusObserver pendingTabObserver = LuckyDogSDKApiManager.getInstance().getPendingTabObserver();
        if (pendingTabObserver != null) {
            LuckyDogLogger.i(TAG, "handlePending() 添加pendingTabObserver");
            this.addTabStatusObserver(pendingTabObserver);
            LuckyDogSDKApiManager.getInstance().setPendingTabObserver(null);
        }

        IDogTokenListener pendingTokenListener = LuckyDogSDKApiManager.getInstance().getPendingTokenListener();
        // Routed through handleTokenListener rather than addTokenInitListener, which only logs
        // before doing the same.
        if (pendingTokenListener != null) {
            LuckyDogLogger.i(TAG, "handlePending() 添加pendingTokenListener");
            this.handleTokenListener(pendingTokenListener);
        }

        if (LuckyDogSDKApiManager.getInstance().isPendingLowUpdate()) {
            LuckyDogSDKApiManager.getInstance().setPendingLowUpdate(false);
            // Not gated itself; showLowUpdateDialog delegates straight to the window manager.
            showLowUpdateDialog();
        }
    }

    @Override
    public void onDeviceIdUpdate(String did) {
        LuckyDogLogger.i(TAG, "onDeviceIdUpdate is called, did = " + did);
        // Before init, host-supplied ids are ignored; innerInit obtains the device id on its own.
        if (!checkSDKInitOrEnable(true)) {
            return;
        }
        this.onDeviceIdUpdateInner(did);
    }

    /**
     * Together with mIsInitDidData, the first non-empty id wins. An empty id leaves the flag false
     * so a later call can still proceed.
     */
    private synchronized void onDeviceIdUpdateInner(String did) {
        LuckyDogLogger.i(TAG, "onDeviceIdUpdateInner() called with: did = [" + did + "]");
        CheckUtils.onCheckStaticEvent(TAG, "onDeviceIdUpdateInner()", 1, "");

        if (mIsInitDidData.get()) {
            LuckyDogLogger.i(TAG, "onDeviceIdUpdateInner() called, misInitDidData is true, return");
            return;
        }
        if (TextUtils.isEmpty(did)) {
            LuckyDogLogger.i(TAG, "onDeviceIdUpdateInner() called, did is empty, return");
            return;
        }

        // Set before the request is issued, so any re-entrant or later call returns at the check
        // above.
        mIsInitDidData.set(true);
        // 注册打点，用于统计冷启动失败结果
        SettingsColdStartRetry.getInstance().registerColdStartFailEvent();

        // The stored request status chooses between the cold-start scene and the first-request
        // scene.
        if (HostAppConfig.getLuckyDogSettingReqStatus()) {
            LuckyDogSettingsManager.updateActivitySettings(LuckyDogSettingsManager.SCENE_COLD_START_REQ);
        } else {
            LuckyDogSettingsManager.updateActivitySettings(LuckyDogSettingsManager.SCENE_FIRST_REQ);
        }
    }

    @Override
    public void onAccountRefresh(boolean isLogin) {
        LuckyDogLogger.i(TAG, "onAccountRefresh is called, isLogin is " + isLogin);
        CheckUtils.onCheckStaticEvent(TAG, "onAccountRefresh()", 1, "");
        // Account events before init are dropped, not queued.
        if (!checkSDKInitOrEnable(true)) {
            return;
        }
        TokenUnionSDK.onAccountRefresh(isLogin);
    }

    @Override
    public void onAccountBindUpdate() {
        LuckyDogLogger.i(TAG, "onAccountBindUpdate is called");
        if (!checkSDKInitOrEnable(true)) {
            return;
        }
        TokenUnionSDK.onAccountBindUpdate();
    }

    @Override
    public void onPrivacyOk() {
        LuckyDogLogger.i(TAG, "onPrivacyOk() is called");
        CheckUtils.onCheckStaticEvent(TAG, "onPrivacyOk()", 1, "");
        // Passes false so no debug error event is raised, because the call is queued and replayed
        // by handlePending.
        if (!checkSDKInitOrEnable(false)) {
            LuckyDogSDKApiManager.getInstance().setPendingPrivacyOk(true);
            return;
        }

        // checkForbidden returns false when forbidden, so the negation means stop here.
        if (!checkForbidden()) {
            //如果命中反作弊或青少年模式
            return;
        }
        LuckyDogTaskManager.onPrivacyOk();
    }

    @Override
    public void onSyncDataUpdate(WindowData data) {
        LuckyDogLogger.i(TAG, "onSyncDataUpdate() is called, data is " + data);
        CheckUtils.onCheckStaticEvent(TAG, "onSyncDataUpdate()", 1, "");
        // Window data is dropped, not queued, before init.
        if (!checkSDKInitOrEnable(true)) {
            return;
        }

        if (!checkForbidden()) {
            //如果命中反作弊或青少年模式
            return;
        }
        LuckyDogWindowManager.onShowData(data);
    }

    @Override
    public void onTeenModeRefresh(boolean isTeenMode) {
        LuckyDogLogger.i(TAG, "onTeenModeRefresh is called, isTeenMode is " + isTeenMode);
        CheckUtils.onCheckStaticEvent(TAG, "onTeenModeRefresh()", 1, "");
        if (!checkSDKInitOrEnable(true)) {
            return;
        }
        // A teen-mode change triggers a settings refresh for the other-request scene, which also
        // reflects the forbidden state used by checkForbidden.
        LuckyDogSettingsManager.updateActivitySettings(LuckyDogSettingsManager.SCENE_OTHER_REQ);
    }

    @Override
    public String addCommonParams(String url) {
        LuckyDogLogger.i(TAG, "addCommonParams is called, url is " + url);
        CheckUtils.onCheckStaticEvent(TAG, "addCommonParams()", 1, "");
        // Before init the url is returned unchanged, so callers always get a usable string back.
        if (!checkSDKInitOrEnable(true)) {
            return url;
        }
        return NetworkManager.getInstance().addCommonParams(url);
    }

    @Override
    public void putCommonParams(Map<String, String> fieldMap) {
        LuckyDogLogger.i(TAG, "putCommonParams is called, fieldMap is " + fieldMap);
        CheckUtils.onCheckStaticEvent(TAG, "putCommonParams()", 1, "");
        if (!checkSDKInitOrEnable(true)) {
            return;
        }
        NetworkManager.getInstance().putCommonParams(fieldMap);
    }

    @Override
    public Map<String, String> getSDKCommonParams() {
        LuckyDogLogger.i(TAG, "getSDKCommonParams is called");
        if (!checkSDKInitOrEnable(true)) {
            // Returns null before init, so callers must handle a null map.
            return null;
        }
        return NetworkManager.getInstance().getCommonParams();
    }

    @Override
    public void tryShowDialog(boolean isForeGround) {
        LuckyDogLogger.i(TAG, "tryShowDialog is called, isDelayShow is " + isForeGround);
        CheckUtils.onCheckStaticEvent(TAG, "tryShowDialog()", 1, "");
        // Dialogs requested before init are dropped, not queued; the same holds for notifications
        // below.
        if (!checkSDKInitOrEnable(true)) {
            return;
        }

        if (!this.checkForbidden()) {
            //如果命中反作弊或青少年模式
            return;
        }
        LuckyDogWindowManager.tryShowDialog(isForeGround);
    }

    @Override
    public void tryShowNotification() {
        LuckyDogLogger.i(TAG, "tryShowNotification is called");
        CheckUtils.onCheckStaticEvent(TAG, "tryShowNotification()", 1, "");
        if (!checkSDKInitOrEnable(true)) {
            return;
        }

        if (!this.checkForbidden()) {
            //如果命中反作弊或青少年模式
            return;
        }
        LuckyDogWindowManager.tryShowNotification();
    }

    @Override
    public String getSDKVersionName() {
        return LuckyDogUtils.getLuckyDogSdkVersionName();
    }

    @Override
    public int getSDKVersionCode() {
        return LuckyDogUtils.getLuckyDogSdkVersionCode();
    }

    @Override
    public boolean isSDKInited() {
        // Reflects only mSdkInit, not the enable switch, unlike the gated methods.
        return mSdkInit.get();
    }

    @Override
    public String getTimeTable(String activityId) {
        LuckyDogLogger.i(TAG, "getTimeTable is called, activityId is " + activityId);
        if (!checkSDKInitOrEnable(true)) {
            // Returns an empty string before init, when no timetable is stored, or when Gson
            // serialization throws.
            return "";
        }
        String json = "";
        TimeTableModel timeTable = LuckyDogServerStorage.getTimeTable(activityId);
        if (timeTable != null) {
            try {
                json = new Gson().toJson(timeTable);
            } catch (Throwable t) {
                LuckyDogLogger.d(TAG, t.getMessage());
            }
        }
        return json;
    }

    @Override
    public boolean openHostSchema(Context context, String schema) {
        // Delegates with the caller's context and no init check.
        return LuckyDogSDKConfigManager.getInstance().openHostSchema(context, schema);
    }

    @Override
    public void openSchema(Context context, String schema) {
        LuckyDogLogger.i(TAG, "openSchema(), aid = " + LuckyDogSDKConfigManager.getInstance().getAppId()
                + ", schema = " + schema);
        CheckUtils.onCheckStaticEvent(TAG, "openSchema()", 1, "");
        // The schema is queued and opened by handlePending using the app context, not the context
        // given here.
        if (!checkSDKInitOrEnable(false)) {
            LuckyDogLogger.i(TAG, "openSchema(), mSdkInit or mSdkEnable is false!");
            LuckyDogSDKApiManager.getInstance().setPendingSchema(schema);
            return;
        }
        if (!checkForbidden()) {
            LuckyDogLogger.i(TAG, "openSchema() called; but is forbidden");
            return; //如果命中反作弊或青少年模式
        }

        if (isLuckyDogSchema(schema)) {

            if (LuckyDogTaskManager.isLuckyDogUnionSchema(schema)) {
                //判断是否跟当前登录账户一致，不一样则提示进行切账号
                DeviceDialogManager.getInstance().checkAccountConflict(schema);
                // Handling follows the account-conflict check, and the parameter check runs last,
                // after handling.
                LuckyDogTaskManager.handleSchema(schema);
                CheckUtils.checkSchemaParams(TAG, "openSchema()", schema);
            }
        } else {
            //尝试走宿主的逻辑
            LuckyDogLogger.i(TAG, "openSchema() called; but host is not luckydog");
            // Non-luckydog schemas go to the host using the application context, not the context
            // passed in.
            LuckyDogSDKConfigManager.getInstance().openHostSchema(LuckyDogSDKConfigManager.getInstance().getAppContext(), schema);
        }
    }

    @Override
    public boolean isLuckyDogSchema(String schema) {
        try {
            LuckyDogLogger.i(TAG, "isLuckyDogSchema(), aid = " + LuckyDogSDKConfigManager.getInstance().getAppId()
                    + ", schema = " + schema);
            // Only the URI host is compared. A schema whose path, not host, contains luckydog
            // returns false, and any throwable during parsing also yields false.
            if ("luckydog".equals(Uri.parse(schema).getHost())) {
                return true;
            }
        } catch (Throwable t) {
            LuckyDogLogger.e(TAG, t.getMessage());
        }
        return false;
    }

    @Override
    public boolean addShakeListener(String sceneId, int interval, IShakeListener listener) {
        // Returns false with no queueing, so a host must add shake listeners again after init.
        if (!mSdkInit.get() || !AppSdkStatusManager.getInstance().getLuckyDogSdkEnable()) {
            LuckyDogLogger.i(TAG, "addShakeListener is called, but sdk hadn't init");
            return false;
        }
        return LuckyDogShakeManager.getInstance().addShakeListener(sceneId, interval, listener);
    }

    @Override
    public void removeShakeListener(String sceneId) {
        if (!mSdkInit.get() || !AppSdkStatusManager.getInstance().getLuckyDogSdkEnable()) {
            LuckyDogLogger.i(TAG, "removeShakeListener is called, but sdk hadn't init");
            return;
        }
        LuckyDogShakeManager.getInstance().removeShakeListener(sceneId);
    }

    @Override
    public void addTabStatusObserver(ILuckyDogTabStatusObserver observer) {
        if (!mSdkInit.get() || !AppSdkStatusManager.getInstance().getLuckyDogSdkEnable()) {
            LuckyDogLogger.i(TAG, "addTabStatusObserver is called, but sdk hadn't init, 设置pendingObserver");
            // Queued and added by handlePending once init completes.
            LuckyDogSDKApiManager.getInstance().setPendingTabObserver(observer);
            return;
        }
        LuckyDogTabStatusManager.getInstance().addTabStatusObserver(observer);
    }

    @Override
    public void removeAllTabStatusObserver() {
        // Before init nothing is removed, including any observer still queued as pending.
        if (!mSdkInit.get() || !AppSdkStatusManager.getInstance().getLuckyDogSdkEnable()) {
            LuckyDogLogger.i(TAG, "removeAllTabStatusObserver is called, but sdk hadn't init");
            return;
        }
        LuckyDogTabStatusManager.getInstance().removeAllTabStatusObserver();
    }

    @Override
    public void showLowUpdateDialog() {
        // Not gated on init, so it can run before the SDK is ready.
        LuckyDogWindowManager.showLowUpdateDialog();
    }

    @Override
    public void onTokenSuccess(boolean isFirstGetToken) {
        LuckyDogLogger.i(TAG, "onTokenSuccess() on call; isFirst = " + isFirstGetToken);
        CheckUtils.onCheckStaticEvent(TAG, "onTokenSuccess()", 1, "");
        LuckyDogTaskManager.tryReportAppActivate();
        GlobalShakeDetectorManager.getInstance().tryStartGlobalDetector();
    }

    @Override
    public void onCommonPramsFirstSuccess() {
        LuckyDogLogger.i(TAG, "onCommonPramsFirstSuccess() on call");
        // Broadcasts the first successful common-params fetch to subscribers of CallbackCenter.
        CallbackCenter.postEvent(new CommonParamsFirstSuccessEvent()); //发送一个通知
    }

    @Override
    public void onUpdateCommonPrams() {
        LuckyDogLogger.i(TAG, "onAccountRefreshFinish() on call");
        // New common params trigger a settings refresh for the other-request scene.
        LuckyDogSettingsManager.updateActivitySettings(LuckyDogSettingsManager.SCENE_OTHER_REQ);
    }

    @Override
    public void onSettingsStatusCallback(boolean isEnable, JSONObject extra) {
        // Only logs; the status itself is handled in the forwarding adapter for host listeners.
        LuckyDogLogger.i(TAG, "onSettingsStatusCallback() on call isEnable = " + isEnable + ", extra = " + extra);
    }

    @Override
    public void startTimer(String sceneId) {
        LuckyDogLogger.i(TAG, "startTimer is called, sceneId = " + sceneId);
        CheckUtils.onCheckStaticEvent(TAG, "startTimer()", 1, "");
        if (!checkSDKInitOrEnable(false)) {
            // Queued with its scene and replayed by handlePending.
            LuckyDogSDKApiManager.getInstance().setPendingStartTimer(true, sceneId);
            return;
        }
        if (!this.checkForbidden()) {
            //如果命中反作弊或青少年模式
            return;
        }
        LuckyDogTaskManager.startTimer(sceneId);
    }

    @Override
    public void setConsumeDuration(String sceneId, int durationSec) {
        LuckyDogLogger.i(TAG, "setConsumeDuration is called, sceneId = " + sceneId + ",durationSec = " + durationSec);
        CheckUtils.onCheckStaticEvent(TAG, "setConsumeDuration()", 1, "");
        if (!checkSDKInitOrEnable(false)) {
            // Queued as scene plus seconds; replay happens only if durationSec is greater than 0.
            LuckyDogSDKApiManager.getInstance().setPendingTimerDuration(sceneId, durationSec);
            return;
        }
        if (!this.checkForbidden()) {
            //如果命中反作弊或青少年模式
            return;
        }
        LuckyDogTaskManager.setConsumeDuration(sceneId, durationSec);
    }

    @Override
    public void stopTimer(String sceneId) {
        LuckyDogLogger.i(TAG, "stopTimer is called, sceneId = " + sceneId);
        CheckUtils.onCheckStaticEvent(TAG, "stopTimer()", 1, "");
        // 取消尚未执行的开始计时
        LuckyDogSDKApiManager.getInstance().setPendingStartTimer(false, sceneId);
        if (!checkSDKInitOrEnable(false)) {
            LuckyDogSDKApiManager.getInstance().setPendingStartTimer(false, sceneId);
            return;
        }
        // Reached only when initialized and enabled; stopping is not subject to checkForbidden,
        // unlike starting.
        LuckyDogTaskManager.stopTimer(sceneId);
    }

    @Override
    public void registerBridgeV3(WebView webView, Lifecycle lifecycle) {
        // Not gated on init; registration is handed to the bridge register with the page
        // lifecycle.
        LuckyDogJsBridgeRegister.INSTANCE.registerBridgeV3(webView, lifecycle);
        CheckUtils.onCheckStaticEvent(TAG, "registerBridgeV3()", 1, "");
    }

    @Override
    public List<Class<? extends XBridgeMethod>> getXBridge() {
        CheckUtils.onCheckStaticEvent(TAG, "getXBridge()", 1, "");
        return LuckyDogJsBridgeRegister.INSTANCE.getXBridge();
    }

    @Override
    public long getServerTime() {
        LuckyDogLogger.i(TAG, "getServerTime is called");
        if (!checkSDKInitOrEnable(true)) {
            // Returns 0 before init, so callers should treat 0 as no server time.
            return 0L;
        }
        return TimeManager.inst().getCurrentTimeStamp();
    }

    @Override
    public void registerServerTimeListener(IServiceTimeListener listener) {
        // Before init the listener is dropped and not queued.
        if (!mSdkInit.get() || !AppSdkStatusManager.getInstance().getLuckyDogSdkEnable()) {
            LuckyDogLogger.i(TAG, "registerServerTimeListener is called, but sdk hadn't init");
            return;
        }
        TimeManager.inst().registerTimeChangeListener(listener);
    }

    @Override
    public void sendEvent(Object event) {
        // Posts any object to CallbackCenter with no init check.
        CallbackCenter.postEvent(event);
    }

    /**
     * Returns true only when the SDK is initialized and the enable switch is on. Index 1 of the
     * new Throwable's stack trace is the method that called this check, and its name appears in
     * the debug error event. Methods that queue pending work pass logCheck false to suppress that
     * event.
     */
    private boolean checkSDKInitOrEnable(boolean logCheck) {
        if (!mSdkInit.get() || !AppSdkStatusManager.getInstance().getLuckyDogSdkEnable()) {
            LuckyDogLogger.i(TAG, "checkSDKInitOrEnable(), mSdkInit or mSdkEnable is false!");
            if (logCheck && LuckyDogSDKApiManager.getInstance().isDebug() &&
                    LuckyDogSDKConfigManager.getInstance().getAppContext() != null) {
                CheckUtils.onCheckErrorEvent(TAG, "checkSDKInitOrEnable()", -1,
                        "LuckyDog没初始化或开关关闭时，调用了" + new Throwable().getStackTrace()[1].getMethodName());
            }
            return false;
        }
        return true;
    }

    /**
     * Returns true when the call may proceed and false when the forbidden flag is set, so callers
     * negate it. As above, index 1 of the stack trace names the calling method in the debug event.
     */
    private boolean checkForbidden() {
        if (LuckyDogSDKConfigManager.getInstance().isForbidden()) {
            LuckyDogLogger.i(TAG, "checkForbidden() is false");
            if (LuckyDogSDKApiManager.getInstance().isDebug() &&
                    LuckyDogSDKConfigManager.getInstance().getAppContext() != null) {
                CheckUtils.onCheckErrorEvent(TAG, "checkForbidden()", -1,
                        new Throwable().getStackTrace()[1].getMethodName() + "被调用，但命中反作弊或青少年模式");
            }
            return false;
        }
        return true;
    }

    /**
     * Default JSON for the luckyunion_account_sdk entry, parsed only when there is neither cached
     * status nor settings at init. Being static, it is initialized before any instance method
     * reads it, even though it is declared last.
     */
    private static final String ACCOUNT_SDK_SETTINGS = "{\"passport_data\":{\"valid_key\":\"luckydog_v1\",\"invalid_keys\":[],\"enable_refresh_act_id\":true,\"dataunion_strategies\":[\"union_file\"],\"enable_apply_token\":true,\"league_packages\":[\"com.ss.android.ugc.aweme.lite\",\"com.ss.android.article.news\",\"com.ss.android.article.lite\",\"com.dragon.read\",\"com.xs.fm\",\"com.ss.android.ugc.live\",\"com.ss.android.ugc.aweme\",\"com.ss.android.article.video\"],\"activity_id_list\":[\"3311280\",\"332121520\"]},\"intercept_regulation\":{\"block_path_prefix_list\":[],\"path_prefix_list\":[\"/aweme/ughun/\",\"/aweme/ug/flower/\",\"/aweme/ug/task/\",\"/luckycat/activity/\",\"/tiger/activity/\",\"/aweme/v1/xtab\",\"/service/settings/v3\",\"/tfe/api/request_combine/v1\",\"/aweme/v2/activity/settings\",\"/luckycat/aweme/v1/popup/activity_popup\",\"/luckycat/aweme/v1/activity/conf_settings\",\"/luckycat/xigua/v1/task/entry\",\"/luckycat/xigua/v1/task/page\",\"/luckycat/xigua/v1/withdraw/profit_detail_page\",\"/vapp/activity/entrance/v1\"]}}";

}
