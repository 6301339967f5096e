package com.bytedance.ug.sdk.luckydog.base.task;

import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.tokenunion.api.ITokenInitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import example.host.ExampleHost;
import example.host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppActivateManagerTest {

    /** Polls for up to seconds, moving the main looper's clock on so the 1 s retry can run. */
    private static boolean waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        // The long multiplier keeps the product from overflowing int: 10 × 10^9 is past
        // Integer.MAX_VALUE.
        long end = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            // 100 ms of device time for every 50 ms of real time, so the 1 s retry comes after
            // about half a second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static boolean reported() {
        return SharePrefHelper.getInstance("luckydog_task_union.prefs").getPref("key_is_reported", false);
    }

    @Test
    public void installIsReportedAfterConsentWithOneRetryAndOnlyOnce() throws Exception {
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            ExampleHost.initSdk(false, new StringBuilder());
            ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
            // the token arrives at init, but nothing is sent before the privacy consent
            assertTrue(waitFor(10, () -> !backend.issuedTokens().isEmpty()));
            // A negative check: it waits the full 3 s and must see no ack.
            assertFalse(waitFor(3, () -> backend.requestCount("/ack_install/") > 0));

            // the first try fails (HTTP 500), its one retry fails too (err_no 1): no third try
            backend.failNext("/ack_install/", 500);
            backend.failNext("/ack_install/", 200);
            sdk.onPrivacyOk();
            assertTrue(waitFor(10, () -> backend.requestCount("/ack_install/") == 2));
            // Three more seconds with no third request: the single retry is the limit.
            assertFalse(waitFor(3, () -> backend.requestCount("/ack_install/") > 2));
            assertFalse(reported());

            // the next token success sends it again; it goes through and is remembered
            ((ITokenInitListener) sdk).onTokenSuccess(false);
            assertTrue(waitFor(10, AppActivateManagerTest::reported));
            // Three in all: the two failed tries and this one.
            assertEquals(3, backend.requestCount("/ack_install/"));
            assertEquals(1, backend.installAcks().size());
            assertEquals(backend.issuedTokens().get(0),
                    backend.installAcks().get(0).getJSONObject("act_common").getString("act_token"));

            // once reported it is not sent again
            ((ITokenInitListener) sdk).onTokenSuccess(false);
            sdk.onPrivacyOk();
            // Neither a token success nor consent after reporting sends another ack.
            assertFalse(waitFor(3, () -> backend.requestCount("/ack_install/") > 3));
        } finally {
            backend.stop();
        }
    }
}
