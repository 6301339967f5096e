package com.bytedance.ug.sdk.luckydog.api.callback;

/**
 * Outcome of a login the SDK asked the host for.
 */
public interface ILoginCallback {
    void onSuccess();

    /**
     * code is an int here, unlike the String code in ILocationCallback.onFail.
     */
    void onFail(int code, String msg);
}
