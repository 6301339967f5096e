/*
 * Declares one Retrofit POST call that fetches activity settings. The params map is sent as the
 * JSON body, support64bit as a query parameter, and the header list with the request. The response
 * is a BaseResp wrapping a JsonObject.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.ug.sdk.luckydog.base.network.BaseResp;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public interface LuckyDogSettingApi {
    @Headers({"Content-type:application/json;charset=UTF-8"})
    @POST("/luckycat/activity/settings/get_settings/")
    Call<BaseResp<JsonObject>> getSettings(@Body Map<String, Object> params, @Query("support64bit") int support64bit, @HeaderList List<Header> list);
}
