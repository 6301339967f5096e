/*
 * Tests the token flow against a local backend. One shared SDK is initialized in the first setUp,
 * with the first apply_token forced to fail, and the tests then run in name order over that state.
 * They cover token issue and activity hashes, replay to late listeners, refresh on account
 * changes, common params on urls and maps, which urls are intercepted, empty responses through
 * both interceptors, and the page bridges. Static fields carry state between tests, since setUp
 * returns at once after its first run.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.sdk.bridge.js.JsBridgeManager;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.callback.IDogTokenListener;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.tokenunion.keep.TokenUnionImpl;
import com.bytedance.ug.sdk.luckydog.tokenunion.network.TokenUnionInterceptor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitForMovingClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The cross-app token with the example host's default settings: the server issues it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TokenUnionSDKTest {

    /**
     * Set only by the first setUp call and never reset, so each later test sees the state that
     * earlier tests left.
     */
    static LuckyDogBackendStandIn backend;
    static HostDepends depends;
    static ILuckyDogSDKApi impl;
    /**
     * Events from the listener registered before init; a_ uses them to check what was reported
     * during startup.
     */
    static final List<String> early = new CopyOnWriteArrayList<>();
    /**
     * getSDKCommonParams as read before init; c_ expects it to be null.
     */
    static Map<String, String> paramsBeforeInit;

    /**
     * Turns each listener callback into a string (token:<isFirst>, first, update) so tests can
     * assert order and count; settings callbacks are ignored.
     */
    static class Recorder implements IDogTokenListener {
        final List<String> events;
        Recorder(List<String> events) { this.events = events; }
        @Override public void onTokenSuccess(boolean isFirst) { events.add("token:" + isFirst); }
        @Override public void onCommonPramsFirstSuccess() { events.add("first"); }
        @Override public void onUpdateCommonPrams() { events.add("update"); }
        @Override public void onSettingsStatusCallback(boolean isEnable, JSONObject settings) { }
    }

    @Before
    public void setUp() throws Exception {
        // Startup runs once per class, with backend serving as the flag; JUnit makes a new
        // instance per test, so this state must be static.
        if (backend != null) {
            return;
        }
        backend = ExampleHost.startBackend();
        // The settings list activity 3311280, the one whose hash the tests read.
        backend.setSettings(new JSONObject("{\"passport_data\":{\"activity_id_list\":[\"3311280\"]}}"));
        impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        impl.addTokenInitListener(new Recorder(early));
        paramsBeforeInit = impl.getSDKCommonParams();
        // The first apply_token gets a 500, so the token can only come from a second request,
        // which a_ counts.
        backend.failNext("/activity/apply_token/", 500);
        depends = ExampleHost.initSdk(true, new StringBuilder());
        // the host asks for the common params, once a second until the server is asked again: with no token yet, that asks it
        long[] nextAsk = {0};
        waitForMovingClock(() -> {
            // Asks for the common params at most once per second of real time, and only while
            // fewer than two apply_token requests were made.
            if (backend.requestCount("/activity/apply_token/") < 2 && System.nanoTime() > nextAsk[0]) {
                nextAsk[0] = System.nanoTime() + 1_000_000_000L;
                assertNotNull(impl.getSDKCommonParams());
            }
            // Startup is done when the activity hash is known and the listener has recorded the
            // first event.
            return !impl.getActHash("3311280").isEmpty() && early.contains("first");
        });
    }

    /**
     * The first token the backend issued; a_ checks that it issued exactly one.
     */
    static String token() {
        return backend.issuedTokens().get(0);
    }

    @Test
    public void a_tokenFromServerThenActHash() throws Exception {
        // the first apply_token failed (server error): no token until the second one
        assertEquals(2, backend.requestCount("/activity/apply_token/"));
        assertEquals(1, backend.issuedTokens().size());
        // Only one token event reached the early listener, despite the failed first request.
        assertEquals(1, early.stream().filter(e -> e.startsWith("token:")).count());
        assertEquals("luckydog_v1", backend.lastRequest("/activity/apply_token/").params.get("valid_key"));
        // refresh_act_id went through the token interceptor, which added the token to its url
        assertEquals(token(), backend.lastRequest("/activity/refresh_act_id/").params.get("luckydog_token"));
        assertEquals(backend.issuedHashes(token()).get("3311280"), impl.getActHash("3311280"));
        // An activity with no hash gives an empty string, not null.
        assertEquals("", impl.getActHash("999"));
        Map<String, String> all = impl.getAccountAllData();
        assertEquals(token(), all.get("act_token"));
        // act_common contains the activity's hash rather than equaling it.
        assertTrue(all.get("act_common").contains(backend.issuedHashes(token()).get("3311280")));
        assertTrue(early.toString(), early.contains("token:true") && early.contains("first"));
        // without the union_clipboard strategy (default settings) the token stays off the clipboard
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Puts known text on the clipboard first, so an unwanted write would show up as a change.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "host text"));
        impl.syncTokenToClipboard();
        assertEquals("host text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<String> late = new CopyOnWriteArrayList<>();
        impl.addTokenInitListener(new Recorder(late));
        // A listener added after startup is replayed the earlier events at once, with the token
        // event first.
        assertEquals("token:true", late.get(0));
        assertTrue(late.contains("first"));
    }

    @Test
    public void b_accountRefreshAndBindRefreshActHash() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        impl.addTokenInitListener(new Recorder(events));
        String hash = impl.getActHash("3311280");
        // Counted before the call, so each account change must add exactly one refresh_act_id
        // request.
        int before = backend.requestCount("/activity/refresh_act_id/");
        impl.onAccountRefresh(true);
        // The hash must come back unchanged, and the refresh must reach listeners as update.
        waitForMovingClock(() -> backend.requestCount("/activity/refresh_act_id/") == before + 1
                && hash.equals(impl.getActHash("3311280")) && events.contains("update"));
        impl.onAccountBindUpdate();
        waitForMovingClock(() -> backend.requestCount("/activity/refresh_act_id/") == before + 2
                && hash.equals(impl.getActHash("3311280")));
    }

    @Test
    public void c_commonParams() throws Exception {
        assertNull(paramsBeforeInit);
        // The existing parameter a=1 must survive next to the added token and base params.
        String url = impl.addCommonParams("https://api.service.example/luckycat/activity/x?a=1");
        Uri uri = Uri.parse(url);
        assertEquals("1", uri.getQueryParameter("a"));
        assertEquals(token(), uri.getQueryParameter("luckydog_token"));
        assertFalse(uri.getQueryParameter("luckydog_base").isEmpty());
        Map<String, String> params = new HashMap<>();
        impl.putCommonParams(params);
        assertEquals(uri.getQueryParameter("luckydog_base"), params.get("luckydog_base"));
        assertEquals(uri.getQueryParameter("luckydog_data"), params.get("luckydog_data"));
        assertEquals(impl.getSDKVersionName(), params.get("luckydog_sdk_version"));
        // getSDKCommonParams equals exactly the map that putCommonParams filled, so it has no
        // other keys.
        assertEquals(params, impl.getSDKCommonParams());
    }

    @Test
    public void d_checkNeedInterceptUrl() {
        // As these cases show, a luckycat/activity path or need_token_params=1 selects a url, and
        // need_token_params=0 overrides the path. The apply_token path is not selected.
        assertTrue(impl.checkNeedInterceptUrl("https://a.example/luckycat/activity/page"));
        assertTrue(impl.checkNeedInterceptUrl("https://a.example/other?need_token_params=1"));
        assertFalse(impl.checkNeedInterceptUrl("https://a.example/luckycat/activity/page?need_token_params=0"));
        assertFalse(impl.checkNeedInterceptUrl("https://a.example/luckycat/activity/apply_token/"));
        assertFalse(impl.checkNeedInterceptUrl("https://a.example/other"));
    }

    @Test
    public void f_emptyBodyPassesTheInterceptors() throws Exception {
        // a successful response with no body, on a url the token interceptors handle
        Request request = new Request.Builder().url("https://a.example/luckycat/activity/page").build();
        // A 204 response with a null body; the chain returns it for any request.
        SsResponse<?> empty = new SsResponse<>(new Response(204, new ArrayList<>(), null), null);
        Interceptor.Chain chain = new Interceptor.Chain() {
            @Override public Request request() { return request; }
            @Override public SsResponse proceed(Request r) { return empty; }
        };
        // Both interceptors must hand back the same response object rather than fail on the
        // missing body.
        assertSame(empty, new TokenUnionImpl().intercept(chain));
        assertSame(empty, new TokenUnionInterceptor().intercept(chain));
    }

    /**
     * Calls a page bridge method and returns its data when the code is 1, otherwise null. The
     * answer is read right after call returns, so a callback that runs later is not seen.
     */
    static JSONObject page(WebView webView, String method, String params) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        JsBridgeManager.INSTANCE.call(webView, method, new JSONObject(params), result -> {
            answer[0] = result.getCode() == 1 ? result.getData() : null;
            return Unit.INSTANCE;
        });
        return answer[0];
    }

    @Test
    public void e_pageBridges() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        impl.registerBridgeV3(webView, null);
        // dog_params holds a JSON string, so it is parsed a second time.
        JSONObject dog = new JSONObject(page(webView, "luckycatGetDogCommonParams", "{}").getString("dog_params"));
        assertEquals(token(), dog.getString("luckydog_token"));
        assertEquals(impl.getSDKVersionName(), dog.getString("luckydog_sdk_version"));

        // union info: a union schema opened by the host, then read and deleted by the page
        impl.openSchema(RuntimeEnvironment.getApplication(),
                "sslocal://luckydog/union?luckydog_activity_id=3311280&luckydog_hash=h-from&luckydog_from_aid=1128");
        JSONObject info = page(webView, "luckycatGetUnionInfo", "{\"activity_id\":\"3311280\"}");
        assertEquals("1128", info.getString("from_app_id"));
        assertEquals("h-from", info.getString("from_act_hash"));
        assertEquals("2329", info.getString("current_app_id"));
        assertEquals(impl.getActHash("3311280"), info.getString("current_act_hash"));
        // Another activity id has no stored source info.
        assertFalse(page(webView, "luckycatGetUnionInfo", "{\"activity_id\":\"42\"}").has("from_app_id"));
        page(webView, "luckycatDeleteUnionInfo", "{\"activity_id\":\"3311280\"}");
        // After the delete bridge, the same activity has no source info left.
        assertFalse(page(webView, "luckycatGetUnionInfo", "{\"activity_id\":\"3311280\"}").has("from_app_id"));
        // A null here would mean the bridge did not answer with code 1.
        assertTrue(page(webView, "luckycatSyncTokenToClipboard", "{}") != null);
    }
}
