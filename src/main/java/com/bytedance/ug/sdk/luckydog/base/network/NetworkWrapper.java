/*
 * Sends GET and POST requests through a CommonApi service built by NetUtil, and returns either the
 * body string or the whole SsResponse. Each public call first rewrites the URL with
 * UrlUtils.replaceBoeHost and then builds a Call. POST calls pass that Call to the private
 * execute, which runs it synchronously, hands the body and URL to NetworkManager.handleResponse,
 * logs it and returns the response. The executePostAddTag overloads encode a JSON body to UTF-8
 * bytes, add an optional tag header from TokenUnionConfigManager and go through the header-taking
 * executePost. Every request blocks the calling thread until the response arrives.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.UrlUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NetworkWrapper {
    private static final String TAG = "NetworkWrapper";
    private static final String MIME_TYPE = "application/json; charset=UTF-8";
    private static final String UTF_8 = "utf-8";

    /**
     * A null or empty url returns "" with no network call. Otherwise the GET runs here instead of
     * through execute, so the body is handed to NetworkManager and logged in this method, and a
     * null body is returned as null.
     */
    public static String executeGetRequest(String url, List<Header> headers) throws Exception {
        checkThreadIsMainThread();
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        url = UrlUtils.replaceBoeHost(url);
        CommonApi service = NetUtil.createService(CommonApi.class);
        SsResponse<String> execute = service.getDataForGet(url, headers, true).execute();
        NetworkManager.getInstance().handleResponse(execute.body(), url);
        LuckyDogLogger.i(TAG, "executeGetRequest" + ", response: " + execute.body());
        return execute.body();
    }

    public static String executePostRequest(String url, JSONObject jsonObject) throws Exception {
        checkThreadIsMainThread();
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // A null object is sent as the two-character body "{}".
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        url = UrlUtils.replaceBoeHost(url);
        TypedByteArray typedByteArray = new TypedByteArray(MIME_TYPE, jsonObject.toString().getBytes());
        CommonApi service = NetUtil.createService(CommonApi.class);
        SsResponse<String> execute = execute(service.getDataForPost(url, typedByteArray), url);
        // A null result from execute becomes an empty string, so this method reports "no response"
        // as "" rather than null.
        return execute != null ? execute.body() : "";
    }

    /**
     * Returns null rather than throwing when the rewritten url is empty, because execute checks
     * the url after replaceBoeHost has run.
     */
    public static SsResponse<String> executePost(String url, JSONObject jsonObject) throws Exception {
        checkThreadIsMainThread();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        url = UrlUtils.replaceBoeHost(url);
        TypedByteArray typedByteArray = new TypedByteArray(MIME_TYPE, jsonObject.toString().getBytes(UTF_8));
        CommonApi service = NetUtil.createService(CommonApi.class);
        return execute(service.getDataForPost(url, typedByteArray), url);
    }

    public static SsResponse<String> executePost(String url, String jsonData) throws Exception {
        checkThreadIsMainThread();
        // A null or empty string is sent as a zero-length body that still carries the JSON MIME
        // type.
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = "";
        }
        url = UrlUtils.replaceBoeHost(url);
        TypedByteArray typedByteArray = new TypedByteArray(MIME_TYPE, jsonData.getBytes(UTF_8));
        CommonApi service = NetUtil.createService(CommonApi.class);
        return execute(service.getDataForPost(url, typedByteArray), url);
    }

    public static SsResponse<String> executePost(String url, Map<String, String> params) throws Exception {
        checkThreadIsMainThread();
        // A null map is swapped for an empty one, so the service always receives a map.
        if (params == null) {
            params = new HashMap<>();
        }
        url = UrlUtils.replaceBoeHost(url);
        CommonApi service = NetUtil.createService(CommonApi.class);
        return execute(service.getDataForPost(url, params), url);
    }

    /**
     * Body and headers go to the service unchanged; executePostAddTag uses this overload to attach
     * its tag header.
     */
    public static SsResponse<String> executePost(String url, TypedOutput paramsBody, List<Header> headers) throws Exception {
        checkThreadIsMainThread();
        url = UrlUtils.replaceBoeHost(url);
        CommonApi service = NetUtil.createService(CommonApi.class);
        return execute(service.getDataForPost(url, paramsBody, headers), url);
    }

    /**
     * Returns null for a null call or an empty url. Any exception from call.execute propagates to
     * the caller. NetworkManager sees the body before it is logged and returned.
     */
    private static SsResponse<String> execute(Call<String> call, String url) throws Exception {
        if (call == null || TextUtils.isEmpty(url)) {
            return null;
        }
        SsResponse<String> response = call.execute();
        NetworkManager.getInstance().handleResponse(response.body(), url);
        LuckyDogLogger.i(TAG, "executePost" + ", response: " + response.body());
        return response;
    }

    public static SsResponse<String> executePostAddTag(String url, JSONObject jsonData, boolean blockRequest) throws Exception {
        JSONObject jsonObject = jsonData;
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // The body is encoded in UTF-8 to match the charset named in MIME_TYPE.
        return executePostAddTag(url, jsonObject.toString().getBytes(UTF_8), blockRequest);
    }

    public static SsResponse<String> executePostAddTag(String url, String jsonData, boolean blockRequest) throws Exception {
        if (TextUtils.isEmpty(jsonData)) {
            jsonData = "";
        }
        return executePostAddTag(url, jsonData.getBytes(UTF_8), blockRequest);
    }

    /**
     * The header list holds zero or one entry. When getTagHeader yields nothing, the request is
     * posted with an empty header list.
     */
    private static SsResponse<String> executePostAddTag(String url, byte[] bytes, boolean blockRequest) throws Exception {
        TypedByteArray typedByteArray = new TypedByteArray(MIME_TYPE, bytes);
        List<Header> headers = new ArrayList<>();
        Header tagHeader = getTagHeader(blockRequest);
        if (tagHeader != null) {
            headers.add(tagHeader);
        }
        return executePost(url, typedByteArray, headers);
    }

    /**
     * The pair's first element becomes the header name and its second the value. Any Throwable
     * from the config manager is logged and treated as "no header", so a failed tag lookup never
     * stops the request.
     */
    public static Header getTagHeader(boolean blockRequest) {
        try {
            Pair<String, String> pair = TokenUnionConfigManager.getInstance().getRequestTagHeader(blockRequest);
            if (pair != null) {
                return new Header(pair.first, pair.second);
            }
        } catch (Throwable t) {
            LuckyDogLogger.i(TAG, t.getLocalizedMessage());
        }
        return null;
    }

    private static void checkThreadIsMainThread() throws IllegalThreadStateException {
    }
}
