/*
 * Holds URL, header and parameter-key constants for the activity SDK, registers its interceptors
 * with the shared Retrofit utilities, and builds service proxies from Retrofit instances cached
 * per base URL. Both createService overloads go through getRetrofit. It first rewrites the base
 * URL through UrlUtils.replaceBoeHost, then reuses or creates the matching Retrofit with the SDK's
 * converter factory. isApiSuccess is the shared success test for JSON replies.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.base.utils.UrlUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NetUtil {
    public final static String BASE_URL = "https://service-api.example/";
    public final static String SETTINGS = "/luckycat/activity/settings/get_settings/";
    public final static String AUTHORITY = "service-api.example";
    public final static String LUCKYDOG_SCHEMA_HOST = "luckydog";
    public final static String HTTP = "http";
    public final static String HTTPS = "https";

    public final static String SERVER_SIREN = "X-Siren";
    public final static String SERVER_BDN_ENV = "X-Bdn-Env";

    public final static String X_ACT_BASE = "luckydog_base";
    public final static String X_ACT_DATA = "luckydog_data";
    public final static String X_ACT_TOKEN = "luckydog_token";
    public final static String X_ACT_SDK_VERSION = "luckydog_sdk_version";
    public final static String X_ACT_SETTINGS_VERSION = "luckydog_settings_version";

    public final static String KEY_SETTINGS_VERSION = "settings_version";
    public final static String KEY_ACT_COMMON = "act_common";
    public final static String KEY_ACT_BASE = "act_base";
    public final static String KEY_ACT_DATA = "act_data";
    public final static String KEY_ACT_TOKEN = "act_token";
    public final static String KEY_SDK_VERSION = "sdk_version";

    public final static String ACTIVITY_URL_PREFIX = "/luckycat/activity";
    public final static String LUCKYDOG_TASK_PREFIX = "/luckycat/crossover/v:version/";
    public final static String LUCKYDOG_TASK_ACK_TIME = BASE_URL + "luckycat/crossover/v:version/ack_time/";
    public final static String LUCKYDOG_TASK_ACK_INSTALL = BASE_URL + "luckycat/crossover/v:version/ack_install/";
    public final static String LUCKYDOG_TASK_REACK_INSTALL = BASE_URL + "luckycat/crossover/v:version/reack_install/";

    public static final String ACTIVITY_SETTINGS_VERSION_EXPECTED = "activity_settings_version_expected";
    public static final String ACTIVITY_SETTINGS_SCENE = "scene";

    public static final String URL_SHAKE_INTERACTIVE = BASE_URL + "luckycat/activity/interactive/get_data/";

    /**
     * baseUrl毎のRetrofitキャッシュ
     */
    private static final Map<String, Retrofit> sRetrofitMap = new ConcurrentHashMap<>();

    private NetUtil() {

    }

    public static void initInterceptor() {
        // Three interceptors are added: cookie, time and frequency check. The time and frequency
        // interceptors act only on paths that InterceptorUtil.isActivitySDKUrl accepts.
        RetrofitUtils.addInterceptor(new LuckyDogCookieInterceptor());
        RetrofitUtils.addInterceptor(new LuckyDogTimeInterceptor());
        RetrofitUtils.addInterceptor(new NetworkFreqCheckInterceptor());
    }

    /**
     * ネットワークリクエストを作成します。
     *
     * @param service の型クラス
     * @return ネットワークリクエストのオブジェクト
     */

    public synchronized static <S> S createService(Class<S> service) {
        // Synchronized, unlike the two-argument overload, although both reach the same cache
        // through getRetrofit.
        return getRetrofit(BASE_URL).create(service);
    }

    /**
     * baseUrlに対応するRetrofitを取得します。
     *
     * @param baseUrl ベースURL
     * @return Retrofitのオブジェクト
     */
    private static Retrofit getRetrofit(String baseUrl) {
        // The cache is keyed by the rewritten URL, so two inputs that rewrite to the same host
        // share one Retrofit.
        baseUrl = UrlUtils.replaceBoeHost(baseUrl);
        Retrofit retrofit = sRetrofitMap.get(baseUrl);
        // On a miss a Retrofit is built with no client argument and the SDK converter factory,
        // then stored. Later calls with the same rewritten URL get that stored instance back.
        if (retrofit == null) {
            retrofit = RetrofitUtils.createSsRetrofit(baseUrl, null,
                    LuckyDogConverterFactory.create());
            sRetrofitMap.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    /**
     * Lets callers target a base URL other than BASE_URL while still using the per-URL cache.
     */
    public static <S> S createService(String baseUrl, Class<S> service) {
        return getRetrofit(baseUrl).create(service);
    }


    /**
     * requestのレスポンス
     *
     * @param jsonObject JSONオブジェクト
     * @return リクエストが成功しかどうか
     */
    public static boolean isApiSuccess(JSONObject jsonObject) {
        // A missing "err_no" falls back to -1, so the reply counts as failed unless
        // BaseResp.CODE_SUCCESS is itself -1. A null object is also a failure.
        return jsonObject != null && (jsonObject.optInt("err_no", -1) == BaseResp.CODE_SUCCESS);
    }
}
