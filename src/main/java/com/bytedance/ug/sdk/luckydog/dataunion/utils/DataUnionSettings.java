/*
 * Keeps union data in one private SharedPreferences file behind a lazily created singleton. The
 * file holds a token detail string, the serialized list of keys already cleaned, and union values
 * stored under their own key names. Union keys therefore share a namespace with the two fixed
 * keys.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据联盟SP类
 */
public class DataUnionSettings {

    private static final String KEY_TOKEN_DETAIL = "token_detail";
    private SharedPreferences mSp;

    private static volatile DataUnionSettings INSTANCE;

    private static final String TAG = "DataUnionSettings";
    private static final String KEY_DELETE_INVALID_KEY_LIST = "delete_invalid_key_list";

    /**
     * Only the Context passed on the first call is used to open the preferences file. volatile
     * makes the constructed instance visible to other threads.
     */
    public static DataUnionSettings getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (DataUnionSettings.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DataUnionSettings(context);
                }
            }
        }
        return INSTANCE;
    }

    private DataUnionSettings(Context context) {
        mSp = context.getSharedPreferences("sp_luckydog_union", Context.MODE_PRIVATE);
    }

    /**
     * 设置token详情
     *
     * @param tokenDetail token详情
     */
    public void setTokenDetail(String tokenDetail) {
        // apply() updates the in-memory map at once and writes to disk in the background.
        mSp.edit().putString(KEY_TOKEN_DETAIL, tokenDetail).apply();
    }

    /**
     * 获取token详情
     *
     * @return token详情
     */
    public String getTokenDetail() {
        return mSp.getString(KEY_TOKEN_DETAIL, null);
    }

    /**
     * 存储清理过的key列表
     *
     * @param keyList key列表
     */
    public void setDeleteKeyList(String keyList) {
        mSp.edit().putString(KEY_DELETE_INVALID_KEY_LIST, keyList)
                .apply();
    }

    /**
     * 获取清除过的key列表
     *
     * @return key列表
     */
    public String getDeleteKeyList() {
        return mSp.getString(KEY_DELETE_INVALID_KEY_LIST, null);
    }

    /**
     * 获取联盟的Value
     *
     * @param key key
     * @return value
     */
    public String getUnionValue(String key) {
        // Returns null for a key that was never written. A key cleared by TokenTools returns ""
        // instead.
        return mSp.getString(key, null);
    }

    /**
     * 缓存联盟的Value
     *
     * @param key         key名称
     * @param unionValue  联盟的value
     */
    public void setUnionValue(String key, String unionValue) {
        mSp.edit().putString(key, unionValue).apply();
    }

}
