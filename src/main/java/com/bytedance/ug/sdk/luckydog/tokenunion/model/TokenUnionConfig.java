/*
 * Settings for the token SDK: debug and Boe flags, the token and tag-header dependency
 * implementations, and the old activity common parameters. The outer class has only getters, so
 * values are written only by the nested Builder, which sets the fields directly.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.model;

import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITagHeaderDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenUnionDepend;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;

public class TokenUnionConfig {

    private static final String TAG = "DataUnionConfig";

    private boolean mIsDebug;

    private boolean mIsBoe;

    /**
     * Token 依赖API
     */
    private ITokenUnionDepend mTokenDepend;

    private ITagHeaderDepend mTagHeaderDepend;

    private TokenUnionConfigManager.OldCommonParams mOldActCommonParams;


    public ITokenUnionDepend getTokenDepend() {
        return mTokenDepend;
    }

    public ITagHeaderDepend getTagHeaderDepend() {
        return mTagHeaderDepend;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isBoe() {
        return mIsBoe;
    }

    public TokenUnionConfigManager.OldCommonParams getOldActCommonParams() {
        return mOldActCommonParams;
    }


    public static class Builder {
        /**
         * The Builder writes straight into this one instance, and build() returns it without
         * copying. A setter called on the same Builder after build() therefore changes the config
         * already handed out.
         */
        private TokenUnionConfig config;

        public Builder() {
            config = new TokenUnionConfig();
        }

        public Builder setTokenDepend(ITokenUnionDepend action) {
            config.mTokenDepend = action;
            return this;
        }

        public Builder setTagHeaderDepend(ITagHeaderDepend depend) {
            config.mTagHeaderDepend = depend;
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            config.mIsDebug = isDebug;
            return this;
        }

        public Builder setBoe(boolean isBoe) {
            config.mIsBoe = isBoe;
            return this;
        }

        public Builder setOlderActCommonParams(TokenUnionConfigManager.OldCommonParams oldCommon) {
            config.mOldActCommonParams = oldCommon;
            return this;
        }

        /**
         * Nothing is validated: any dependency that was not set stays null, and any flag that was
         * not set stays false.
         */
        public TokenUnionConfig build() {
            return config;
        }
    }

}
