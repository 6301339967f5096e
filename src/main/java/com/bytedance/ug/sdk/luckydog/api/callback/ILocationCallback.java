package com.bytedance.ug.sdk.luckydog.api.callback;

/**
 * Outcome of the host's shake upload.
 */
public interface ILocationCallback {
    void onSuccess();

    /**
     * code is a String here, unlike the int code in ILoginCallback.onFail.
     */
    void onFail(String code, String message);
}
