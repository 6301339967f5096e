/*
 * Static entry points for the data-union feature, each forwarding to the DataUnionManager
 * singleton, except focus reporting, which goes to DataUnionConfigManager. init supplies the
 * context and configuration that the later value lookups and writes depend on.
 */
package com.bytedance.ug.sdk.luckydog.dataunion;

import android.content.Context;

import com.bytedance.ug.sdk.luckydog.dataunion.callback.IDataUnionCallback;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionManager;
import com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionConfig;

public class DataUnionSDK {

    public static void init(Context context, DataUnionConfig config) {
        DataUnionManager.getInstance().init(context, config);
    }

    public static void getUnionValue(String key, IDataUnionCallback callback) {
        DataUnionManager.getInstance().getUnionValue(key, callback);
    }

    public static void setUnionValue(String key, String value) {
        DataUnionManager.getInstance().setUnionValue(key, value);
    }

    public static void cleanToken(String key) {
        DataUnionManager.getInstance().cleanToken(key);
    }

    /**
     * Returns whatever the manager holds locally, synchronously, without starting the asynchronous
     * lookup that getUnionValue uses.
     */
    public static String getUnionValueLocal(String key) {
        return DataUnionManager.getInstance().getUnionValueByLocal(key);
    }

    public static void setTokenToClipboard(String key) {
        DataUnionManager.getInstance().setTokenToClipboard(key);
    }

    /**
     * Only records focus on the config manager; no value is passed.
     */
    public static void setHasFocus() {
        DataUnionConfigManager.getInstance().setHasFocus();
    }

    public static String getTokenDetail() {
        return DataUnionManager.getInstance().getTokenDetail();
    }
}
