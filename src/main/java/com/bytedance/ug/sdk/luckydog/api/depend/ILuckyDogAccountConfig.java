/*
 * Lets the SDK query the host's user ID and login state, and ask the host to start a login that
 * reports back through a callback.
 */
package com.bytedance.ug.sdk.luckydog.api.depend;

import android.app.Activity;

import com.bytedance.ug.sdk.luckydog.api.callback.ILoginCallback;

/**
 * Host account state and login.
 */
public interface ILuckyDogAccountConfig {
    String getUserId();

    boolean isLogin();

    void login(Activity activity, String reason, String source, ILoginCallback callback);
}
