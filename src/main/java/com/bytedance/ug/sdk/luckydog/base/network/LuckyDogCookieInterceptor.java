/*
 * Rewrites outgoing requests whose path matches the activity prefixes or the server-provided
 * intercept list, and passes other requests through unchanged. A per-path cooling check may stop a
 * matching request first; otherwise it gets extra headers and common parameters. GET and
 * dynamic-intercept requests carry these in the query string, while other methods get an
 * act_common object merged into the JSON body, with gzip bodies unpacked and repacked. After
 * rebuilding, the path and current time are stored in NetworkManager, and isCurPathInColdTime
 * later reads that per-path time to decide blocking.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.base.constant.LuckyDogConstants;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.ColdPathInfo;
import com.bytedance.ug.sdk.luckydog.base.settings.CoolingConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.CheckUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionCompatibleHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionHelper;
import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDogCookieInterceptor implements Interceptor {

    private static final String TAG = "LuckyDogCookieInterceptor";

    private static final String METHOD_GET = "get";

    /**
     * The filter and cooling checks run before any header or body work, so a blocked request is
     * never timestamped and its cooling window keeps running from the last request that was
     * actually sent.
     */
    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        Request originRequest = chain.request();
        // A null request is handed on as null without any checks.
        if (originRequest == null) {
            return chain.proceed(null);
        }
        String reqUrl = originRequest.getUrl();
        String reqPath = originRequest.getPath();
        boolean isNeedDynamicIntercept = false;
        // Activity-prefix paths take the full treatment; paths found only in the dynamic list are
        // flagged so their parameters go into the query whatever the method; anything else is
        // forwarded untouched.
        if (!InterceptorUtil.isNeedAppendCommonParams(reqPath)) {
            if (!InterceptorUtil.isNeedDynamicInterceptPath(reqPath)) {
                return chain.proceed(originRequest);
            }
            isNeedDynamicIntercept = true;
        }
        // While the path is cooling, null is passed down the chain in place of the request, so
        // nothing built below is sent.
        if (isNeedBlockReqByPath(reqPath)) {
            return chain.proceed(null);
        }
        // Headers are copied into a new list so that additions and removals leave the original
        // request's list as it was.
        List<Header> headers = new ArrayList<>(originRequest.getHeaders());
        // Read before any change; it is "" when no Content-Encoding header exists, which routes a
        // body through the non-gzip branches below.
        String contentEncoding = getContentEncoding(originRequest.getHeaders());
        TypedOutput finalCommonBody = originRequest.getBody();
        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPInputStream gis = null;
        Request finalRequest;
        try {
            // These header steps sit inside the try, so a failure here still lets the request go
            // out with whatever was added before it.
            headers.add(new Header("X-Bdn-Env", LuckyDogLocalStorage.getBdnEnv()));
            if (LuckyDogSDKConfigManager.getInstance().getAppId() != LuckyDogConstants.APP_ID_DY_LITE) {
                // Ten characters drawn fresh per request; skipped when the configured app id
                // equals APP_ID_DY_LITE.
                headers.add(new Header("X-Siren", getRandomString(10)));
            }
            // Every x-ss-cookie header, matched case-insensitively, is dropped, but only when the
            // host config asks for it and the URL contains one of the two host names listed here.
            if (HostAppConfig.isRemoveXSsCookie()) {
                if (reqUrl.contains("api.host-one.example") || reqUrl.contains("api.host-two.example")) {
                    Iterator<Header> it = headers.iterator();
                    while (it.hasNext()) {
                        Header header = it.next();
                        if (header != null && "x-ss-cookie".equalsIgnoreCase(header.getName())) {
                            it.remove();
                        }
                    }
                }
            }

            Uri.Builder finalUri = Uri.parse(reqUrl).buildUpon();
            // GET requests and dynamic-intercept paths carry parameters in the query; every other
            // method, such as POST, gets them inside the body instead.
            if (METHOD_GET.equalsIgnoreCase(originRequest.getMethod()) || isNeedDynamicIntercept) {
                // 需要携带公参
                appendCommonParams(finalUri);
            } else {
                //post请求中加入公参
                String originBody;
                // Bytes are decoded with the platform default charset, not as UTF-8 as in the gzip
                // branch; a gzip-encoded byte array is unpacked by the gzip branch first.
                if (finalCommonBody instanceof TypedByteArray && !"gzip".equalsIgnoreCase(contentEncoding)) {
                    originBody = new String(((TypedByteArray) finalCommonBody).getBytes());
                } else if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    // 先解压原始请求体
                    outputStream = new ByteArrayOutputStream();
                    // The body is serialized to memory and read back through a GZIPInputStream in
                    // 1024-byte chunks; a body that is not valid gzip throws here, and the catch
                    // below leaves both body and URL as they were.
                    finalCommonBody.writeTo(outputStream);
                    inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    gis = new GZIPInputStream(inputStream);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = gis.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                    // Unpacked bytes are decoded as UTF-8.
                    originBody = new String(byteArrayOutputStream.toByteArray(), "utf-8");
                } else {
                    outputStream = new ByteArrayOutputStream();
                    // A null body writes nothing, so originBody becomes "" and is replaced by a
                    // new JSON object below.
                    if (finalCommonBody != null) {
                        finalCommonBody.writeTo(outputStream);
                    }
                    originBody = outputStream.toString();
                }
                LuckyDogLogger.d(TAG, "originBody = " + originBody);
                JSONObject jsonObject = null;

                // A body that is empty, fails isJson or is rejected by JSONObject is replaced,
                // e.g. a body "a=1" is sent as an object holding only act_common.
                if (!TextUtils.isEmpty(originBody) && LuckyDogUtils.isJson(originBody)) {
                    try {
                        jsonObject = new JSONObject(originBody);
                    } catch (JSONException e) {
                        LuckyDogLogger.w(TAG, e.getMessage());
                    }
                }
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                }

                // put replaces any act_common key the caller already sent.
                jsonObject.put("act_common", getCommonJson(reqPath));
                byte[] finalByte = jsonObject.toString().getBytes();
                // For gzip requests the merged JSON is compressed again so the body matches the
                // unchanged Content-Encoding header; if tryCompressData returns null, the
                // uncompressed bytes are used.
                if ("gzip".equalsIgnoreCase(contentEncoding)) {
                    Pair result = RetrofitUtils.tryCompressData(jsonObject.toString().getBytes(), RetrofitUtils.CompressType.GZIP);
                    if (result != null) {
                        finalByte = (byte[]) result.first;
                    }
                }
                // The new body always declares application/json, whatever content type the
                // original body had.
                finalCommonBody = new TypedByteArray("application/json; charset=UTF-8", finalByte, new String[0]);
            }

            // Runs for every method: the SDK config manager adds its own parameters to the rebuilt
            // URL, which already includes any query parameters appended above.
            reqUrl = LuckyDogSDKConfigManager.getInstance().addCommonParams(finalUri.build().toString(), true);
            LuckyDogLogger.d(TAG, "url is " + reqUrl);
        } catch (Throwable throwable) {
            LuckyDogLogger.e(TAG, "url: " + reqUrl + ", throwable is " + throwable);
        } finally {
            // Each stream is closed on its own, so one failing close does not skip the others.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LuckyDogLogger.e(TAG, "outputStream close meet IOException");
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LuckyDogLogger.e(TAG, "inputStream close meet IOException");
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    LuckyDogLogger.e(TAG, "byteArrayOutputStream close meet IOException");
                }
            }
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException e) {
                    LuckyDogLogger.e(TAG, "gis close meet IOException");
                }
            }
        }
        // The HTTP method is kept; only the URL, headers and body are replaced.
        finalRequest = originRequest.newBuilder().url(reqUrl).headers(headers).method(originRequest.getMethod(), finalCommonBody).build();
        // Stored after building and before sending, so the cooling check for the next request on
        // this path measures from this moment.
        saveReqTimeStamp(finalRequest); // 接口请求前保存请求path及时间
        CheckUtils.checkUrlParams(TAG, "intercept()", reqUrl);
        return chain.proceed(finalRequest);
    }

    /**
     * Builds the act_common fragment from the SDK version, local settings version and three token
     * values; if a lookup throws, the keys put so far are kept and the partial object is returned.
     */
    private JSONObject getCommonJson(String path) {
        JSONObject commonResult = new JSONObject();
        try {
            commonResult.put("sdk_version", LuckyDogUtils.getLuckyDogSdkVersionName());
            commonResult.put("settings_version", LuckyDogSettingsManager.getLocalSettingVersion());
            commonResult.put("act_base", TokenUnionCompatibleHelper.getInstance().getActBase());
            commonResult.put("act_data", TokenUnionCompatibleHelper.getInstance().getActData());
            commonResult.put("act_token", TokenUnionCompatibleHelper.getInstance().getActToken());
        } catch (Throwable throwable) {
            LuckyDogLogger.e(TAG, "getCommonJson meet throwable, throwable is " + throwable);
        }

        return commonResult;
    }

    private void appendCommonParams(Uri.Builder uriBuilder) {
        if (uriBuilder == null) {
            return;
        }
        // Names already in the query win: a common key is skipped when the URL has it, and null or
        // empty values are never added, e.g. "?a=1" with common {a:2, b:3, c:""} gives "?a=1&b=3".
        Set<String> originQueryParams = uriBuilder.build().getQueryParameterNames();
        Map<String, String> commonParams = NetworkManager.getInstance().getCommonParams();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!originQueryParams.contains(key) && !TextUtils.isEmpty(value)) {
                uriBuilder.appendQueryParameter(key, value);
            }
        }
    }

    /**
     * 对于以 get 为方法的请求，公参head头部
     */
    private List<Header> getCommonHeaderForGetReq() {
        List<Header> headers = new ArrayList<>();
        headers.add(new Header("luckydog_base", TokenUnionHelper.getInstance().getActBase()));
        headers.add(new Header("luckydog_data", TokenUnionHelper.getInstance().getActData()));
        headers.add(new Header("luckydog_token", TokenUnionManager.getInstance().getDeviceTokenLocal()));
        headers.add(new Header("luckydog_sdk_version", LuckyDogUtils.getLuckyDogSdkVersionName()));
        headers.add(new Header("luckydog_settings_version", String.valueOf(LuckyDogSettingsManager.getLocalSettingVersion())));
        return headers;
    }

    // 生成随机数字和字母,
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(62) yields 0 to 61, exactly the indices of the 62-character alphabet, so
            // each character is a letter or digit.
            int number = random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Returns the first Content-Encoding header value, matched case-insensitively and skipping
     * null entries, or "" when none is found.
     */
    private static String getContentEncoding(List<Header> headerList) {
        String contentEncoding = "";

        for (Header header : headerList) {
            if (header != null && "Content-Encoding".equalsIgnoreCase(header.getName())) {
                contentEncoding = header.getValue();
                break;
            }
        }

        return contentEncoding;
    }

    /**
     * 根据path判断是否需要屏蔽此次请求
     */
    private static boolean isNeedBlockReqByPath(String path) {
        // Returns false without checking times when cooling is disabled in the server config.
        boolean isNeedBlock = false;
        CoolingConfig coolingConfig = LuckyDogServerStorage.getCoolingConfig();
        if (coolingConfig.isEnableCooling()) {
            isNeedBlock = isCurPathInColdTime(path, coolingConfig.getColdPathInfoList());
        }

        LuckyDogLogger.i(TAG, "isNeedBlockReqByPath called, path is " + path + " , result is " + isNeedBlock);
        return isNeedBlock;
    }

    /**
     * 根据Path判断当前路径的距离上次访问该路径的时间间距是否在冷却时间内
     */
    private static boolean isCurPathInColdTime(String path, List<ColdPathInfo> coldPathInfoList) {
        boolean isPathInColdTime = false;

        if (TextUtils.isEmpty(path) || coldPathInfoList == null || coldPathInfoList.isEmpty()) {
            return false;
        }

        long coldTime = 0;

        // Each matching prefix overwrites coldTime, so when several entries match, the last one in
        // the list decides.
        for (ColdPathInfo coldPathInfo : coldPathInfoList) {
            if (path.startsWith(coldPathInfo.path)) {
                coldTime = coldPathInfo.coldTime;
                LuckyDogLogger.d(TAG, "coldTime is " + coldTime);
            }
        }

        long lastReqTimeOnPath = NetworkManager.getInstance().getPathReqTime(path);
        LuckyDogLogger.d(TAG, "lastReqTimeOnPath is " + lastReqTimeOnPath);
        long currentTime = TimeManager.inst().getCurrentTimeStamp();
        LuckyDogLogger.d(TAG, "currentTime is " + currentTime);
        // Blocking needs all three values positive and 0 < now - last < coldTime: with coldTime
        // 5000 and last 1000, now 3000 gives a span of 2000 and is blocked, while now 7000 gives
        // 6000 and is allowed, as is a negative span from a clock set back.
        if (currentTime > 0 && lastReqTimeOnPath > 0 && coldTime > 0) {
            long timeSpan = currentTime - lastReqTimeOnPath;
            if (timeSpan > 0 && timeSpan < coldTime) {
                isPathInColdTime = true;
            }
        }
        LuckyDogLogger.d(TAG, "isCurPathInColdTime called, path is " + path + " , result is " + isPathInColdTime);
        return isPathInColdTime;
    }

    /**
     * 保存请求path及时间
     */
    private void saveReqTimeStamp(Request request) {
        // Does nothing for a null request or empty path; otherwise it stores the time for this
        // exact path, which getPathReqTime reads back, plus one global last-request time.
        if (request == null || TextUtils.isEmpty(request.getPath())) {
            return;
        }

        NetworkManager.getInstance().savePathReqTime(request.getPath());
        NetworkManager.getInstance().setLastReqTimeStamp(TimeManager.inst().getCurrentTimeStamp());
    }


}
