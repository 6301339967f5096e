/*
 * Turns an app-wide shake into a server request whose reply may be shown as an in-app letter
 * window. tryStartGlobalDetector registers this object once with the lifecycle SDK and with the
 * shake manager under the business name "global". After that, the foreground and background
 * callbacks add and remove that shake listener again. Each heard shake must pass checkEnable (app
 * visible, top activity not blacklisted, current page path not filtered) before requestData runs.
 * requestData throttles by an in-flight flag and a minimum interval, posts the request on the SDK
 * executor and hands any "letter_data" to extractData for display.
 */
package com.bytedance.ug.sdk.luckydog.base.shake;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetUtil;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkWrapper;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.ShakeModel;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.UrlUtils;
import com.bytedance.ug.sdk.luckydog.base.window.LuckyDogWindowManager;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

import java.util.Set;

import org.json.JSONObject;

public class GlobalShakeDetectorManager extends EmptyLifecycleCallback implements IShakeListener {

    private static final String TAG = "GlobalShakeDetectorManager";

    /**
     * Minimum gap between successful requests, 60,000 ms, used unless the server shake config
     * supplies a positive interval.
     */
    private static final long DEFAULT_INTERVAL = 60 * 1000;
    private static final String BUSINESS_NAME = "global";

    /**
     * Set on the first tryStartGlobalDetector call before any check, so later calls return at once
     * even when that first call stopped on a disabled switch.
     */
    private volatile boolean mIsInit;

    /**
     * True from the moment a request is scheduled until its background task ends, whatever the
     * outcome. It is set under the class lock in requestData but cleared on the executor thread,
     * hence volatile.
     */
    private volatile boolean mIsRequesting = false;
    /**
     * Wall-clock time of the last successful response. It starts at 0, so the first shake is never
     * held back by the interval.
     */
    private long mLastRequestTime;
    private long mInterval = DEFAULT_INTERVAL;

    private GlobalShakeDetectorManager() {
    }

    public static GlobalShakeDetectorManager getInstance() {
        return Singleton.INSTANCE;
    }

    @Override
    public void onEnterForeground(Activity activity) {
        super.onEnterForeground(activity);
        LuckyDogLogger.i(TAG, "onEnterForeground() on call");
        // Registration runs on the SDK executor rather than on the lifecycle callback thread.
        // Re-adding under the same name replaces any earlier detector in the shake manager.
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LuckyDogShakeManager.getInstance().addShakeListener(BUSINESS_NAME, 0, GlobalShakeDetectorManager.this);
            }
        });
    }

    @Override
    public void onEnterBackground(Activity activity) {
        super.onEnterBackground(activity);
        LuckyDogLogger.i(TAG, "onEnterBackground() on call");
        // Stops listening while the app is hidden, going through the same executor as the add in
        // onEnterForeground.
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LuckyDogShakeManager.getInstance().removeShakeListener(BUSINESS_NAME);
            }
        });
    }

    @Override
    public void hearShake() {
        //摇一摇
        //检查是否需要请求
        if (checkEnable()) {
            //请求
            requestData();
        }
    }

    /**
     * Synchronized so that two shakes arriving together cannot both pass the checks and schedule
     * two requests.
     */
    private synchronized void requestData() {
        LuckyDogLogger.i(TAG, "requestData() on call");
        if (mIsRequesting) {
            LuckyDogLogger.i(TAG, "requestData() 请求中，返回");
            return;
        }
        // For example, with the default 60,000 ms interval, a shake 45,000 ms after the last
        // successful response is dropped. A failed response does not move mLastRequestTime, so the
        // next shake may retry at once.
        if (System.currentTimeMillis() - mLastRequestTime < mInterval) {
            LuckyDogLogger.i(TAG, "requestData() 间隔太短，返回");
            return;
        }
        mIsRequesting = true;

        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject postJson = new JSONObject();
                    postJson.put("inter_type", 1);

                    String url = "https://api.example/luckycat/activity/interactive/get_data/";
                    url = UrlUtils.replaceBoeHost(url);

                    String body = NetworkWrapper.executePostAddTag(url, postJson, true).body();
                    if (!TextUtils.isEmpty(body)) {
                        JSONObject jsonObject = new JSONObject(body);
                        // Only a reply that NetUtil.isApiSuccess accepts updates the timestamp; an
                        // empty body or a failed reply leaves the interval untouched.
                        if (NetUtil.isApiSuccess(jsonObject)) {
                            LuckyDogLogger.i(TAG, "requestData() 请求成功");
                            extractData(jsonObject);
                            mLastRequestTime = System.currentTimeMillis();
                        }
                    }
                } catch (Throwable t) {
                    LuckyDogLogger.e(TAG, t.getMessage());
                }
                // Runs after both success and a caught exception, so the in-flight flag cannot
                // stay set after a failure.
                mIsRequesting = false;
            }
        });
    }

    /**
     * Wraps the response's data.letter_data as the "data" field of a new object, with msg_id and
     * msg_type fixed at 1. That object is serialised to bytes with the platform default charset
     * and passed, with the device and user ids, to the window manager. A reply without data or
     * letter_data shows nothing.
     */
    private void extractData(JSONObject jsonObject) {
        try {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject letterData = data.optJSONObject("letter_data");
                if (letterData != null) {
                    JSONObject windowDataObject = new JSONObject();
                    windowDataObject.put("data", letterData);
                    windowDataObject.put("msg_id", 1);
                    windowDataObject.put("msg_type", 1);
                    WindowData windowData = new WindowData();
                    windowData.data = windowDataObject.toString().getBytes();
                    windowData.did = LuckyDogSDKConfigManager.getInstance().getDeviceId();
                    windowData.uid = LuckyDogSDKConfigManager.getInstance().getUserId();
                    LuckyDogLogger.i(TAG, "extractData() 尝试展示伪站内信");
                    LuckyDogWindowManager.onShowData(windowData);
                }
            }
        } catch (Throwable t) {
            LuckyDogLogger.e(TAG, t.getLocalizedMessage());
        }
    }

    /**
     * All three conditions must hold. The two blacklist lookups run even when the app is not
     * visible.
     */
    private boolean checkEnable() {
        //当前应用是否在前台
        boolean isVisible = LifecycleSDK.isAppVisible();
        //当前页面是否是黑名单页面
        boolean isBlackActivity = isBlackActivity();
        //当前页面路径是否在过滤名单中
        boolean isBlackPath = isBlackPath();

        LuckyDogLogger.i(TAG, "hearShake() on call; isVisible = " + isVisible);
        return isVisible && !isBlackActivity && !isBlackPath;
    }


    /**
     * Matches the top activity's fully qualified class name against the host-supplied set; a
     * missing activity or set counts as not blacklisted.
     */
    private boolean isBlackActivity() {
        Activity curAct = LifecycleSDK.getTopActivity();
        Set<String> set = LuckyDogSDKConfigManager.getInstance().getGlobalDetectorBlackActivityList();
        if (curAct != null && set != null) {
            return set.contains(curAct.getClass().getName());
        }
        return false;
    }

    private boolean isBlackPath() {
        String curUrl = LuckyDogSDKConfigManager.getInstance().getCurrentLuckyCatUrl();
        Logger.i(TAG, "isBlackPath() on call; curUrl = " + curUrl);
        if (!TextUtils.isEmpty(curUrl)) {
            try {
                Uri uri = Uri.parse(curUrl);
                String path = uri.getPath();

                ShakeModel shakeModel = LuckyDogServerStorage.getShakeModel();
                // The filter list applies only when the Android config section of the shake model
                // is also present.
                if (shakeModel.getAndroidConfig() != null && shakeModel.getGlobalShakeFilterPath() != null) {
                    return shakeModel.getGlobalShakeFilterPath().contains(path);
                }
            } catch (Throwable t) {
                LuckyDogLogger.e(TAG, t.getLocalizedMessage());
            }
        }
        return false;
    }

    /**
     * 尝试开启全局摇一摇监听
     * 只能注册一次
     */
    public void tryStartGlobalDetector() {
        //安全检查
        if (mIsInit) {
            return;
        }
        // Marked before the checks below, so a start refused by the host flag or by the server
        // switch (value 1) is not retried later.
        mIsInit = true;
        //判断是否允许开启
        if (LuckyDogSDKConfigManager.getInstance().isForbidGlobalShake()) {
            LuckyDogLogger.i(TAG, "tryStartGlobalDetector() 宿主设置禁用了，返回");
            return;
        }

        //判断settings开关是否为1
        if (LuckyDogServerStorage.getShakeModel() != null && LuckyDogServerStorage.getShakeModel().getDisableGlobalShake() == 1) {
            LuckyDogLogger.i(TAG, "tryStartGlobalDetector() 开关关闭，return");
            return;
        }

        // A missing model or a non-positive server interval keeps the 60,000 ms default.
        if (LuckyDogServerStorage.getShakeModel() != null && LuckyDogServerStorage.getShakeModel().getGlobalDetectorIntervalMs() > 0) {
            mInterval = LuckyDogServerStorage.getShakeModel().getGlobalDetectorIntervalMs();
        }

        //开启生命周期的监听
        LifecycleSDK.registerAppLifecycleCallback(this);

        //调用shake sdk的监听方法
        LuckyDogShakeManager.getInstance().addShakeListener(BUSINESS_NAME, 0, this);
        LuckyDogLogger.i(TAG, "tryStartGlobalDetector() 开启全局监听摇一摇");
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe.
     */
    private static class Singleton {
        private static final GlobalShakeDetectorManager INSTANCE = new GlobalShakeDetectorManager();
    }
}
