package com.bytedance.ug.sdk.luckydog.api.depend;

/**
 * Host common-params scheme for request urls.
 */
public interface ILuckyDogNetworkConfig {
    /**
     * Strings are immutable, so callers must use the returned url, not the one they passed in.
     */
    String addCommonParams(String url, boolean isNeedSig);
}
