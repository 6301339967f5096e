package com.bytedance.ug.sdk.luckydog.dataunion.callback;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 数据联盟的依赖，由外部实现，配置在 com.bytedance.ug.sdk.luckydog.dataunion.model.DataUnionConfig 中
 */
public interface IDataUnionDepend {
    /**
     * 获取剪切板内容
     *
     * @return List<String>
     */
    List<String> getClipBoardText();

    /**
     * 将数据写入剪切板
     *
     * @param description 描述
     * @param data        数据
     * @param isAppend    是否追加内容
     * @return boolean 成功 true
     */
    boolean setClipBoardText(CharSequence description, CharSequence data, boolean isAppend);

    /**
     * 添加 AppLog 事件
     *
     * @param eventName  事件名
     * @param jsonObject JSON 数据
     */
    void onAppLogEvent(String eventName, JSONObject jsonObject);

    /**
     * 执行任务
     *
     * @param command Runnable
     */
    void execute(Runnable command);

    /**
     * 添加 ALog 事件
     *
     * @param level   等级
     * @param tag     标签
     * @param message 消息
     */
    void onALogEvent(int level, String tag, String message);
}
