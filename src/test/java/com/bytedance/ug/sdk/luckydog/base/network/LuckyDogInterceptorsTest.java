/*
 * Drives the host's own requests, each on a worker thread, through its network stack to the
 * backend, and checks what the SDK's interceptors do to them. Token, SDK version, device id and
 * extra headers are added on activity paths only, and act_common is added to JSON bodies, gzip
 * ones included. Server time is calibrated from the backend's clock offset and reports jumps. A
 * cooling window blocks repeat requests, and the frequency check reports and then cools down. The
 * static fields hold the backend, depends and SDK implementation so the helpers can reach them.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.os.Looper;

import com.bytedance.ies.xbridge.JsonXReadableMap;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.callback.Callback;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatServerTimeStamp;
import com.bytedance.ug.sdk.luckydog.base.time.TimeJumpEvent;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.helper.TokenUnionCompatibleHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLHandshakeException;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitForMovingClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's interceptors on the host's network stack as the host's own requests meet them, and the
 * server time they calibrate from the backend's time header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogInterceptorsTest {

    /**
     * One hour in milliseconds, the unit of the backend clock offsets below.
     */
    static final long HOUR = 3_600_000L;
    /**
     * The app log event name the frequency check reports, counted with count().
     */
    static final String FREQ = "ug_sdk_luckydog_network_freq_warning";
    static LuckyDogBackendStandIn backend;
    static HostDepends depends;
    static ILuckyDogSDKApi impl;

    /**
     * Runs the LuckycatServerTimeStamp XBridge and returns the map its callback gave, or null if
     * it did not answer before handle returned; the one-slot array lets the anonymous callback
     * store it.
     */
    static Map<?, ?> currentTimeBridge() throws Exception {
        Map<?, ?>[] answer = new Map[1];
        ((XBridgeMethod) LuckycatServerTimeStamp.class.newInstance()).handle(new JsonXReadableMap(new JSONObject()),
                new XBridgeMethod.Callback() {
                    @Override public void invoke(Map<String, ?> data) { answer[0] = data; }
                }, XBridgePlatformType.WEB);
        return answer[0];
    }

    /** A request of the host through its network stack, run off the main thread as hosts do. */
    static SsResponse<String> hostRequest(String path, String jsonBody) throws Exception {
        return hostRequest(path, jsonBody, false);
    }

    /** The same, with a POST body sent gzip-encoded when gzip is true. */
    static SsResponse<String> hostRequest(String path, String jsonBody, boolean gzip) throws Exception {
        // Builds the host's Retrofit client for the base URL; every call is then given the full
        // URL.
        CommonApi api = RetrofitUtils.getSsRetrofit("https://api.service.example").create(CommonApi.class);
        String url = "https://api.service.example" + path;
        // Holds either the response or the exception from the worker thread, so the test thread
        // can return or rethrow it.
        Object[] result = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                // A null body sends a GET. A gzip body is compressed and sent as a POST with a
                // Content-Encoding header. Any other body is a plain JSON POST.
                result[0] = jsonBody == null ? api.getDataForGet(url, new ArrayList<Header>(), false).execute()
                        : gzip ? api.getDataForPost(url, new TypedByteArray("application/json", (byte[]) RetrofitUtils
                                .tryCompressData(jsonBody.getBytes(), RetrofitUtils.CompressType.GZIP).first),
                                Collections.singletonList(new Header("Content-Encoding", "gzip"))).execute()
                        : api.getDataForPost(url, new TypedByteArray("application/json", jsonBody.getBytes())).execute();
            } catch (Exception e) {
                result[0] = e;
            }
        });
        thread.start();
        // Waits with waitForMovingClock until the worker thread has ended, so result[0] is set
        // before it is read.
        waitForMovingClock(() -> !thread.isAlive());
        if (result[0] instanceof Exception) {
            throw (Exception) result[0];
        }
        // May return null: the cooling case below relies on a blocked request giving no response.
        return (SsResponse<String>) result[0];
    }

    static long count(String event) {
        // Counts exact matches of the event name in the app log list.
        return depends.appLogEvents.stream().filter(event::equals).count();
    }

    /**
     * One test: Robolectric restarts its clock for each test, while the SDK's time state lives on,
     * so the time-based rules are checked on the clock they were calibrated with.
     */
    @Test
    public void interceptorsAndServerTime() throws Exception {
        backend = ExampleHost.startBackend();
        // The backend's clock runs one hour ahead of the device's, which the server time checks
        // below measure.
        backend.setClockOffset(HOUR);
        // Cools /luckycat/activity/cool/ paths for 60000 ms after a request.
        backend.setSettings(new JSONObject("{\"cooling\":{\"enable_cooling\":true,\"cooling_path_list\":"
                + "[{\"path\":\"/luckycat/activity/cool/\",\"cold_time\":60000}]}}"));
        impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        // Set before init: the cycle interceptor with duration 60000, track_count 1 and cooldown
        // bounds 10 to 20, plus passport data that enables applying for a token.
        impl.updateSettings(new JSONObject("{\"sdk_key_LuckyDog\":{\"luckydog_sdk_enable\":true,"
                + "\"luckydog_net_config\":{\"cycle_intercepter\":{\"enable\":1,\"duration\":60000,\"track_count\":1,"
                + "\"cooldown_lower\":10,\"cooldown_upper\":20}},\"luckyunion_account_sdk\":{\"passport_data\":"
                + "{\"valid_key\":\"luckydog_v1\",\"enable_apply_token\":true}}}}"));
        depends = ExampleHost.initSdk(true, new StringBuilder());
        // the token is issued, then kept by the SDK
        waitForMovingClock(() -> !backend.issuedTokens().isEmpty() && TimeManager.inst().getCurrentTimeStamp() > 0
                && backend.issuedTokens().get(0).equals(TokenUnionCompatibleHelper.getInstance().getActToken()));

        // cookie and common params: activity paths only

        String token = backend.issuedTokens().get(0);
        // A GET on an activity path: the SDK adds token, SDK version and device id beside the
        // caller's own a=1, and adds the timestamp and env headers.
        hostRequest("/luckycat/activity/interactive/get_data/?a=1", null);
        LuckyDogBackendStandIn.Received get = backend.lastRequest("/interactive/get_data/");
        assertEquals("1", get.params.get("a"));
        assertEquals(token, get.params.get("luckydog_token"));
        assertEquals(impl.getSDKVersionName(), get.params.get("luckydog_sdk_version"));
        assertEquals("example-device-1", get.params.get("device_id"));
        assertTrue(get.headers.containsKey("x-bdn-client-timestamp"));
        assertTrue(get.headers.containsKey("x-bdn-env"));
        assertFalse(get.headers.containsKey("x-siren")); // app 2329 never sends it

        // A JSON POST keeps its own key and gains act_common.act_token with the issued token.
        hostRequest("/luckycat/activity/interactive/get_data/", "{\"k\":\"v\"}");
        LuckyDogBackendStandIn.Received post = backend.lastRequest("/interactive/get_data/");
        assertEquals("v", post.json.getString("k"));
        assertEquals(token, post.json.getJSONObject("act_common").getString("act_token"));
        // a gzip-encoded body keeps its content too
        hostRequest("/luckycat/activity/interactive/get_data/", "{\"k\":\"z\"}", true);
        LuckyDogBackendStandIn.Received gzipPost = backend.lastRequest("/interactive/get_data/");
        assertEquals("z", gzipPost.json.getString("k"));
        assertEquals(token, gzipPost.json.getJSONObject("act_common").getString("act_token"));

        // A path outside the activity prefix gets neither the token param nor the timestamp
        // header.
        hostRequest("/other/path/", null);
        LuckyDogBackendStandIn.Received other = backend.lastRequest("/other/path/");
        assertNull(other.params.get("luckydog_token"));
        assertFalse(other.headers.containsKey("x-bdn-client-timestamp"));

        // server time: calibrated from the backend's time header (its clock an hour ahead), before
        // the long clock steps below, which Robolectric gives elapsedRealtime alone
        long serverTime = impl.getServerTime();
        // Server time is within 10 s of the backend's clock and more than 3 590 000 ms (an hour
        // less 10 s) ahead of the device clock.
        assertTrue(Math.abs(serverTime - backend.now()) < 10_000);
        assertTrue(serverTime - System.currentTimeMillis() > HOUR - 10_000);
        Map<?, ?> bridge = currentTimeBridge();
        assertEquals(1, ((Number) bridge.get("code")).intValue());
        long ts = ((Number) ((Map<?, ?>) bridge.get("data")).get("ts")).longValue();
        // The bridge gives ts in seconds, so ts * 1000 must lie within 1 s of the millisecond
        // server time.
        assertTrue(Math.abs(ts * 1000 - impl.getServerTime()) < 1_000);

        // the backend's clock jumps two hours ahead: listener and TimeJumpEvent hear it
        List<Long> heard = new CopyOnWriteArrayList<>();
        // Copy-on-write lists, since the listener and event callback may add from threads other
        // than the test's.
        List<TimeJumpEvent> jumps = new CopyOnWriteArrayList<>();
        impl.registerServerTimeListener(heard::add);
        CallbackCenter.register(new Callback<TimeJumpEvent>() {
            @Override public void onCall(TimeJumpEvent event) { jumps.add(event); }
        });
        // The offset moves from one hour to three, a jump of two hours that the next calibrated
        // response should reveal.
        backend.setClockOffset(3 * HOUR);
        // Keeps sending requests until a TimeJumpEvent arrives; the checked exception is wrapped
        // because the lambda cannot throw it.
        waitForMovingClock(() -> {
            try {
                hostRequest("/luckycat/activity/interactive/get_data/", null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !jumps.isEmpty();
        });
        assertTrue(Math.abs(impl.getServerTime() - backend.now()) < 10_000);
        // The jump must exceed 7 190 000 ms, two hours less 10 s.
        assertTrue(jumps.get(0).intervalDiff > 2 * HOUR - 10_000);
        // The last value the server time listener heard matches the backend's new clock.
        assertTrue(Math.abs(heard.get(heard.size() - 1) - backend.now()) < 10_000);

        // cooling window: a second request within cold_time is blocked before the network

        assertTrue(hostRequest("/luckycat/activity/cool/x/", null) != null);
        // One second on, still inside the 60 s cold time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second request is blocked, so only the first reached the backend.
        assertNull(hostRequest("/luckycat/activity/cool/x/", null)); // blocked: the chain gives no response
        assertEquals(1, backend.requestCount("/cool/x/"));
        // A further 61 s puts the clock 62 s past the first request, beyond cold_time, so the
        // request passes and the backend count reaches 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(hostRequest("/luckycat/activity/cool/x/", null) != null);
        assertEquals(2, backend.requestCount("/cool/x/"));

        // frequency check: one report per track_count, then a cool-down

        NetworkFreqCheckInterceptor.enableDebugStatus();
        NetworkFreqCheckInterceptor.resetCoolDown();
        waitForMovingClock(() -> Long.valueOf(0).equals(NetworkFreqCheckInterceptor.debugStatusReportCountLv.getValue()));
        long before = count(FREQ);
        // Two requests to the same path produce exactly one report, using up the quota of
        // track_count 1.
        hostRequest("/luckycat/activity/freq/", null);
        hostRequest("/luckycat/activity/freq/", null);
        waitForMovingClock(() -> count(FREQ) == before + 1);
        // the report quota (track_count 1) is used up: a cool-down of 10..20 s starts, no report
        hostRequest("/luckycat/activity/freq/", null);
        // Waits until the pending cool-down timeout is at least 10 000 ms, the lower bound of 10
        // read as seconds.
        waitForMovingClock(() -> {
            Long pending = NetworkFreqCheckInterceptor.debugStatusCoolDownTimeOutMsgMillisLv.getValue();
            return pending != null && pending >= 10_000;
        });
        // The request during the cool-down added no report.
        assertEquals(before + 1, count(FREQ));
        // 21 s passes the upper bound of 20 s, so the cool-down ends and the count returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitForMovingClock(() -> Long.valueOf(0).equals(NetworkFreqCheckInterceptor.debugStatusReportCountLv.getValue()));
        hostRequest("/luckycat/activity/freq/", null);
        // After the cool-down a new request brings a second report.
        waitForMovingClock(() -> count(FREQ) == before + 2);
    }

    @Test
    public void aTlsHandshakeFailureIsReportedAsAnSslError() {
        // An SSLHandshakeException is classified as the SSL client error code.
        assertEquals(NetworkExceptionUtil.ClientErrorCode.OP_ERROR_SSL, NetworkExceptionUtil.checkApiException(
                RuntimeEnvironment.getApplication(), new SSLHandshakeException("handshake failed")));
    }
}
