/*
 * Holds the host's depends and debug flags for the SDK, built through the nested Builder because
 * the constructor is private. The Builder fills a single instance in place and build returns that
 * same instance. Every build on one Builder therefore yields the same object, and setters called
 * afterwards still change it. LuckyDogSDK itself reads only isDebug, treating a null config as not
 * debug.
 */
package com.bytedance.ug.sdk.luckydog.api.config;

import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAccountConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAdapterCatConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogAppConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogClipboardConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogDialogConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogEventConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogNetworkConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogShakeConfig;
import com.bytedance.ug.sdk.luckydog.api.depend.ILuckyDogTagHeaderConfig;

/**
 * Host configuration filled by Builder. Every depend is optional and defaults to null; the flags
 * default to false.
 */
public class LuckyDogConfig {

    /**
     * Each depend field stays null unless its setter is called; HostDepends.buildConfig, for one,
     * leaves this and the account depend unset.
     */
    private ILuckyDogTagHeaderConfig mTagHeaderConfig;
    private ILuckyDogAccountConfig mAccountConfig;
    private ILuckyDogAppConfig mAppConfig;
    private ILuckyDogClipboardConfig mClipboardConfig;
    private ILuckyDogDialogConfig mDialogConfig;
    private ILuckyDogEventConfig mEventConfig;
    private ILuckyDogNetworkConfig mNetworkConfig;
    private ILuckyDogShakeConfig mShakeConfig;
    private ILuckyDogAdapterCatConfig mAdapterCatConfig;

    /**
     * The three flags default to false.
     */
    private boolean mIsDebug;
    private boolean mIsBoe;
    private boolean mIsShowDebugTool;

    /**
     * Private so that a config can only come from Builder.
     */
    private LuckyDogConfig() {
    }

    public ILuckyDogTagHeaderConfig getTagHeaderConfig() {
        return mTagHeaderConfig;
    }

    public ILuckyDogAccountConfig getAccountConfig() {
        return mAccountConfig;
    }

    public ILuckyDogAppConfig getAppConfig() {
        return mAppConfig;
    }

    public ILuckyDogClipboardConfig getClipboardConfig() {
        return mClipboardConfig;
    }

    public ILuckyDogDialogConfig getDialogConfig() {
        return mDialogConfig;
    }

    public ILuckyDogEventConfig getEventConfig() {
        return mEventConfig;
    }

    public ILuckyDogNetworkConfig getNetworkConfig() {
        return mNetworkConfig;
    }

    public ILuckyDogShakeConfig getShakeConfig() {
        return mShakeConfig;
    }

    public ILuckyDogAdapterCatConfig getAdapterCatConfig() {
        return mAdapterCatConfig;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isBoe() {
        return mIsBoe;
    }

    public boolean isShowDebugTool() {
        return mIsShowDebugTool;
    }

    /**
     * Prints each depend through its own toString, or null when it is unset.
     */
    @Override
    public String toString() {
        return "LuckyDogConfig{" +
                "isDebug=" + mIsDebug +
                ", isBoe=" + mIsBoe +
                ", isShowDebugTool=" + mIsShowDebugTool +
                ", tagHeaderConfig=" + mTagHeaderConfig +
                ", accountConfig=" + mAccountConfig +
                ", appConfig=" + mAppConfig +
                ", clipboardConfig=" + mClipboardConfig +
                ", dialogConfig=" + mDialogConfig +
                ", eventConfig=" + mEventConfig +
                ", networkConfig=" + mNetworkConfig +
                ", shakeConfig=" + mShakeConfig +
                ", adapterCatConfig=" + mAdapterCatConfig +
                '}';
    }

    public static class Builder {
        /**
         * The one instance that all setters write into.
         */
        private final LuckyDogConfig config;

        public Builder() {
            config = new LuckyDogConfig();
        }

        /**
         * Each setter overwrites the previous value, null included, and returns this for chaining.
         */
        public Builder setTagHeaderConfig(ILuckyDogTagHeaderConfig tagHeaderConfig) {
            config.mTagHeaderConfig = tagHeaderConfig;
            return this;
        }

        public Builder setAccountConfig(ILuckyDogAccountConfig accountConfig) {
            config.mAccountConfig = accountConfig;
            return this;
        }

        public Builder setAppConfig(ILuckyDogAppConfig appConfig) {
            config.mAppConfig = appConfig;
            return this;
        }

        public Builder setClipboardConfig(ILuckyDogClipboardConfig clipboardConfig) {
            config.mClipboardConfig = clipboardConfig;
            return this;
        }

        public Builder setDialogConfig(ILuckyDogDialogConfig dialogConfig) {
            config.mDialogConfig = dialogConfig;
            return this;
        }

        public Builder setEventConfig(ILuckyDogEventConfig eventConfig) {
            config.mEventConfig = eventConfig;
            return this;
        }

        public Builder setNetworkConfig(ILuckyDogNetworkConfig networkConfig) {
            config.mNetworkConfig = networkConfig;
            return this;
        }

        public Builder setShakeConfig(ILuckyDogShakeConfig shakeConfig) {
            config.mShakeConfig = shakeConfig;
            return this;
        }

        public Builder setAdapterCatConfig(ILuckyDogAdapterCatConfig adapterCatConfig) {
            config.mAdapterCatConfig = adapterCatConfig;
            return this;
        }

        /**
         * Read back through isDebug; LuckyDogSDK passes it to LuckyDogSDKApiManager.setDebug
         * before init.
         */
        public Builder setDebug(boolean isDebug) {
            config.mIsDebug = isDebug;
            return this;
        }

        public Builder setBoe(boolean isBoe) {
            config.mIsBoe = isBoe;
            return this;
        }

        public Builder setShowDebugTool(boolean isShowDebugTool) {
            config.mIsShowDebugTool = isShowDebugTool;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so each independent config needs a fresh
         * Builder.
         */
        public LuckyDogConfig build() {
            return config;
        }
    }
}
