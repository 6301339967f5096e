/*
 * Debug hook contract: an init with a Context, plus two checks taking a request name, URL and
 * extra parameters.
 */
package com.bytedance.ug.sdk.luckydog.debug.api;

import android.content.Context;

public interface ILuckyDogSDKDebugApi {
    void init(Context context);

    void checkUrlParams(String requestName, String url, String otherRequestParams);

    void checkSchemaParams(String requestName, String url, String otherRequestParams);
}
