package com.bytedance.ug.sdk.luckydog.api.manager;

import android.app.Application;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.callback.IDogTokenListener;
import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogTabStatusObserver;

/**
 * Holds the SDK implementation, the application and debug flag the host passed to init, and the
 * calls the implementation parks until its init has finished.
 */
public class LuckyDogSDKApiManager {

    /**
     * Loaded by name through newInstance, so the class must keep this exact name and a public
     * no-argument constructor.
     */
    private static final String SDK_IMPL_CLASS = "com.bytedance.ug.sdk.luckydog.base.keep.LuckyDogSDKImpl";

    /**
     * Not volatile; both this field and the flag below are only read and written inside the
     * synchronized getter.
     */
    private ILuckyDogSDKApi mLuckyDogSDKImpl;
    private boolean mInitLuckyDogSDKImpl;

    private volatile Application mApplication;
    private volatile boolean mIsDebug;

    /**
     * The pending fields hold calls made before the implementation finished init, so that it can
     * replay them afterwards.
     */
    private volatile String mPendingSchema;
    private volatile boolean mPendingStartTimer;
    /**
     * Shared by the pending start and the pending duration.
     */
    private volatile String mPendingTimeScene;
    /**
     * 0 means no pending duration.
     */
    private volatile int mPendingTimerDuration;
    private volatile boolean mPendingPrivacyOk;
    private volatile ILuckyDogTabStatusObserver mPendingTabObserver;
    private volatile IDogTokenListener mPendingTokenListener;
    private volatile boolean mPendingLowUpdate;

    private LuckyDogSDKApiManager() {
    }

    public static LuckyDogSDKApiManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Holder class: the instance is created on first getInstance, and class initialisation makes
     * that thread-safe.
     */
    private static final class Singleton {
        private static final LuckyDogSDKApiManager INSTANCE = new LuckyDogSDKApiManager();
    }

    /**
     * The implementation is loaded on first use. The load is tried once; if it fails, this and
     * every later call return null.
     */
    public synchronized ILuckyDogSDKApi getLuckyDogSDKImpl() {
        if (mLuckyDogSDKImpl != null) {
            return mLuckyDogSDKImpl;
        }
        if (mInitLuckyDogSDKImpl) {
            return null;
        }
        // Set before the attempt, so a missing class or a failed cast makes every later call
        // return null without retrying.
        mInitLuckyDogSDKImpl = true;
        try {
            mLuckyDogSDKImpl = (ILuckyDogSDKApi) Class.forName(SDK_IMPL_CLASS).newInstance();
        } catch (Throwable throwable) {
            // Catching Throwable also covers errors such as NoClassDefFoundError or a failing
            // static initialiser.
            throwable.printStackTrace();
        }
        return mLuckyDogSDKImpl;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public void setDebug(boolean debug) {
        mIsDebug = debug;
    }

    public String getPendingSchema() {
        return mPendingSchema;
    }

    public void setPendingSchema(String schema) {
        mPendingSchema = schema;
    }

    /**
     * A pending start records its scene. Clearing the flag keeps the scene, which a pending
     * duration may still need.
     */
    public void setPendingStartTimer(boolean pending, String sceneId) {
        mPendingStartTimer = pending;
        if (pending) {
            mPendingTimeScene = sceneId;
        }
    }

    public boolean isPendingStartTimer() {
        return mPendingStartTimer;
    }

    public String getPendingTimeScene() {
        return mPendingTimeScene;
    }

    /**
     * Always overwrites the shared scene, even when a pending start recorded a different one.
     */
    public void setPendingTimerDuration(String sceneId, int durationSec) {
        mPendingTimeScene = sceneId;
        mPendingTimerDuration = durationSec;
    }

    public int getPendingTimerDuration() {
        return mPendingTimerDuration;
    }

    public void setPendingPrivacyOk(boolean pending) {
        mPendingPrivacyOk = pending;
    }

    public boolean isPendingPrivacyOk() {
        return mPendingPrivacyOk;
    }

    public void setPendingTabObserver(ILuckyDogTabStatusObserver observer) {
        mPendingTabObserver = observer;
    }

    public ILuckyDogTabStatusObserver getPendingTabObserver() {
        return mPendingTabObserver;
    }

    public IDogTokenListener getPendingTokenListener() {
        return mPendingTokenListener;
    }

    public void setPendingLowUpdate(boolean pending) {
        mPendingLowUpdate = pending;
    }

    public boolean isPendingLowUpdate() {
        return mPendingLowUpdate;
    }
}
