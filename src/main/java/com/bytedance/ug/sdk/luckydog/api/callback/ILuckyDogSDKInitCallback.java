package com.bytedance.ug.sdk.luckydog.api.callback;

import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;

/**
 * Init progress. onInitFinish is sent only after a successful init.
 */
public interface ILuckyDogSDKInitCallback {
    void onInitStart(LuckyDogConfig config);

    /**
     * Not sent when init fails, so a host should not wait on it alone.
     */
    void onInitFinish(LuckyDogConfig config);
}
