/*
 * Starts the backend and registers a token listener before init. It then initializes the SDK while
 * the host has no device id and checks that no apply_token request goes out. The host's device id
 * is then set and the SDK is told through onDeviceIdUpdate. After that, the token is applied for
 * with that id, and the first-token event reaches the listener. The backend is stopped in finally,
 * so a failed assertion does not leave it running.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion;

import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitForMovingClock;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A host whose device register answers after init: the token is applied for once the id arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class TokenUnionLateDeviceIdTest {

    @Test
    public void theDeviceIdSetAfterInitGetsTheToken() throws Exception {
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
            ILuckyDogSDKApi impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
            // A thread-safe list, because the waiting loop reads it while listener callbacks add
            // to it.
            List<String> events = new CopyOnWriteArrayList<>();
            impl.addTokenInitListener(new TokenUnionSDKTest.Recorder(events));
            HostDepends depends = new HostDepends(application, null);
            LuckyDogSDK.initWithCallBack(application, depends.buildConfig(true), null);
            // Runs queued main-looper work, then gives background threads 300 ms of real time, so
            // an early apply_token would already be counted by the assertion below.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            assertEquals(0, backend.requestCount("/activity/apply_token/"));

            // The host's depends object and the SDK both get the new id before the wait starts.
            depends.deviceId = "example-device-late";
            impl.onDeviceIdUpdate("example-device-late");
            // Waits until the backend has issued a token and the listener recorded token:true,
            // that is, the token was reported as the first one.
            waitForMovingClock(() -> !backend.issuedTokens().isEmpty() && events.contains("token:true"));
            assertEquals("example-device-late", backend.lastRequest("/activity/apply_token/").params.get("device_id"));
            // each wait for the device id stops once it has called back
            waitForMovingClock(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("TokenUnionSDK_ConfigUpdateManager")));
        } finally {
            backend.stop();
        }
    }
}
