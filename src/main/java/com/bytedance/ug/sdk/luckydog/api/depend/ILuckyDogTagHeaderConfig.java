/*
 * Lets the SDK ask the host for a tag header string pair, chosen by the async and isNeedCommon
 * flags.
 */
package com.bytedance.ug.sdk.luckydog.api.depend;

import android.util.Pair;

/**
 * Host request tag header.
 */
public interface ILuckyDogTagHeaderConfig {
    Pair<String, String> getRequestTagHeader(boolean isAsync);

    Pair<String, String> getRequestTagHeader(boolean isNeedCommon, boolean isAsync);
}
