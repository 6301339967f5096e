package com.bytedance.ug.sdk.luckydog.tokenunion.network;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

/**
 * Form POST to a full url, used by NetworkUtil.executePostAddTag; the response comes back as
 * String.
 */
public interface CommonApi {

    /**
     * Unlike the base form post, this one also sends extra headers. The field map is
     * form-url-encoded.
     */
    @FormUrlEncoded
    @POST
    Call<String> getDataForPost(@Url String url, @FieldMap Map<String, String> params,
                                @HeaderList List<Header> headers);
}
