package com.bytedance.ug.sdk.luckydog.api.depend;

import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback;

import java.util.Set;

/**
 * Host shake upload, scan task and global shake block list.
 */
public interface ILuckyDogShakeConfig {
    /**
     * The upload result arrives through callback rather than as a return value.
     */
    void startShakeUpload(String url, ILocationCallback callback);

    void startScanTask();

    void stopScanTask();

    Set<String> getGlobalDetectorBlackActivityList();
}
