/*
 * Holds three flags, all false unless set. The constructor is private, so code outside the class
 * gets an instance only through Builder, whose setters write straight into the one object that
 * build returns.
 */
package com.bytedance.ug.sdk.luckydog.api.model;

/**
 * Features the host switches off. Everything is allowed by default.
 */
public class AppExtraConfig {

    private boolean mIsForbidGlobalShake;
    private boolean mIsForbidShakeAdapter;
    private boolean mIsForbidTabView;

    /**
     * Private, so only Builder creates instances.
     */
    private AppExtraConfig() {
    }

    public boolean isForbidGlobalShake() {
        return mIsForbidGlobalShake;
    }

    public boolean isForbidShakeAdapter() {
        return mIsForbidShakeAdapter;
    }

    public boolean isForbidTabView() {
        return mIsForbidTabView;
    }

    public static class Builder {
        /**
         * The single instance that every setter writes and build returns.
         */
        private final AppExtraConfig config;

        public Builder() {
            config = new AppExtraConfig();
        }

        public Builder setForbidGlobalShake(boolean forbid) {
            config.mIsForbidGlobalShake = forbid;
            return this;
        }

        public Builder setForbidShakeAdapter(boolean forbid) {
            config.mIsForbidShakeAdapter = forbid;
            return this;
        }

        public Builder setForbidTabView(boolean forbid) {
            config.mIsForbidTabView = forbid;
            return this;
        }

        /**
         * No copy is made: repeated calls return the same object, and setters called after build
         * still change it.
         */
        public AppExtraConfig build() {
            return config;
        }
    }
}
