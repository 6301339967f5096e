/*
 * Exercises the shake, vibrate and location bridges through two entry points. One is the page JS
 * bridge, reached through DeviceJobs.call on a WebView with the SDK's bridges registered. The
 * other is XBridge methods, built by reflection and handled with the WEB platform type. setUp runs
 * before every test, so each test gets new host dependencies with shake enabled in settings and a
 * new WebView. Answers are read as BridgeResult codes or as callback maps with "code" and "msg",
 * and side effects are read from the HostDepends event lists and Robolectric's vibrator shadow.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.util.Pair;
import android.webkit.WebView;

import com.bytedance.ies.xbridge.JsonXReadableMap;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartLocation;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartVibrate;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStopVibrate;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatSubscribeShake;
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatUnSubscribeShake;
import com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shake, vibrate and location bridges, called by a page (JS bridge) and a container (XBridge). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckycatDeviceBridgeTest {

    /**
     * Host dependencies returned by DeviceJobs.start; its webViewEvents, lynxEvents, appLogEvents
     * and locationRequests lists record what the SDK handed to the host during the test.
     */
    private HostDepends depends;
    /**
     * The WebView the JS bridge methods are registered on in setUp; call() sends every page-side
     * bridge call to it.
     */
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // Starts the host with settings whose shake_data.shake_enable is 1, before any
        // subscription is made in the tests.
        depends = DeviceJobs.start("{\"shake_data\":{\"shake_enable\":1}}");
        // The WebView is given a real Activity context; buildActivity().setup() drives that
        // Activity through create, start and resume first.
        webView = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
        // Registers the SDK's JS bridge methods on this WebView; without it the call() helper
        // would have no method to reach.
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().registerBridgeV3(webView, null);
    }

    /**
     * Returns the list DeviceJobs.call fills with the page callback's answers; an empty list means
     * no answer yet, and the location test relies on later answers appearing in the same list.
     */
    private List<BridgeResult> call(String method, String params) throws Exception {
        return DeviceJobs.call(webView, method, params);
    }

    /**
     * Builds the XBridge method with its no-arg constructor, parses params into a JsonXReadableMap
     * and appends every callback map to answers; the list is returned live, so an answer given
     * later still lands in it.
     */
    private static List<Map<String, ?>> xcall(Class<?> method, String params) throws Exception {
        List<Map<String, ?>> answers = new ArrayList<>();
        ((XBridgeMethod) method.newInstance()).handle(new JsonXReadableMap(new JSONObject(params)),
                new XBridgeMethod.Callback() {
                    @Override public void invoke(Map<String, ?> data) { answers.add(data); }
                }, XBridgePlatformType.WEB);
        return answers;
    }

    @Test
    public void subscribedPagesHearShakesUntilUnsubscribed() throws Exception {
        // The map and BridgeResult codes are compared with an int literal, so the "code" value
        // must be a boxed Integer equal to 1 for these asserts to pass.
        assertEquals(1, call("luckycatSubscribeShake", "{\"type\":0,\"business_id\":\"page\"}").get(0).getCode());
        // One feed after subscribing yields exactly one luckycatOnShake event to the WebView.
        feed(15f, 3, 20);
        assertEquals(1, Collections.frequency(depends.webViewEvents, "luckycatOnShake"));
        assertEquals(1, call("luckycatUnSubscribeShake", "{\"business_id\":\"page\"}").get(0).getCode());
        // The second feed after unsubscribing leaves the count at 1, showing the "page"
        // subscription no longer delivers.
        feed(15f, 3, 20);
        assertEquals(1, Collections.frequency(depends.webViewEvents, "luckycatOnShake"));

        // The XBridge subscription uses its own business_id, and its shake events are counted in
        // lynxEvents rather than webViewEvents.
        assertEquals(1, xcall(LuckycatSubscribeShake.class, "{\"type\":0,\"business_id\":\"lynx\"}").get(0).get("code"));
        feed(15f, 3, 20);
        assertEquals(1, Collections.frequency(depends.lynxEvents, "luckycatOnShake"));
        assertEquals(1, xcall(LuckycatUnSubscribeShake.class, "{\"business_id\":\"lynx\"}").get(0).get("code"));
        feed(15f, 3, 20);
        assertEquals(1, Collections.frequency(depends.lynxEvents, "luckycatOnShake"));
        // The shake bridge must also have logged "luckydog_shake_bridge" to the app log during the
        // calls above.
        assertTrue(depends.appLogEvents.contains("luckydog_shake_bridge"));
    }

    @Test
    public void subscribeWithoutBusinessIdFails() throws Exception {
        // Without business_id the JS bridge answers code 0 with msg "failed", while the XBridge
        // path below words the same failure as "fail".
        BridgeResult result = call("luckycatSubscribeShake", "{\"type\":0}").get(0);
        assertEquals(0, result.getCode());
        assertEquals("failed", result.getMsg());
        assertEquals("fail", xcall(LuckycatSubscribeShake.class, "{\"type\":0}").get(0).get("msg"));
    }

    @Test
    public void vibrateStartsAndStops() throws Exception {
        // The shadow of the system Vibrator lets the test read whether it is vibrating and for how
        // many milliseconds.
        ShadowVibrator vibrator = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
        assertEquals(1, call("luckycatStartVibrate", "{\"duration\":500}").get(0).getCode());
        assertTrue(vibrator.isVibrating());
        // The duration parameter reaches the vibrator unchanged: 500 in the JSON gives 500 ms.
        assertEquals(500, vibrator.getMilliseconds());
        assertEquals(1, call("luckycatStopVibrate", "{}").get(0).getCode());
        assertFalse(vibrator.isVibrating());

        // The same vibrator shadow is reused after the JS stop, so 300 here shows the XBridge
        // start replaced the earlier 500 ms.
        assertEquals(1, xcall(LuckycatStartVibrate.class, "{\"duration\":300}").get(0).get("code"));
        assertEquals(300, vibrator.getMilliseconds());
        assertEquals(1, xcall(LuckycatStopVibrate.class, "{}").get(0).get("code"));
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void locationAnswersWhenTheHostAnswers() throws Exception {
        // Location answers asynchronously: the bridge hands the request to the host and answers
        // only when the host's callback fires, so the list is empty right after the call.
        List<BridgeResult> page = call("luckycatStartLocation", "{\"business_id\":\"loc\"}");
        assertTrue(page.isEmpty());
        // locationRequests holds (business_id, callback) pairs in call order: index 0 is this
        // request and index 1 the XBridge one below.
        Pair<String, ILocationCallback> request = depends.locationRequests.get(0);
        assertEquals("loc", request.first);
        // Host success gives the page code 1 and logs "shake_action_trigger".
        request.second.onSuccess();
        assertEquals(1, page.get(0).getCode());
        assertTrue(depends.appLogEvents.contains("shake_action_trigger"));

        List<Map<String, ?>> lynx = xcall(LuckycatStartLocation.class, "{\"business_id\":\"loc2\"}");
        assertTrue(lynx.isEmpty());
        request = depends.locationRequests.get(1);
        assertEquals("loc2", request.first);
        // Host failure with message "denied" reaches the XBridge caller as code 0 with that same
        // message as msg.
        request.second.onFail("1", "denied");
        assertEquals(0, lynx.get(0).get("code"));
        assertEquals("denied", lynx.get(0).get("msg"));
    }
}
