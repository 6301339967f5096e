package com.bytedance.ug.sdk.luckydog.tokenunion.api;

import org.json.JSONObject;

/**
 * Callbacks for token initialization and parameter updates; onCommonPramsFirstSuccess fires before
 * the first onUpdateCommonPrams.
 */
public interface ITokenInitListener {

    /**
     * 所有初始化逻辑执行完成
     * 从复制中取得结果
     * 从settings相关结果取得结果
     *
     * @param firstTime 是否是从复制中取得的新token
     */
    void onTokenSuccess(boolean firstTime);

    /**
     * 更新参数会给外部返回一次
     * 包括初始化、各种onSetting回调、复制板不同步操作、更新感知等
     */
    void onUpdateCommonPrams();


    /**
     * 首次获取到参数的设置返回，比onupdate前返回，用于加速用
     */
    void onCommonPramsFirstSuccess();

    /**
     *
     * 在收到setting回调之后的status回调
     * 告知外层setting请求情况，应用端远程配置失败等问题上报
     *
     * @param success  是否远程配置成功
     * @param settings 返回的配置
     */
    void onSettingsStatusCallback(boolean success, JSONObject settings);
}
