/*
 * Keeps one shake detector per business name and routes add and remove calls; both methods are
 * synchronized on the singleton. When an adapter implementation exists and the host does not
 * forbid it, both calls are delegated to it and the local map is not touched. Otherwise
 * addShakeListener creates a detector through the factory, starts it on a lazily fetched
 * SensorManager and stores it only if start succeeded. removeShakeListener then stops that
 * detector and drops it from the map.
 */
package com.bytedance.ug.sdk.luckydog.base.shake;

import android.content.Context;
import android.hardware.SensorManager;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.base.adapter.ILuckyDogAdapterApi;
import com.bytedance.ug.sdk.luckydog.base.manager.DependManager;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LuckyDogShakeManager {

    private static final String TAG = "LuckyDogShakeManager";

    /**
     * map 将每个监听者缓存起来
     */
    private Map<String,LuckyDogShakeDetector> mDetectorMap = new ConcurrentHashMap<>();
    private SensorManager mSensorManager;

    private ILuckyDogAdapterApi mAdapterApi;

    private LuckyDogShakeManager() {
        // Read once at construction; whether it is used is decided on each call from the host's
        // forbid flag.
        mAdapterApi = DependManager.getLuckyDogAdapterImpl();
    }

    public static LuckyDogShakeManager getInstance(){
        return Singleton.INSTANCE;
    }


    /**
     * Returns false for a null listener, an empty name, or a missing server shake model or an
     * enable switch of 0. These checks come before the adapter branch, so they apply to both
     * paths.
     */
    public synchronized boolean addShakeListener(String businessName, int type, IShakeListener listener){
        LuckyDogLogger.i(TAG, "addShakeListener() on call; businessName = " + businessName + ", type = " + type);

        //参数检查
        if(listener == null ||  TextUtils.isEmpty(businessName)){
            LuckyDogLogger.i(TAG, "addShakeListener() listener is null or businessName is null,return false;");
            return false;
        }
        else if (LuckyDogServerStorage.getShakeModel() == null || LuckyDogServerStorage.getShakeModel().getShakeEnable() == 0) {
            //总开关没开
            LuckyDogLogger.i(TAG, "addShakeListener() 摇一摇总开关没开 ,return false;");
            return false;
        }
        else if (mAdapterApi != null && !LuckyDogSDKConfigManager.getInstance().isForbidShakeAdapter()) {
            //如果有，走抖极协议添加
            LuckyDogLogger.i(TAG, "addShakeListener() 走抖极协议进行添加；返回");
            return mAdapterApi.addShakeListener(businessName, type, listener);
        }

        //防重
        if (mDetectorMap.containsKey(businessName)) {
            // An existing detector under the same name is stopped and removed first, so a repeated
            // add replaces it instead of leaving two sensor registrations.
            LuckyDogLogger.i(TAG, "addShakeListener() 已经包含这个businessId，先进行移除");
            removeShakeListener(businessName);
        }

        //创造一个实例
        LuckyDogShakeDetector luckyDogShakeDetector = LuckyDogShakeDetectorFactory.INSTANCE.createShakeDetector(businessName, type, listener);
        //向system service申请sensorManager
        if (mSensorManager == null) {
            // Fetched once from the application context and shared by every detector.
            mSensorManager = (SensorManager) LuckyDogSDKConfigManager.getInstance().getApplication().getSystemService(Context.SENSOR_SERVICE);
        }
        //注册感应器监听
        boolean isSuccess = luckyDogShakeDetector.start(mSensorManager);
        if (isSuccess) {
            mDetectorMap.put(businessName, luckyDogShakeDetector);
        }

        LuckyDogLogger.i(TAG, "addShakeListener() return  isSuccess = " + isSuccess);

        return isSuccess;
    }

    /**
     * Empty names are ignored, and an unknown name is a no-op.
     */
    public synchronized void removeShakeListener(String businessName){
        //参数检查
        if (TextUtils.isEmpty(businessName)) {
            return ;
        }

        if (mAdapterApi != null && !LuckyDogSDKConfigManager.getInstance().isForbidShakeAdapter()) {
            //走抖极协议移除监听
            LuckyDogLogger.i(TAG, "removeShakeListener 抖极协议移除监听");
            mAdapterApi.removeShakeListener(businessName);
            return ;
        }

        if (mDetectorMap.containsKey(businessName)) {
            //关闭感应器监听
            LuckyDogShakeDetector detector = mDetectorMap.get(businessName);
            if (detector != null) {
                detector.stop();
                mDetectorMap.remove(businessName);
            }
        }
    }


    private static final class Singleton {
        private static final LuckyDogShakeManager INSTANCE = new LuckyDogShakeManager();
    }
}
