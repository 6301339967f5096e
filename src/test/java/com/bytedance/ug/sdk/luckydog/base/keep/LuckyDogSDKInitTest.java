/*
 * Runs a full SDK init with debug on against the backend and checks what it leaves behind. That
 * includes the init callbacks written to the StringBuilder, the inited flag, the service in
 * UgServiceMgr and 14 XBridges handed to the host container. It also includes a settings request
 * reaching the backend and a check tool log line. A second init must write nothing, showing that
 * later inits are ignored.
 */
package com.bytedance.ug.sdk.luckydog.base.keep;

import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.service.UgServiceMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import example.host.ExampleHost;
import example.host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogSDKInitTest {

    /**
     * Kept as a field so tearDown can stop it; it stays null if the test failed before starting
     * it.
     */
    private LuckyDogBackendStandIn backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
    }

    @Test
    public void initRunsTheWholeStartAgainstTheBackend() throws Exception {
        backend = ExampleHost.startBackend();
        // The SDK must not be inited yet, or the callback output checked below would not come from
        // this init.
        assertFalse(LuckyDogSDK.isSDKInited());

        StringBuilder out = new StringBuilder();
        ExampleHost.initSdk(true, out);

        // Each callback writes its name and a newline, start before finish.
        assertEquals("onInitStart\nonInitFinish\n", out.toString());
        assertTrue(LuckyDogSDK.isSDKInited());
        assertNotNull(UgServiceMgr.get(ILuckyDogService.class));
        HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
        assertEquals(14, application.container.xBridges.size());
        // the settings manager asks the backend for the campaign settings
        long end = System.nanoTime() + 60_000_000_000L;
        while (backend.requestCount("/get_settings/") == 0 && System.nanoTime() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(backend.requestCount("/get_settings/") > 0);
        // with debug on, the SDK's checks report to the check tool
        assertTrue(ShadowLog.getLogsForTag("CheckToolSDK").stream()
                .anyMatch(log -> log.msg.contains("LuckyDogSDKImpl_onDeviceIdUpdateInner()")));

        // a second init is ignored, its callbacks included
        StringBuilder again = new StringBuilder();
        // Same arguments as the first init; the empty output shows no callback ran the second
        // time.
        ExampleHost.initSdk(true, again);
        assertEquals("", again.toString());
    }
}
