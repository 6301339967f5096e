package com.bytedance.ug.sdk.luckydog.tokenunion.api;

import com.bytedance.retrofit2.intercept.Interceptor;

/**
 * Token union plug-in: a network interceptor, loaded by name through TokenUnionApi.
 */
public interface ITokenUnionSDKApi extends Interceptor {
}
