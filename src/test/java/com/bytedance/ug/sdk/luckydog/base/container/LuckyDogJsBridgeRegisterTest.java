/*
 * One test drives the SDK's bridge surface on pages. It first adds an accelerometer to
 * Robolectric's sensor manager and forbids the shake adapter in the host's extra config. It then
 * starts the backend with shaking enabled, inits the SDK and waits for the settings event to reach
 * pages. Next it calls every JS bridge name on a WebView and handles each XBridge class made
 * through its generated creator. Last it sends a burst of sensor events and asks to show a dialog.
 * It checks the answers and the events the host records for web and Lynx pages.
 */
package com.bytedance.ug.sdk.luckydog.base.container;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.Pair;
import android.webkit.WebView;

import com.bytedance.ies.xbridge.JsonXReadableMap;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.sdk.bridge.js.JsBridgeManager;
import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.model.AppExtraConfig;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's bridge calls by name reach the registered methods and their answers come back; the
 * events the plug-in sends reach the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogJsBridgeRegisterTest {

    /**
     * The shared params object below carries the fields these methods read.
     * luckycatUnSubscribeShake comes before luckycatSubscribeShake, so the web page's last shake
     * call is a subscribe and it keeps a listener for the shake at the end.
     */
    private static final List<String> JS_METHODS = Arrays.asList(
            "luckycatGetSettingsInfo", "luckycatGetBatchSettingsInfo", "luckycatSyncTokenToClipboard",
            "luckycatUnSubscribeShake", "luckycatSubscribeShake", "luckycatStartVibrate",
            "luckycatStopVibrate", "luckycatStartLocation", "luckycatStartScanTask", "luckycatStopScanTask",
            "luckycatGetDogCommonParams", "luckycatGetUnionInfo", "luckycatDeleteUnionInfo",
            "luckydogOperateAudio", "luckycatDialogQueueIsEmpty", "luckycatDialogAction");

    private HostDepends depends;
    private SensorManager sensors;

    /** Waits up to 10 s for done, answering the location uploads the host was asked for meanwhile. */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            synchronized (depends.locationRequests) {
                for (Pair<String, ILocationCallback> request : depends.locationRequests) {
                    request.second.onSuccess();
                }
                depends.locationRequests.clear();
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private void shake() {
        // Twenty readings of 15 along x, 20 ms apart in sensor time: timestamps are in
        // nanoseconds, 1_000_000_000 + i * 20_000_000. The main looper is then run so that work
        // posted to it by the listeners is done.
        for (int i = 0; i < 20; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[]{15f, 0f, 0f}).setTimestamp(1_000_000_000L + i * 20_000_000L).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsByNameReachTheirMethodsAndEventsReachThePage() throws Exception {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Set before initSdk so that init sees it.
        HostDepends.extraConfig = new AppExtraConfig.Builder().setForbidShakeAdapter(true).build();
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        backend.setSettings(new JSONObject("{\"poll_interval\":30,\"shake_data\":{\"shake_enable\":1}}"));
        // An activity is set up first; the WebView below is built on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        depends = ExampleHost.initSdk(false, new StringBuilder());
        ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        // Waits until the shake setting is stored and the settings-data event has reached a Lynx
        // page. The web page is then checked without a further wait.
        await(() -> LuckyDogServerStorage.getShakeModel().getShakeEnable() == 1
                && depends.lynxEvents.contains("luckycatSubscribeSettingsData"));
        assertTrue(depends.webViewEvents.contains("luckycatSubscribeSettingsData"));

        // JS bridge: every registered name answers with its method's result
        WebView webView = new WebView(activity);
        sdk.registerBridgeV3(webView, null);
        JSONObject params = new JSONObject().put("activity_id", "a1").put("key", "k").put("keys", new JSONArray().put("k"))
                .put("business_id", "web").put("duration", 10).put("type", "stop").put("url", "https://a.example/a.mp3");
        Map<String, BridgeResult> answers = new ConcurrentHashMap<>();
        for (String name : JS_METHODS) {
            // Answers may come on other threads, so they go into a concurrent map keyed by method
            // name. The wait below needs one answer per name.
            JsBridgeManager.INSTANCE.call(webView, name, params, result -> {
                answers.put(name, result);
                return kotlin.Unit.INSTANCE;
            });
        }
        await(() -> answers.size() == JS_METHODS.size());
        for (BridgeResult result : answers.values()) {
            assertTrue(result.toString(), result.getData().has("bridge_version"));
        }
        for (String event : Arrays.asList("luckycatOnShake", "luckycatSubscribeSettingsData", "luckycatCanShowDialog")) {
            assertEquals("protected", JsBridgeManager.INSTANCE.getJsEventPrivilege(event));
        }

        // XBridge: the classes handed to the container at init, each made by its generated creator
        List<Class<? extends XBridgeMethod>> xBridges = ((HostApplication) RuntimeEnvironment.getApplication()).container.xBridges;
        // List.equals compares in order, so the classes handed to the container at init must match
        // getXBridge element by element.
        assertEquals(sdk.getXBridge(), xBridges);
        // Same params, now marked as coming from the Lynx page for the XBridge calls.
        params.put("business_id", "lynx");
        Map<String, Map<String, ?>> xAnswers = new ConcurrentHashMap<>();
        List<Class<? extends XBridgeMethod>> order = new ArrayList<>(xBridges);
        Collections.reverse(order); // unsubscribe before subscribe, so the Lynx page keeps its shake listener
        for (Class<? extends XBridgeMethod> cls : order) {
            String name = cls.getAnnotation(com.bytedance.sdk.xbridge.annotations.XBridgeMethod.class).name();
            // The creator class name is built from the method's annotation name. Its static create
            // must return an instance of exactly the listed class.
            XBridgeMethod method = (XBridgeMethod) Class.forName("com.bytedance.xbridge.cn.gen.xbridge_Creator_" + name)
                    .getMethod("create").invoke(null);
            assertSame(cls, method.getClass());
            method.handle(new JsonXReadableMap(params), data -> xAnswers.put(name, data), XBridgePlatformType.LYNX);
        }
        await(() -> xAnswers.size() == xBridges.size());
        for (Map<String, ?> answer : xAnswers.values()) {
            assertTrue(answer.toString(), answer.containsKey("code") && answer.containsKey("data"));
        }

        // events: a shake reaches the web page and the Lynx page subscribed above; a page's dialog
        // request is told when it may show
        shake();
        assertTrue(depends.webViewEvents.contains("luckycatOnShake"));
        assertTrue(depends.lynxEvents.contains("luckycatOnShake"));
        // The answer to this call is ignored. Success shows instead as the luckycatCanShowDialog
        // event reaching the web page.
        JsBridgeManager.INSTANCE.call(webView, "luckycatDialogAction", new JSONObject().put("type", "show").put("key", "k1"),
                result -> kotlin.Unit.INSTANCE);
        await(() -> depends.webViewEvents.contains("luckycatCanShowDialog"));
    }
}
