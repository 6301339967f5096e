/*
 * Checks that the scan task bridges reach the host. After initialising the SDK against the
 * backend, the start and stop methods are called once through a WebView's JS bridge. They are then
 * called again through each XBridge class in the host container whose simple name contains
 * "ScanTask". depends.scanTasks records in order every start or stop the host received, and every
 * answer must carry code 1. The backend is stopped in finally so a failed assertion does not leave
 * it running.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge;

import android.webkit.WebView;

import com.bytedance.ies.xbridge.JsonXReadableMap;
import com.bytedance.ies.xbridge.XBridgeMethod;
import com.bytedance.ies.xbridge.XBridgePlatformType;
import com.bytedance.sdk.bridge.js.JsBridgeManager;
import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ScanTaskBridgeTest {

    @Test
    public void pageStartsAndStopsTheHostScanTaskThroughBothBridges() throws Exception {
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            // The StringBuilder collects the init callbacks' output, which this test does not
            // read.
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            HostApplication app = (HostApplication) RuntimeEnvironment.getApplication();

            // a web page through the JS bridge
            WebView webView = new WebView(app);
            LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().registerBridgeV3(webView, null);
            List<BridgeResult> results = new ArrayList<>();
            for (String name : Arrays.asList("luckycatStartScanTask", "luckycatStopScanTask")) {
                // The Kotlin callback must return Unit.INSTANCE; the asserts straight after the
                // loop expect both answers to have arrived before each call returns.
                JsBridgeManager.INSTANCE.call(webView, name, new JSONObject(), result -> {
                    results.add(result);
                    return kotlin.Unit.INSTANCE;
                });
            }
            assertEquals(Arrays.asList("start", "stop"), depends.scanTasks);
            assertEquals(2, results.size());
            for (BridgeResult result : results) {
                assertEquals(1, result.getCode());
            }

            // a Lynx page through the XBridges the host container received
            List<Map<String, ?>> answers = new ArrayList<>();
            // The iteration order of xBridges decides the recorded order, so the start class must
            // come before the stop class for the expected list to match, and exactly two classes
            // may match the name filter.
            for (Class<? extends XBridgeMethod> bridge : app.container.xBridges) {
                if (bridge.getSimpleName().contains("ScanTask")) {
                    // answers::add serves as the XBridge callback, so each handled method
                    // contributes one map.
                    bridge.newInstance().handle(new JsonXReadableMap(new JSONObject()), answers::add, XBridgePlatformType.LYNX);
                }
            }
            assertEquals(Arrays.asList("start", "stop", "start", "stop"), depends.scanTasks);
            assertEquals(2, answers.size());
            for (Map<String, ?> answer : answers) {
                assertEquals(1, answer.get("code"));
            }
        } finally {
            backend.stop();
        }
    }
}
