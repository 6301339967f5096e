/*
 * Keeps the legacy activity token, base and data values so callers get them before the token union
 * finishes initializing. init loads them once, either from the old parameters passed in or from
 * three preference keys. It reads the token from DataUnionSettings under the stored key. Each
 * getter returns an empty string before init. It returns the cached value while TokenUnionManager
 * reports the token as not initialized, and afterwards the live value from TokenUnionManager or
 * TokenUnionHelper. Update methods act only after init, ignore empty or unchanged input, and
 * persist what they change.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.helper;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionSettings;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

/**
 * 用来兼容老的统一外显的所有相关数据
 *
 */
public class TokenUnionCompatibleHelper {
    private static final String TAG = "TokenUnionCompatibleHelper";

    /**
     * Preference keys under which the update methods persist values; init reads them back when no
     * old parameters are given.
     */
    private static final String KEY_COMPAT_ACT_TOKEN_KEY = "compat_act_token_key";
    private static final String KEY_COMPAT_ACT_BASE = "compat_act_base";
    private static final String KEY_COMPAT_ACT_DATA = "compat_act_data";

    private Context mContext;

    /**
     * Set once inside synchronized init; volatile so the unsynchronized getters see the write.
     */
    private volatile boolean mIsInit;

    /**
     * Volatile because the getters read these fields without the lock that the synchronized
     * writers hold.
     */
    private volatile String mActTokenKey = "";
    private volatile String mActToken = "";
    private volatile String mActBase = "";
    private volatile String mActData = "";


    private TokenUnionCompatibleHelper() {
    }


    private static final class Singleton {// 静态内部类
        private static final TokenUnionCompatibleHelper INSTANCE = new TokenUnionCompatibleHelper();
    }

    public static TokenUnionCompatibleHelper getInstance() { // 获得单例对象
        return Singleton.INSTANCE;
    }

    public synchronized void init(Context context, TokenUnionConfigManager.OldCommonParams oldParam) {
        // A second init is ignored, even with different arguments.
        if (mIsInit) {
            return;
        }

        mIsInit = true;

        mContext = context;

        // Old parameters take priority: when given, the preferences are not read, and the values
        // taken from them are not written to preferences here.
        if (oldParam != null) {
            TokenUnionLogger.i(TAG, "init() 兼容数据不为空，设置兼容数据");
            mActTokenKey = oldParam.validKey;
            // Only the token's key is stored, not the token itself, and the token is looked up in
            // DataUnionSettings by that key; with an empty key mActToken stays empty.
            if (!TextUtils.isEmpty(mActTokenKey)) {
                mActToken = DataUnionSettings.getInstance(mContext).getUnionValue(mActTokenKey);
            }
            mActBase = oldParam.actBase;
            mActData = oldParam.actData;
        } else {
            mActTokenKey = TokenUnionSharePrefHelper.getInstance().getPref(KEY_COMPAT_ACT_TOKEN_KEY, "");
            if (!TextUtils.isEmpty(mActTokenKey)) {
                mActToken = DataUnionSettings.getInstance(mContext).getUnionValue(mActTokenKey);
            }
            mActBase = TokenUnionSharePrefHelper.getInstance().getPref(KEY_COMPAT_ACT_BASE, "");
            mActData = TokenUnionSharePrefHelper.getInstance().getPref(KEY_COMPAT_ACT_DATA, "");
        }
        TokenUnionLogger.i(TAG, "init() finish; mActTokenKey = " + mActTokenKey
                + ", mActToken = " + mActToken
                + ", mActBase = " + mActBase
                + ", mActData = " + mActData);
    }

    public String getActToken() {
        if (!mIsInit) {
            return "";
        }

        // Before token initialization the cached legacy token is served; after it, the device
        // token from TokenUnionManager is returned and mActToken is no longer read.
        if (!TokenUnionManager.getInstance().isInitToken()) {
            TokenUnionLogger.i(TAG, "getActToken() 没有初始化，从sp中直接取");
            return mActToken;
        }
        return TokenUnionManager.getInstance().getDeviceToken();
    }

    public String getActBase() {
        if (!mIsInit) {
            return "";
        }

        if (!TokenUnionManager.getInstance().isInitToken()) {
            TokenUnionLogger.i(TAG, "getActBase() 没有初始化，返回sp中的值");
            return mActBase;
        }
        return TokenUnionHelper.getInstance().getActBase();
    }

    public String getActData() {
        if (!mIsInit) {
            return "";
        }

        if (!TokenUnionManager.getInstance().isInitToken()) {
            TokenUnionLogger.i(TAG, "getActData() 没有初始化，返回sp中的值");
            return mActData;
        }

        return TokenUnionHelper.getInstance().getActData();
    }

    public synchronized void updateActTokenKey(String newKey) {
        TokenUnionLogger.i(TAG, "updateActTokenKey() on call; mIsInit = " + mIsInit);
        if (!mIsInit) {
            return;
        }

        // Empty keys and the current key are ignored, so calls with "a" and then "a" again update
        // and re-read DataUnionSettings only once.
        if (!TextUtils.isEmpty(newKey) && !newKey.equals(mActTokenKey)) {
            TokenUnionLogger.i(TAG, "updateActTokenKey() 执行更新； newKey = " + newKey);
            mActTokenKey = newKey;
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_COMPAT_ACT_TOKEN_KEY, mActTokenKey);
            // The token is re-read for the new key but not persisted itself; only the key goes to
            // preferences.
            mActToken = DataUnionSettings.getInstance(mContext).getUnionValue(mActTokenKey);
        }
    }

    public synchronized void updateActBase(String actBase) {
        TokenUnionLogger.i(TAG, "updateActBase() on call; mIsInit = " + mIsInit);
        if (!mIsInit) {
            return;
        }

        // Empty input cannot clear the value; only cleanData resets it.
        if (!TextUtils.isEmpty(actBase) && !actBase.equals(mActBase)) {
            TokenUnionLogger.i(TAG, "updateActBase() 执行更新； actBase = " + actBase);
            mActBase = actBase;
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_COMPAT_ACT_BASE, mActBase);
        }
    }

    public synchronized void updateActData(String actData) {
        TokenUnionLogger.i(TAG, "updateActData() on call; mIsInit = " + mIsInit);
        if (!mIsInit) {
            return;
        }

        if (!TextUtils.isEmpty(actData) && !actData.equals(mActData)) {
            TokenUnionLogger.i(TAG, "updateActData() 执行更新； actData = " + actData);
            mActData = actData;
            TokenUnionSharePrefHelper.getInstance().setPref(KEY_COMPAT_ACT_DATA, mActData);
        }
    }

    /**
     * Clears base and data in memory and in preferences, but leaves the token key and token
     * untouched.
     */
    public synchronized void cleanData() {
        TokenUnionLogger.i(TAG, "cleanData() on call; mIsInit = " + mIsInit);
        if (!mIsInit) {
            return;
        }

        mActBase = "";
        mActData = "";

        TokenUnionSharePrefHelper.getInstance().setPref(KEY_COMPAT_ACT_BASE, mActBase);
        TokenUnionSharePrefHelper.getInstance().setPref(KEY_COMPAT_ACT_DATA, mActData);
    }

}
