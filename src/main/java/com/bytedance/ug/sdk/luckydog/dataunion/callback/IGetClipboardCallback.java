/*
 * Receives clipboard lines read through the configured dependency.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.callback;

import java.util.List;

/**
 * @description 从剪切板中获取内容时的回调结构
 */
public interface IGetClipboardCallback {
    void onCallback(List<String> list);
}
