/*
 * Adds common parameters to the URL of each request that passes the filter, then inspects the
 * response on its way back. Null or unfiltered requests go through unchanged. If the response is
 * successful and its body is a byte array, the body is read as a string and parsed as JSON. Any
 * act_common object found in it is passed to TokenUnionHelper, and the original response is always
 * returned to the caller.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.network;

import android.text.TextUtils;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

import org.json.JSONObject;

/**
 * Token拦截器
 */

public class TokenUnionInterceptor implements Interceptor {

    /**
     * Rewrites the URL of filtered requests, then copies any act_common object in a successful
     * byte-array body into TokenUnionHelper.
     */
    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        Request request = chain.request();
        if (request == null) {
            // A null request is passed on untouched, so the filter check below never sees null.
            return chain.proceed(request);
        }

        if (!NetworkUtil.checkNeedIntercept(request)) {
            //不需要处理的请求直接放行
            return chain.proceed(request);
        }

        String url = null;
        //转换请求url
        String oldUrl = request.getUrl();
        url = NetworkManager.appendCommonParams(oldUrl);

        // The request is rebuilt with the rewritten URL so that the chain sends it instead of the
        // old one.
        request = request.newBuilder().url(url).build();

        SsResponse ssResponse = chain.proceed(request);

        //获取body
        String resultStr = "";
        if (ssResponse != null && ssResponse.raw() != null && ssResponse.isSuccessful()) {
            try {
                TypedInput body = ssResponse.raw().getBody();
                if (body instanceof TypedByteArray) {
                    TypedByteArray typedByteArray = (TypedByteArray) body;
                    if (typedByteArray != null) {
                        // The bytes are decoded with the platform default charset.
                        resultStr = new String(typedByteArray.getBytes());
                    }
                } else if (body != null) {
                    TokenUnionLogger.i("TokenUnionInterceptor", "intercept() 不是TypedByteArray类型，没发解析 name = " + body.getClass().getName() + " url = " + url);
                }
            } catch (Throwable e) {
                // Throwable is caught here so a failed body read is only logged and the response
                // is still returned.
                TokenUnionLogger.i("TokenUnionInterceptor", "intercept() body转化成string异常了: body类型为：" + ssResponse.body().getClass().getName() + " url = " + url + e.getLocalizedMessage());
            }
        }

        handleActCommon(resultStr);

        return ssResponse;
    }


    /**
     * 处理act_common字段
     */
    private synchronized void handleActCommon(String resultStr) {
        if (TextUtils.isEmpty(resultStr)) {
            return;
        }

        JSONObject actCommonJsonObject = null;
        try {
            JSONObject jsonObject = new JSONObject(resultStr);
            // A body that is not JSON is logged and skipped. A missing act_common key, or one that
            // is not an object, gives null.
            actCommonJsonObject = jsonObject.optJSONObject("act_common");
        } catch (Exception e) {
            TokenUnionLogger.e("TokenUnionInterceptor", e.getLocalizedMessage());
        }

        if (actCommonJsonObject == null) {
            return;
        }

        TokenUnionHelper.getInstance().updateActCommonData(actCommonJsonObject);
    }

}
