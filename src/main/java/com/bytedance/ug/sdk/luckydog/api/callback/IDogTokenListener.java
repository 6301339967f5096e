/*
 * Callbacks a host adds through ILuckyDogSDKApi.addTokenInitListener to hear token, common-param
 * and settings outcomes.
 */
package com.bytedance.ug.sdk.luckydog.api.callback;

import org.json.JSONObject;

/**
 * Token events forwarded to the host.
 */
public interface IDogTokenListener {
    void onTokenSuccess(boolean isFirst);

    void onCommonPramsFirstSuccess();

    void onUpdateCommonPrams();

    void onSettingsStatusCallback(boolean isEnable, JSONObject settings);
}
