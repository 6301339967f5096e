/*
 * Process-wide holder for two flags: the SDK master switch and whether tracking parameters are
 * allowed. init copies both from HostAppConfig, and the getters read them. The flags are
 * AtomicBooleans, so any thread sees the latest value.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理luckydog总开关、埋点开关等
 */
public class AppSdkStatusManager {

    private static final String TAG = "AppSdkStatusManager";

    /**
     * The switch stays off until init runs, and tracking parameters stay allowed.
     */
    private AtomicBoolean mSdkEnable = new AtomicBoolean(false);
    private AtomicBoolean mEnableTrackParams = new AtomicBoolean(true);

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily under the JVM's class-initialisation locking.
     */
    private static class SingleHolder {
        public static final AppSdkStatusManager APP_SDK_STATUS_MANAGER = new AppSdkStatusManager();
    }


    private AppSdkStatusManager() {}

    public static AppSdkStatusManager getInstance() {
        return SingleHolder.APP_SDK_STATUS_MANAGER;
    }

    /**
     * Does nothing once LuckyDogSDK reports that it is initialised, so later calls do not refresh
     * the flags. Reading the switch from HostAppConfig can also persist a deferred value there.
     */
    public void init() {
        if (LuckyDogSDK.isSDKInited()) {
            return;
        }

        setLuckyDogSdkEnable(HostAppConfig.getLuckyDogSdkEnable());
        // HostAppConfig stores a "forbidden" flag, so it is negated: a stored true means tracking
        // parameters are disabled.
        setEnableTrackParams(!HostAppConfig.isForbiddenTrackParams());
    }

    private void setLuckyDogSdkEnable(boolean isEnable) {
        mSdkEnable.set(isEnable);
    }

    public boolean getLuckyDogSdkEnable() {

        return mSdkEnable.get();

    }

    public void setEnableTrackParams(boolean isEnable) {
        mEnableTrackParams.set(isEnable);
    }

    public boolean getEnableTrackParams() {
        return mEnableTrackParams.get();
    }
}
