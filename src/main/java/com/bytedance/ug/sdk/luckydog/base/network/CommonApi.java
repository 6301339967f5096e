/*
 * Declares Retrofit-style calls against a full url given per call, each answered as a Call<String>
 * that the caller still has to execute or enqueue. The GET takes a header list and a
 * common-parameter flag. The three POST overloads send a typed body, a url-encoded field map, or a
 * typed body plus headers.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

/**
 * Generic requests to a full url, used by NetworkWrapper; responses come back as String.
 */
public interface CommonApi {

    @GET
    Call<String> getDataForGet(@Url String url, @HeaderList List<Header> headers,
                               @AddCommonParam boolean addCommonParams);

    @POST
    Call<String> getDataForPost(@Url String url, @Body TypedOutput body);

    /**
     * This is the only form-encoded overload, so its map becomes url-encoded body fields.
     */
    @FormUrlEncoded
    @POST
    Call<String> getDataForPost(@Url String url, @FieldMap Map<String, String> fields);

    @POST
    Call<String> getDataForPost(@Url String url, @Body TypedOutput body, @HeaderList List<Header> headers);
}
