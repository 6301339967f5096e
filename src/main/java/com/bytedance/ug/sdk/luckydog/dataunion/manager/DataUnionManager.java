/*
 * Acts as the public entry point: init() stores the Context and hands the config to
 * DataUnionConfigManager, and every other call is ignored or returns null until that succeeds.
 * Reads and writes of union values go to DataUnionHelper, and local lookups and token details go
 * to DataUnionSettings. Clipboard writes are allowed only when the UNION_CLIPBOARD strategy is
 * configured.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.dataunion.DataUnionHelper;
import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionConfig;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionStrategy;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionLogger;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.DataUnionSettings;
import com.bytedance.ug.sdk.luckydog.dataunion.utils.TokenTools;

/**
 * @description 数据联盟的管理器
 */
public class DataUnionManager {

    private static final String TAG = "DataUnionManager";

    /**
     * Volatile so a flag set by init() on one thread is seen by calls on others.
     */
    private volatile boolean mInit;
    private Context mContext;

    private DataUnionManager() {
    }

    private static class Singleton {
        private static final DataUnionManager INSTANCE = new DataUnionManager();
    }

    public static DataUnionManager getInstance() {
        return Singleton.INSTANCE;
    }

    public void init(Context context, DataUnionConfig config) {
        DataUnionLogger.i(TAG, "init() on call; mInit = " + mInit);
        if (mInit) {
            return;
        }
        mContext = context;
        // With a null config the Context is still stored but mInit stays false, so init() can be
        // called again.
        if (config != null) {
            DataUnionConfigManager.getInstance().init(config);
            mInit = true;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void updateConfig(DataUnionConfig config) {
        if (!mInit) {
            return;
        }
        // Unlike init(), this replaces settings on every call; a null config is ignored by
        // DataUnionConfigManager.
        DataUnionConfigManager.getInstance().init(config);
    }

    public void getUnionValue(String key, IDataUnionCallback callback) {
        DataUnionLogger.i(TAG, "getUnionValue() on call; key = " + key + "; mInit = " + mInit);
        if (!mInit) {
            return;
        }
        DataUnionHelper.getInstance().getUnionValue(key, callback);
    }

    public void setUnionValue(String key, String value) {
        DataUnionLogger.i(TAG, "setUnionValue() on call; key = " + key + "; value = " + value + "; mInit = " + mInit);
        // An empty key is dropped here, before reaching DataUnionHelper.
        if (!mInit || TextUtils.isEmpty(key)) {
            return;
        }
        DataUnionHelper.getInstance().setUnionValue(key, value);
    }

    public String getUnionValueByLocal(String key) {
        DataUnionLogger.i(TAG, "getUnionValueByLocal() on call; mInit = " + mInit);
        return mInit ? DataUnionSettings.getInstance(mContext).getUnionValue(key) : null;
    }

    public void setTokenToClipboard(String clipboardToken) {
        DataUnionLogger.i(TAG, "setTokenToClipboard() on call; mInit = " + mInit);
        if (mInit && DataUnionConfigManager.getInstance().getStrategy().contains(DataUnionStrategy.UNION_CLIPBOARD)) {
            DataUnionHelper.getInstance().setTokenToClipboard(clipboardToken);
        }
    }

    public void cleanToken(String tokenKey) {
        DataUnionLogger.i(TAG, "cleanToken() on call; mInit = " + mInit);
        if (mInit) {
            TokenTools.cleanValue(tokenKey);
            // Clears the stored detail text along with the value for the given key.
            DataUnionSettings.getInstance(mContext).setTokenDetail("");
        }
    }

    public String getTokenDetail() {
        DataUnionLogger.i(TAG, "getTokenDetail() on call; mInit = " + mInit);
        // Combines the stored detail with the deleted-key list, e.g. "abc; deletedTokenKeyStr : "
        // followed by that list's string form.
        return mInit ? DataUnionSettings.getInstance(mContext).getTokenDetail() + "; deletedTokenKeyStr : "
                + DataUnionSettings.getInstance(mContext).getDeleteKeyList() : null;
    }

}
