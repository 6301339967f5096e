/*
 * Callback pair reporting whether setting the activity hash succeeded or failed.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.api;

public interface IActHashCallback {
    /**
     * 设置成功，可以外部取hash值了
     */
    void onSuccess();

    /**
     * 设置出了问题，失败了
     */
    void onFailed();
}
