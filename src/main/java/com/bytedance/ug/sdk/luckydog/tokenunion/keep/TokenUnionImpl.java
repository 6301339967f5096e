/*
 * Network interceptor that runs after the SDK is initialized, and only for requests that
 * NetworkUtil selects. It adds common parameters to the URL, sends the request, and reads the body
 * of a successful byte-array response as text. Any "act_common" object in that text goes to
 * TokenUnionHelper.updateActCommonData, and the response is returned unchanged. Each early exit
 * sends the original request through unchanged.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.keep;

import android.text.TextUtils;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenUnionSDKApi;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.NetworkUtil;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

import org.json.JSONObject;

public class TokenUnionImpl implements ITokenUnionSDKApi {

    private static final String TAG = "TokenUnionImpl";

    @Override
    public SsResponse intercept(Interceptor.Chain chain) throws Exception {

        Request oldRequest = chain.request();

        if (oldRequest == null) {
            return chain.proceed(oldRequest);
        }

        // 判断是否初始化了
        if (!TokenUnionConfigManager.getInstance().isInit()) {
            return chain.proceed(oldRequest);
        }


        if (!NetworkUtil.checkNeedIntercept(oldRequest)) { // 不需要被拦截处理的url
            return chain.proceed(oldRequest);
        }

        // 1、执行拦截逻辑：将需要的参数拼接到url上。准备发起请求

        // 处理url
        String url = NetworkManager.appendCommonParams(oldRequest.getUrl());
        TokenUnionLogger.d(TAG, "intercept() called； 拦截成功；添加公参后url = " + url);

        // Only the URL is replaced; the builder copies the rest of the old request.
        Request newRequest = oldRequest.newBuilder().url(url).build();

        // 2、得到网络响应数据；
        SsResponse response = chain.proceed(newRequest);

        // 3、处理网络响应：得到需要的字段
        String result = "";
        // The body is read only for successful responses whose body is a TypedByteArray. Other
        // body types are logged and leave result as "", and the bytes are decoded with the
        // platform default charset.
        if (response != null && response.raw() != null && response.isSuccessful()) {
            try {
                TypedInput typedInput = response.raw().getBody();

                if (typedInput instanceof TypedByteArray) {
                    TypedByteArray typedByteArray = (TypedByteArray) typedInput;

                    if (typedByteArray != null) {
                        result = new String(typedByteArray.getBytes());
                    }
                } else if (typedInput != null) {
                    TokenUnionLogger.e(TAG, "intercept() " + "不是TypedByteArray类型，没发解析"
                            + " name = " + typedInput.getClass().getName() + " url = " + newRequest.getPath());
                }
            } catch (Throwable throwable) {
                TokenUnionLogger.e(TAG, "intercept() body转化成string异常了: body类型为："
                        + response.body().getClass().getName() + " url = " + newRequest.getPath() + ", e: " + throwable.getLocalizedMessage());
            }
        }

        // Called on every intercepted response; an empty result from a failure or unread body
        // makes it do nothing.
        handleResponse(result);

        // 4、返回得到的response
        return response;
    }


    /**
     * Parses the body as a JSON object and forwards its "act_common" object. Invalid JSON, or a
     * missing or non-object "act_common", leaves actCommon null and nothing is updated.
     */
    private synchronized void handleResponse(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }

        JSONObject actCommon = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            actCommon = jsonObject.optJSONObject("act_common");
        } catch (Exception tr) {
            TokenUnionLogger.i(TAG, tr.getLocalizedMessage());
        }

        if (actCommon == null) {
            return;
        }

        TokenUnionHelper.getInstance().updateActCommonData(actCommon);
    }

}
