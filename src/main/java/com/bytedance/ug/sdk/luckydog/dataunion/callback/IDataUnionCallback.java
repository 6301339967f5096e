package com.bytedance.ug.sdk.luckydog.dataunion.callback;

/**
 * @description 获取数据联盟 value 时回调结果
 */
public interface IDataUnionCallback {
    /**
     * Key and value arrive together, so one callback instance can tell keys apart.
     */
    void onDataUnion(String key, String unionValue);
}
