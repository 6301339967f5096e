package com.bytedance.ug.sdk.luckydog.window.container.bridge;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.bridge.js.JsBridgeManager;
import com.bytedance.sdk.bridge.model.BridgeResult;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogActivityManager;
import com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;
import kotlin.Unit;

import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.idle;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.nextStarted;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.popup;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.push;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.startedDialog;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A web page asks the native popup queue for a slot and holds it while its own dialog shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogDialogBridgeTest {

    /**
     * Static so the helpers can reach it. The test assigns it before any call.
     */
    static WebView webView;

    /**
     * Assumes the bridge calls back synchronously, and fails unless the code is success.
     */
    static JSONObject call(String method, JSONObject params) {
        BridgeResult[] result = new BridgeResult[1];
        JsBridgeManager.INSTANCE.call(webView, method, params, r -> {
            result[0] = r;
            return Unit.INSTANCE;
        });
        assertEquals(BridgeResult.CODE_SUCCESS, result[0].getCode());
        return result[0].getData();
    }

    static JSONObject action(String type, String key) throws Exception {
        // Every page action is sent with High priority.
        return call("luckycatDialogAction", new JSONObject().put("type", type).put("key", key).put("priority", "High"));
    }

    @Test
    public void pageHoldsTheSlotUntilItFinishes() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            // popups wait for the server's clock, which the SDK's first requests bring
            waitFor(() -> TimeManager.inst().getCurrentTimeStamp() > 0);
            webView = new WebView(page);
            LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().registerBridgeV3(webView, null);
            assertTrue(call("luckycatDialogQueueIsEmpty", new JSONObject()).getBoolean("is_empty"));

            // its turn comes at once: the page is told it may show its dialog
            action("show", "page-1");
            // The page learns of its turn through a web view event the host depends record.
            waitFor(() -> depends.webViewEvents.contains("luckycatCanShowDialog"));

            // while it holds the slot a server popup and a second page request wait
            push(1, popup(401, "Waiting", 3));
            // Popup 401 is queued but not started, because the page holds the slot.
            waitFor(() -> DialogActivityManager.containsDialog(401));
            action("show", "page-2");
            // check returns the key of the page request still waiting.
            assertEquals("page-2", action("check", "").getString("key"));
            assertFalse(call("luckycatDialogQueueIsEmpty", new JSONObject()).getBoolean("is_empty"));
            // renewal keeps the slot past the 15 s it is held for
            idle(Duration.ofSeconds(10));
            action("renewal", "page-1");
            // 10 s, a renewal, then 10 s more makes 20 s, past the 15 s hold. Without the renewal
            // the popup would have started.
            idle(Duration.ofSeconds(10));
            assertFalse(startedDialog());

            // finish frees the slot: the page's pending request goes, the popup shows
            action("finish", "page-1");
            assertEquals(LuckyDogFlexibleDialog.class.getName(), nextStarted().getComponent().getClassName());
            // An empty key means no page request is waiting any more.
            assertEquals("", action("check", "").getString("key"));
        } finally {
            backend.stop();
        }
    }
}
