/*
 * The contract the host-facing facade forwards to. LuckyDogSDK wraps only init, initWithCallBack,
 * isSDKInited, openSchema and putCommonParams behind a null check; every other method is reached
 * on the instance that LuckyDogSDKApiManager returns.
 */
package com.bytedance.ug.sdk.luckydog.api;

import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ug.sdk.luckydog.api.callback.IDogTokenListener;
import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogSDKInitCallback;
import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogTabStatusObserver;
import com.bytedance.ug.sdk.luckydog.api.callback.IServiceTimeListener;
import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK as the host sees it. The implementation is loaded by name by LuckyDogSDKApiManager.
 */
public interface ILuckyDogSDKApi {

    void register(Application application);

    void init(Application application, LuckyDogConfig config);

    /**
     * Before this runs, LuckyDogSDK stores the application and the debug flag. The callback's
     * onInitFinish comes only after a successful init, and ExampleHost idles the main looper after
     * this call before reading the result.
     */
    void initWithCallBack(Application application, LuckyDogConfig config, ILuckyDogSDKInitCallback callback);

    void addTokenInitListener(IDogTokenListener listener);

    Map<String, String> getAccountAllData();

    String getActHash(String activityId);

    boolean checkNeedInterceptUrl(String url);

    void syncTokenToClipboard();

    void updateSettings(JSONObject settings);

    /**
     * HostDepends expects the host to call this after it sets its deviceId once the device
     * register answers.
     */
    void onDeviceIdUpdate(String did);

    void onAccountRefresh(boolean isLogin);

    void onAccountBindUpdate();

    void onPrivacyOk();

    void onSyncDataUpdate(WindowData data);

    /**
     * Called by the host whenever its teen mode changes, after it has updated what
     * ILuckyDogAppConfig.isTeenMode returns.
     */
    void onTeenModeRefresh(boolean isTeenMode);

    String addCommonParams(String url);

    /**
     * LuckyDogSDK.putCommonParams casts a raw map to this type; only String values are put into
     * it.
     */
    void putCommonParams(Map<String, String> fieldMap);

    Map<String, String> getSDKCommonParams();

    void tryShowDialog(boolean isForeGround);

    void tryShowNotification();

    void showLowUpdateDialog();

    String getSDKVersionName();

    int getSDKVersionCode();

    /**
     * LuckyDogSDK.isSDKInited reports false when no implementation is loaded; otherwise it reports
     * this value.
     */
    boolean isSDKInited();

    String getTimeTable(String activityId);

    boolean openHostSchema(Context context, String schema);

    void openSchema(Context context, String schema);

    boolean isLuckyDogSchema(String schema);

    boolean addShakeListener(String sceneId, int interval, IShakeListener listener);

    void removeShakeListener(String sceneId);

    void addTabStatusObserver(ILuckyDogTabStatusObserver observer);

    void removeAllTabStatusObserver();

    void startTimer(String sceneId);

    void setConsumeDuration(String sceneId, int durationSec);

    void stopTimer(String sceneId);

    void registerBridgeV3(WebView webView, Lifecycle lifecycle);

    List<Class<? extends XBridgeMethod>> getXBridge();

    long getServerTime();

    void registerServerTimeListener(IServiceTimeListener listener);

    void sendEvent(Object event);
}
