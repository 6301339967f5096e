/*
 * Keeps one named settings manager for the SDK's activity settings, builds it lazily with the app
 * context and LuckyDogSettingsReqImpl as its request service, and decides when a fresh fetch is
 * started. A fetch starts on demand, from a main-looper poll timer, when the app returns to the
 * foreground after a missed poll, or when the server sends a new settings host. The scene of each
 * fetch is stored in sReqScene before the fetch, and the request service reads it back. Each
 * settings update replaces the cached server JSON, raises the cached version and re-reads the host
 * that the next request uses.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.news.common.settings.IndividualManager;
import com.bytedance.news.common.settings.LazyConfig;
import com.bytedance.news.common.settings.SettingsConfig;
import com.bytedance.news.common.settings.SettingsUpdateListener;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogUtils;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.AppLifecycleCallback;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class LuckyDogSettingsManager {

    private static final String TAG = "LuckyDogSettingsManager";
    /**
     * Every getter, init and update goes through this one manager, so all of them share the same
     * settings store.
     */
    private volatile static IndividualManager DELEGATE = IndividualManager.obtainManager("luckydog_settings");
    private volatile static AtomicBoolean hasInit = new AtomicBoolean(false);
    /**
     * Wall-clock millis of the last fetch start; it stays 0 until the first fetch, and the
     * foreground check uses 0 to mean no fetch yet.
     */
    private volatile static long sLastUpdateSettingsTime;
    private volatile static JSONObject mServerSettings;
    private static final int UPDATE_SETTINGS = 1;
    /**
     * Poll intervals, in seconds, below MIN_INTERVAL fall back to THREE_MIN for the timer, and
     * they turn off the foreground catch-up.
     */
    private static final int MIN_INTERVAL = 30;
    private static final int THREE_MIN = 180;
    private static final Handler HANDLER = new RepeatHandler();
    /**
     * Written just before each fetch so the request service can send it as the "scene" parameter;
     * -1 means no fetch has run yet.
     */
    public volatile static int sReqScene = -1;
    public static final int SCENE_OTHER_REQ = 0;
    public static final int SCENE_FIRST_REQ = 1;
    public static final int SCENE_VERSION_LOWER = 2;  //版本低
    public static final int SCENE_COLD_START_REQ = 3;
    public static final int SCENE_POLL_REQ = 4;
    public static final int SCENE_ENTER_FOREGROUND = 5;
    public static final int SCENE_DIFF_HOST = 6;    // host不一致
    private static String dogSettingsBaseUrlConfByServer = null;
    /**
     * Marks that the lazy first parse of the server host has run; clearing the host does not reset
     * it.
     */
    private static volatile boolean dogSettingsBaseUrlConfByServerSet = false;


    /**
     * Seeded from storage in init and only ever raised by handleSettingsUpdate.
     */
    private static AtomicInteger localSettingVersionCache = new AtomicInteger(0);

    public static int getLocalSettingVersion() {
        return localSettingVersionCache.get();
    }


    public static int getReqScene() {
        return sReqScene;
    }


    public static JSONObject getAllServerSettings() {
        return mServerSettings;
    }

    public static LuckyDogServerSettings getServerSettings() {
        try {
            // Each getter returns null instead of throwing, so every caller must handle null.
            return DELEGATE.obtain(LuckyDogServerSettings.class);
        } catch (Throwable t) {
            t.printStackTrace();
            LuckyDogLogger.e(TAG, "getServerSettings meet error, " + t);
        }
        return null;
    }

    public static LuckyDogLocalSettings getLocalSettings() {
        try {
            return DELEGATE.obtain(LuckyDogLocalSettings.class);
        } catch (Throwable t) {
            t.printStackTrace();
            LuckyDogLogger.e(TAG, "getLocalSettings meet error, " + t);
        }
        return null;
    }

    public static SettingsLocalCache getLocalSettingsCache() {
        try {
            return DELEGATE.obtain(SettingsLocalCache.class);
        } catch (Throwable t) {
            t.printStackTrace();
            LuckyDogLogger.e(TAG, "getLocalSettingsCache meet error, " + t);
        }
        return null;
    }

    public synchronized static void init(final Context context) {
        LuckyDogLogger.i(TAG, "init is called");

        // Together with the synchronized modifier, this early return makes repeated or concurrent
        // init calls set up the manager and its listener only once.
        if (hasInit.get()) {
            return;
        }
        DELEGATE.init(new LazyConfig() {
            @Override
            public SettingsConfig create() {
                return new SettingsConfig.Builder().context(context).requestService(
                        new LuckyDogSettingsReqImpl()).build();
            }
        });

        // The listener below is registered with issueRightNow false, so it fires only on later
        // updates and not on the current data.
        hasInit.compareAndSet(false, true);
        localSettingVersionCache.set(LuckyDogServerStorage.getVersion());
        //listen
        registerListener(new SettingsUpdateListener() {
            @Override
            public void onSettingsUpdate(SettingsData settingsData) {
                handleSettingsUpdate(settingsData);
            }
        }, false);

        LuckyDogLogger.d(TAG, "addLifecycleCallback called");
        //add lifecycleSDK callback
        LifecycleSDK.registerAppLifecycleCallback(mCallback);
    }

    private static final AppLifecycleCallback mCallback = new EmptyLifecycleCallback() {
        @Override
        public void onEnterForeground(Activity activity) {
            super.onEnterForeground(activity);
            handleEnterForeground();
        }
    };

    /**
     * Catches up a poll that was lost while the app was in the background. Example: interval 60
     * and last fetch 90 s ago gives 90000 > 60000, so it fetches now. With interval 20, or with no
     * fetch yet, nothing happens.
     */
    private static void handleEnterForeground() {
        LuckyDogLogger.i(TAG, "handleEnterForeground called");
        long startTime = System.currentTimeMillis();
        int pollInterval = LuckyDogServerStorage.getPollInterval();
        long costTime = System.currentTimeMillis() - startTime;
        LuckyDogLogger.i(TAG, "getPollInterval() cost time = " + costTime);
        boolean lostPoll =
                sLastUpdateSettingsTime != 0 && pollInterval >= MIN_INTERVAL &&
                        System.currentTimeMillis() - sLastUpdateSettingsTime > pollInterval * 1000l;
        if (lostPoll) {
            LuckyDogLogger.i(TAG, "enter foreground called, lost poll or never success, update settings now");
            updateActivitySettings(SCENE_ENTER_FOREGROUND);
        }
    }

    /**
     * Skipped when DELEGATE is null.
     */
    public static void registerListener(SettingsUpdateListener listener, boolean issueRightNow) {
        if (DELEGATE != null) {
            DELEGATE.registerListener(listener, issueRightNow);
        }
    }

    public static void unregisterListener(SettingsUpdateListener listener) {
        DELEGATE.unregisterListener(listener);
    }

    /**
     * Synchronized with init, so a fetch that triggers the lazy init cannot race another init.
     */
    public synchronized static void updateActivitySettings(int scene) {
        LuckyDogLogger.i(TAG, "updateActivitySettings: scene is " + scene);
        boolean isTeenMode = LuckyDogSDKConfigManager.getInstance().isTeenMode();
        if (isTeenMode) {
            LuckyDogLogger.i(TAG, "updateSettings called, but is TeenMode, return;");
            return;
        }
        // No fetch below API 19.
        if (Build.VERSION.SDK_INT < 19) {
            LuckyDogLogger.i(TAG, "updateSettings called, but os version is lower than 4.4, return;");
            return;
        }

        String deviceId = LuckyDogSDKConfigManager.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            LuckyDogLogger.i(TAG, "deviceId is empty, return");
            return;
        }
        if (!hasInit.get()) {
            init(LuckyDogSDKConfigManager.getInstance().getAppContext());
        }
        // The scene must be set before updateSettings, because the request service reads it during
        // the fetch.
        sReqScene = scene;
        DELEGATE.updateSettings(true);
        // The time is recorded when the fetch is started, whether or not it succeeds.
        sLastUpdateSettingsTime = System.currentTimeMillis();
    }


    /**
     * Replaces any pending poll with one new delayed message, so at most one poll is queued.
     * Example: an interval of 10 s becomes 180 s, a delay of 180000 ms; an interval of 300 s gives
     * 300000 ms.
     */
    public static void repeatUpdate() {
        LuckyDogLogger.i(TAG, "repeatUpdate is called");
        boolean isTeenMode = LuckyDogSDKConfigManager.getInstance().isTeenMode();
        if (isTeenMode) {
            return;
        }
        HANDLER.removeMessages(UPDATE_SETTINGS);
        int interval = LuckyDogServerStorage.getPollInterval();
        interval = interval < MIN_INTERVAL ? THREE_MIN : interval;
        int delay = 1000 * interval;
        LuckyDogLogger.i(TAG, "repeat update: " + delay + " ms");
        HANDLER.sendEmptyMessageDelayed(UPDATE_SETTINGS, delay);
    }

    /**
     * Runs on the main looper; each poll starts a fetch, and the request's finally block calls
     * repeatUpdate again, which keeps the chain going.
     */
    private static class RepeatHandler extends Handler {
        RepeatHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_SETTINGS) {
                LuckyDogLogger.i(TAG, "do repeat update");
                updateActivitySettings(SCENE_POLL_REQ);
            }
        }
    }

    /**
     * Updates with no app settings are ignored, so the cached JSON, version and host stay as they
     * were.
     */
    private static void handleSettingsUpdate(SettingsData settingsData) {
        if (settingsData != null && (settingsData.getAppSettings() != null)) {
            mServerSettings = settingsData.getAppSettings();
            int latestVersion = LuckyDogServerStorage.getVersion();
            if (latestVersion > localSettingVersionCache.get()) {
                localSettingVersionCache.set(latestVersion);
            }
            updateBaseUrlConfByServer();//触发切url操作
        }
    }

    /**
     * The lazy-parse flag stays set, so after this the default base URL is returned until the next
     * settings update parses the host again.
     */
    public static void clearDogSettingsBaseUrlConfByServer() {
        dogSettingsBaseUrlConfByServer = null;
    }

    /**
     * 返回将用于拉取配置的实际url
     */
    public static String getDogSettingsBaseUrlConfByServer() {
        // The first call parses the host from the current settings. Later calls reuse the cached
        // value, and the default base URL is used when the value is empty or equals the default.
        StringBuilder msg = new StringBuilder();
        String serverHost = "";
        if (!dogSettingsBaseUrlConfByServerSet) {
            dogSettingsBaseUrlConfByServerSet = true;
            dogSettingsBaseUrlConfByServer = parseServer(msg);
            msg.append(" setupUrl=").append(dogSettingsBaseUrlConfByServer);
        }

        if (TextUtils.isEmpty(dogSettingsBaseUrlConfByServer) ||
                "https://settings.example/".equals(dogSettingsBaseUrlConfByServer)) {
            serverHost = "https://settings.example/";
        } else {
            serverHost = dogSettingsBaseUrlConfByServer;
            msg.append(" useServerHost=").append(serverHost);
        }

        LuckyDogLogger.i(TAG, "getDogSettingsBaseUrlConfByServer: " + msg.toString());
        return serverHost;
    }

    /**
     * 刷新下发的url
     */
    private static void updateBaseUrlConfByServer() {
        // Compares the old and new host with sameStr; only a change schedules a SCENE_DIFF_HOST
        // fetch, posted 1.5 s later on the main handler and then run on the SDK executor.
        String oldDogSettingsBaseUrlConfByServer = dogSettingsBaseUrlConfByServer;
        StringBuilder msg = new StringBuilder();
        dogSettingsBaseUrlConfByServer = parseServer(msg);
        if (!LuckyDogUtils.sameStr(oldDogSettingsBaseUrlConfByServer, dogSettingsBaseUrlConfByServer)) {
            msg.append(" diffServerHost=").append(dogSettingsBaseUrlConfByServer);
            HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            LuckyDogLogger.i(TAG, "updateActivitySettingsByDiffHost " + msg.toString());
                            updateActivitySettings(SCENE_DIFF_HOST);
                        }
                    });
                }
            }, 1500L);

        }
        LuckyDogLogger.i(TAG, "updateBaseUrlConfByServer: " + msg.toString());
    }

    /**
     * 解析出最终打算使用的url
     *
     * @return
     */
    private static String parseServer(StringBuilder msg) {
        // Returns the server domain with "/" appended, but only when Uri parsing finds a host in
        // it; a domain with no scheme, or one that fails to parse, gives null. msg collects each
        // step reached, for the log.
        LuckyDogServerSettings settings = getServerSettings();
        String host = null;
        if (settings != null) {
            msg.append(" settingsNonNull");
            DomainModel domainModel = settings.getDomain();
            if (domainModel != null) {
                msg.append(" domainNonNull");
                String settingHost = domainModel.getDogSettingsDomain();
                if (!TextUtils.isEmpty(settingHost)) {
                    msg.append(" dogSettingsDomainNotEmpty");
                    settingHost = settingHost + "/";
                    String authority = null;
                    try{
                        authority = Uri.parse(settingHost).getHost();
                    }catch (Exception e){

                    }

                    if(authority != null){
                        host = settingHost;
                    }
                    msg.append(" authority=").append(authority);
                }
            }
        }
        return host;
    }

}
