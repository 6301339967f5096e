/*
 * Checks how pages read settings by key, through the JS bridge on a WebView and through the two
 * XBridge classes called directly. The first setUp starts the backend with one document holding
 * nested, array, string and activity values. It then inits the SDK and polls the main looper until
 * the settings are in memory. A static flag keeps this to once per class run. Every test gets a
 * new WebView registered with the SDK, and the helpers return the first answer each call delivers.
 */
package com.bytedance.ug.sdk.luckydog.base.container;

import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.ies.xbridge.JsonXReadableMap;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.sdk.bridge.js.JsBridgeManager;
import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetBatchSettingsInfo;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetSettingsInfo;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import example.host.ExampleHost;
import example.host.HostApplication;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Pages read the settings through luckycatGetSettingsInfo and luckycatGetBatchSettingsInfo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SettingsBridgeTest {

    /**
     * Static, so the backend and SDK set up in the first test serve all later tests of the class.
     */
    private static boolean started;
    private final WebView webView = new WebView(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        if (!started) {
            started = true;
            LuckyDogBackendStandIn backend = ExampleHost.startBackend();
            backend.setSettings("{\"common_data\":{\"k1\":\"v1\",\"nested\":{\"k2\":2}},\"time_table\":{\"x\":1},\"flags\":[1,2],\"title\":\"t\","
                    + "\"activity_data\":[{\"activity_id\":\"act1\",\"time_table\":{\"activity_end_time_ms\":2}}]}");
            ExampleHost.initSdk(true, new StringBuilder());
            // The loop ends when getAllServerSettings is non-null or ten seconds have passed. It
            // asserts nothing on time-out, so a late fetch shows up only as failing asserts in the
            // tests.
            for (long end = System.nanoTime() + 10_000_000_000L;
                 LuckyDogSettingsManager.getAllServerSettings() == null && System.nanoTime() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // Registration runs for every test because each test instance builds its own WebView.
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().registerBridgeV3(webView, null);
    }

    private BridgeResult js(String method, String params) throws Exception {
        List<BridgeResult> results = new ArrayList<>();
        JsBridgeManager.INSTANCE.call(webView, method, new JSONObject(params), result -> {
            results.add(result);
            return Unit.INSTANCE;
        });
        // The first answer is read as soon as call returns, so this needs the bridge to answer
        // synchronously. Otherwise get(0) throws IndexOutOfBoundsException.
        return results.get(0);
    }

    /** The setting a page gets for key (and activityId), or null when none. */
    private Object get(String activityId, String key) throws Exception {
        BridgeResult result = js("luckycatGetSettingsInfo", new JSONObject().put("activity_id", activityId).put("key", key).toString());
        assertEquals(BridgeResult.CODE_SUCCESS, result.getCode());
        // JSONObject.opt gives null when the answer has no setting field.
        return result.getData().opt("setting");
    }

    private static Map<String, ?> x(XBridgeMethod method, String params) throws Exception {
        List<Map<String, ?>> results = new ArrayList<>();
        method.handle(new JsonXReadableMap(new JSONObject(params)), results::add, XBridgePlatformType.WEB);
        // Like js, this needs handle to deliver its answer before it returns.
        return results.get(0);
    }

    @Test
    public void pageReadsSettingsThroughTheJsBridge() throws Exception {
        assertEquals("v1", get(null, "common_data.k1"));
        assertEquals(2, get(null, "common_data.nested.k2"));
        // With activity id act1, the key is read from that activity's entry in activity_data,
        // which gives its end time of 2.
        assertEquals(2, get("act1", "time_table.activity_end_time_ms"));
        // top-level values that are not objects
        assertEquals("[1,2]", get(null, "flags").toString());
        assertEquals("t", get(null, "title"));

        // Batch results are keyed by the full dotted key. A nested object comes back as a
        // JSONObject, and an unknown key is left out rather than set empty.
        BridgeResult batch = js("luckycatGetBatchSettingsInfo", "{\"keys\":[\"common_data.k1\",\"common_data.nested\",\"nope.k\"]}");
        JSONObject settings = batch.getData().getJSONObject("settings");
        assertEquals("v1", settings.get("common_data.k1"));
        assertEquals(2, settings.getJSONObject("common_data.nested").get("k2"));
        assertFalse(settings.has("nope.k"));
    }

    @Test
    public void jsBridgeAnswersForMissingKeysAndActivities() throws Exception {
        // An empty params object and an empty keys array are each refused with a message instead
        // of a lookup.
        assertEquals("key_is_null", js("luckycatGetSettingsInfo", "{}").getMsg());
        assertEquals("msg_is_null", js("luckycatGetBatchSettingsInfo", "{\"keys\":[]}").getMsg());
        // a missing sub-key gives no setting; a missing top key or activity an empty object
        assertEquals(null, get(null, "common_data.nope"));
        assertEquals("{}", get(null, "nope").toString());
        assertEquals("{}", get("act9", "time_table").toString());
        // a top-level time_table is never served from the settings in memory
        assertEquals("{}", get(null, "time_table").toString());
    }

    @Test
    public void pageReadsSettingsThroughXBridge() throws Exception {
        Map<String, ?> one = x(new LuckycatGetSettingsInfo(), "{\"key\":\"common_data.k1\"}");
        // XBridge answers are maps with a numeric code and the payload under data. Here the code
        // is 1 on success and 0 on refusal.
        assertEquals(1, one.get("code"));
        assertEquals("v1", ((Map<?, ?>) one.get("data")).get("setting"));
        Map<?, ?> batch = (Map<?, ?>) x(new LuckycatGetBatchSettingsInfo(), "{\"keys\":[\"common_data.nested.k2\"]}").get("data");
        assertEquals(2, ((JSONObject) batch.get("settings")).get("common_data.nested.k2"));

        Map<String, ?> noKey = x(new LuckycatGetSettingsInfo(), "{\"key\":\"\"}");
        assertEquals(0, noKey.get("code"));
        assertEquals("key_is_null", noKey.get("msg"));
        // With no keys field at all, the batch method gives the same message as for an empty keys
        // array in the JS test.
        assertEquals("msg_is_null", x(new LuckycatGetBatchSettingsInfo(), "{}").get("msg"));
    }
}
