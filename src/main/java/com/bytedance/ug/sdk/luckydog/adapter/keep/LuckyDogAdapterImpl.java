/*
 * Adapts host-app services to the lucky-dog SDK's adapter interface. Timer tasks are handed to the
 * host timer service, and its per-scene durations in milliseconds are converted to whole seconds
 * and split into an app total and a page total before reaching the SDK callback. Shake detection
 * goes through the host motion service using one lazily created SensorManager. The last registered
 * business id is kept so that entering the lite app's main activity, reported through the
 * lifecycle callback registered in the constructor, removes that listener. Tab and dialog calls
 * are forwarded to singleton managers.
 */
package com.bytedance.ug.sdk.luckydog.adapter.keep;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.ug.sdk.lucky.service.motion.IMotionListener;
import com.bytedance.ug.sdk.lucky.service.motion.IMotionListenerConfig;
import com.bytedance.ug.sdk.lucky.service.motion.IMotionService;
import com.bytedance.ug.sdk.lucky.service.motion.MotionLevel;
import com.bytedance.ug.sdk.lucky.service.timertask.ITimerTask;
import com.bytedance.ug.sdk.lucky.service.timertask.ITimerTaskService;
import com.bytedance.ug.sdk.luckydog.adapter.dialog.LuckyDogDialogAwemeLiteAdapterManager;
import com.bytedance.ug.sdk.luckydog.adapter.manager.LuckyDogTabOperator;
import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;
import com.bytedance.ug.sdk.luckydog.base.adapter.ILuckyDogAdapterApi;
import com.bytedance.ug.sdk.luckydog.base.adapter.ITimeTaskCallback;
import com.bytedance.ug.sdk.luckydog.base.constant.LuckyDogConstants;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;
import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import java.util.HashMap;
import java.util.Map;

public class LuckyDogAdapterImpl extends EmptyLifecycleCallback implements ILuckyDogAdapterApi {
    private static final String TAG = "LuckyDogAdapterImpl";
    private static final String DY_LITE_MAIN_ACTIVITY_NAME = "com.ss.android.ugc.aweme.main.MainActivity";
    /**
     * Passed as the match count of every shake listener configuration built in addShakeListener.
     */
    private static final int SHAKE_MATCH_COUNT = 3;
    /**
     * Looked up on the first addShakeListener call and reused by later calls.
     */
    private volatile SensorManager mSensorManager;
    /**
     * Business id from the most recent addShakeListener call; removeShakeListener clears it, and
     * onEnterActivityForeground reads it to decide what to remove.
     */
    private volatile String mShakeBusinessId;

    /**
     * Registers this instance for app lifecycle events so that onEnterActivityForeground is
     * called.
     */
    public LuckyDogAdapterImpl() {
        LifecycleSDK.registerAppLifecycleCallback(this);
    }

    @Override
    public void registerTimeTask(final String taskId, final int updateInterval, final ITimeTaskCallback callback) {
        ITimerTaskService taskService = ServiceManager.get().getService(ITimerTaskService.class);
        // Without the host timer service no task is scheduled and the callback is never invoked.
        if (taskService == null) {
            LuckyDogLogger.i(TAG, "registerTimeTask() taskService is null; return ");
            return;
        }

        LuckyDogLogger.i(TAG, "registerTimeTask() 开始执行计时任务");

        taskService.executeTask(new ITimerTask() {
            // The long literal keeps the multiplication in long arithmetic, so a large interval
            // such as 3,000,000 s does not overflow int.
            @Override
            public long timeInterval() {
                // s转成ms
                return updateInterval * 1000L;
            }

            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String[] getTimerScenes() {
                // The task is timed in these five scenes; handleSceneTimeUpdate treats
                // scene_app_lifecycle as app-wide time and the other four as page time.
                String[] scenes = new String[5];
                scenes[0] = "scene_app_lifecycle";
                scenes[1] = "scene_video";
                scenes[2] = "scene_album_feed";
                scenes[3] = "scene_album_detail";
                scenes[4] = "scene_feed_live";
                return scenes;
            }

            @Override
            public void onSceneTimeUpdate(final HashMap<String, Long> oriHashMap) {
                LuckyDogLogger.i(TAG, "onSceneTimeUpdate() 时长更新了");

                // An update that arrives on the main thread is handed to the SDK config manager's
                // execute method; an update from any other thread is processed on the calling
                // thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            handleSceneTimeUpdate(oriHashMap, callback);
                        }
                    });
                } else {
                    handleSceneTimeUpdate(oriHashMap, callback);
                }
            }
        });
    }

    /**
     * Example: {scene_app_lifecycle: 65000, scene_video: 12500, scene_feed_live: 3000,
     * scene_album_feed: 0} gives appDuration 65, pageDuration 12 + 3 = 15 and sceneTime
     * {scene_video: 12, scene_feed_live: 3}; the zero entry is dropped.
     */
    private void handleSceneTimeUpdate(HashMap<String, Long> oriHashMap, ITimeTaskCallback callback) {
        // Iteration runs over this copy rather than over the map the timer service passed in.
        HashMap<String, Long> copyMap = new HashMap<>();
        copyMap.putAll(oriHashMap);
        // A null callback or an empty map produces no callback.
        if (callback != null && copyMap.size() > 0) {
            Map<String, Integer> sceneTime = new HashMap<>();
            boolean isUpdate = false;
            int appDuration = 0;
            int pageDuration = 0;

            for (String key : copyMap.keySet()) {
                Long mapDuration = copyMap.get(key);

                // Null or zero entries are skipped and do not count as an update; if every entry
                // is skipped, the callback is not called.
                if (mapDuration == null || mapDuration == 0) {
                    continue;
                }

                isUpdate = true;
                // Integer division drops the remainder, so 1999 ms becomes 1 s and anything under
                // 1000 ms becomes 0.
                int duration = mapDuration.intValue() / 1000;
                if ("scene_app_lifecycle".equals(key)) {
                    // The app-wide scene only sets appDuration; it is kept out of pageDuration and
                    // sceneTime.
                    appDuration = duration;
                } else {
                    pageDuration += duration;
                    sceneTime.put(key, duration);
                }
            }

            if (isUpdate) {
                callback.onTimeUpdate(appDuration, pageDuration, sceneTime);
            }
        }
    }


    @Override
    public void onEnterActivityForeground(Activity activity) {
        // Removal needs a stored shake id, the lite host app id and an exact class-name match;
        // removeShakeListener then clears the id, so later foreground entries do nothing until
        // another listener is added.
        super.onEnterActivityForeground(activity);
        // 在极速版进入主页面时取消摇一摇的监听
        if (!TextUtils.isEmpty(mShakeBusinessId)
                && LuckyDogSDKConfigManager.getInstance().getAppId() == LuckyDogConstants.APP_ID_DY_LITE
                && DY_LITE_MAIN_ACTIVITY_NAME.equals(activity.getClass().getName())) {
            removeShakeListener(mShakeBusinessId);
        }
    }

    @Override
    public boolean addShakeListener(final String businessId, int shakeType, final IShakeListener listener) {
        IMotionService service = ServiceManager.get().getService(IMotionService.class);
        // Without the motion service no sensor is started and false is returned.
        if (service == null) {
            LuckyDogLogger.i(TAG, "addShakeListener on call; service 为空，返回");
            return false;
        }
        // Forwards each shake from the motion service to the SDK listener; with a null listener,
        // shakes are only logged.
        IMotionListener motionListener = new IMotionListener() {
            @Override
            public void onShake() {
                LuckyDogLogger.i(TAG, "addShakeListener() onShake()执行");
                if (listener != null) {
                    LuckyDogLogger.i(TAG, "addShakeListener() onShake()执行，listener不为空，执行回调");
                    listener.hearShake();
                }
            }
        };
        // 生效等级
        float sensitivityHigh = shakeType == 1 ? 11f : 13f;
        // The system SensorManager is taken from the SDK application only when the field is still
        // null, then cached in the volatile field.
        if (mSensorManager == null) {
            mSensorManager = (SensorManager) LuckyDogSDKConfigManager.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
        }
        // The sensor is started before registering; shakeType 1 selects sensitivity 11f above, and
        // any other shakeType selects 13f.
        service.startShakeSensor(mSensorManager);
        // Stored before registering, whatever registerMotionListener later returns.
        this.mShakeBusinessId = businessId;
        // The boolean from registerMotionListener becomes this method's result.
        return service.registerMotionListener(new IMotionListenerConfig(1500L,
                MotionLevel.MOTION_LEVEL_HIGH, sensitivityHigh, SHAKE_MATCH_COUNT, motionListener), businessId);
    }

    @Override
    public void removeShakeListener(String businessId) {
        LuckyDogLogger.i(TAG, "removeShakeListener() on call");
        IMotionService service = ServiceManager.get().getService(IMotionService.class);
        // With an empty id the method returns early, so the sensor keeps running and the stored id
        // is kept.
        if (service == null || TextUtils.isEmpty(businessId)) {
            LuckyDogLogger.i(TAG, "removeShakeListener() service为空，或者businessId为空，返回");
            return;
        }
        service.unRegisterMotionListener(businessId);
        // Stops the sensor that addShakeListener started; the stored id is then cleared whichever
        // id was passed in.
        service.stopShakeSensor();
        this.mShakeBusinessId = null;
    }

    @Override
    public void showTabIcon(String iconPath, int width, int height, View.OnClickListener clickListener) {
        // Like the other tab methods, this passes its arguments unchanged to the
        // LuckyDogTabOperator singleton.
        LuckyDogTabOperator.INSTANCE.showTabIcon(iconPath, width, height, clickListener);
    }

    @Override
    public void showTabLottie(String lottieFilePath, int width, int height, boolean isRepeat, boolean isClickDisappear) {
        LuckyDogTabOperator.INSTANCE.showTabLottie(lottieFilePath, width, height, isRepeat, isClickDisappear);
    }

    @Override
    public void showTabTips(String content, long showDuration, boolean isClickDisappear, boolean needAnimation) {
        LuckyDogTabOperator.INSTANCE.showTabTips(content, showDuration, isClickDisappear, needAnimation);
    }

    @Override
    public void dismissTabIcon() {
        LuckyDogTabOperator.INSTANCE.dismissTabIcon();
    }

    @Override
    public void dismissTabLottie() {
        LuckyDogTabOperator.INSTANCE.dismissTabLottie();
    }

    @Override
    public void dismissTabTips() {
        LuckyDogTabOperator.INSTANCE.dismissTabTips();
    }

    @Override
    public boolean showDialog(String popUpId, IDialogRequest request) {
        // Only the lite host routes dialogs through its adapter manager; for any other app nothing
        // is shown here and true is returned.
        if (LuckyDogSDKConfigManager.getInstance().getAppId() == LuckyDogConstants.APP_ID_DY_LITE) {
            return LuckyDogDialogAwemeLiteAdapterManager.INSTANCE.showDialog(popUpId, request);
        }
        return true;
    }

}
