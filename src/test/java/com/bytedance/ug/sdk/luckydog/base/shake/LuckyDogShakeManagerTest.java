/*
 * Robolectric tests of the SDK's own shake detector, which the host turns on by forbidding the
 * shake adapter in its extra config. DeviceJobs.start starts the backend and the SDK on its first
 * call and adds an accelerometer for each test; feed sends timed accelerometer samples and idles
 * the main looper. The tests check delivery to a scene listener until it is removed, the timing
 * rules inside the detector's window, and the refusals for bad arguments or a switch that the
 * fetched settings turned off.
 */
package com.bytedance.ug.sdk.luckydog.base.shake;

import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.model.AppExtraConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.await;
import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's own detector, used when the host forbids the shake adapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogShakeManagerTest {

    /**
     * Settings template whose %d fills shake_data.shake_enable.
     */
    private static final String SETTINGS = "{\"poll_interval\":30,\"shake_data\":{\"shake_enable\":%d}}";

    private HostDepends depends;
    private ILuckyDogSDKApi sdk;

    @Before
    public void setUp() throws Exception {
        // Set before DeviceJobs.start, because the SDK is initialised only on its first call and
        // that first init uses this config.
        HostDepends.extraConfig = new AppExtraConfig.Builder().setForbidShakeAdapter(true).build();
        depends = DeviceJobs.start(String.format(SETTINGS, 1));
        sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
    }

    @Test
    public void shakeReachesListenerUntilRemoved() {
        List<String> heard = new ArrayList<>();
        assertTrue(sdk.addShakeListener("scene", 0, () -> heard.add("scene")));
        // 20 strong samples 20 ms apart span 380 ms, yet the listener hears one shake.
        feed(15f, 20, 20);
        assertEquals(1, heard.size());
        assertTrue(depends.appLogEvents.contains("luckydog_on_shake_sensor_date"));

        sdk.removeShakeListener("scene");
        // Two seconds of looper time pass before feeding again, beyond the 1.5 s of quiet after a
        // shake, so silence here comes from the removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        feed(15f, 20, 20);
        assertEquals(1, heard.size());
    }

    @Test
    public void detectorNeedsTheWindowMostlyAccelerating() {
        List<String> heard = new ArrayList<>();
        assertTrue(sdk.addShakeListener("rules", 0, () -> heard.add("rules")));
        // 180 ms of strong samples is shorter than the 250 ms window.
        feed(15f, 10, 20);
        assertEquals(0, heard.size());
        // A new detector: with calm samples (below 13 m/s2) first, too little of the window accelerates.
        assertTrue(sdk.addShakeListener("rules", 0, () -> heard.add("rules")));
        // 20 calm samples at 9 m/s², then 10 strong ones: the strong part is too small a share of
        // the window.
        feed(9f, 20, 20);
        feed(15f, 10, 20);
        assertEquals(0, heard.size());
        // A strong second pushes the calm samples out: one shake, then 1.5 s of quiet.
        feed(15f, 50, 20);
        assertEquals(1, heard.size());
        sdk.removeShakeListener("rules");
    }

    @Test
    public void refusesBadParametersAndADisabledSwitch() throws Exception {
        // An empty scene or a null listener is refused with false.
        assertFalse(sdk.addShakeListener("", 0, () -> { }));
        assertFalse(sdk.addShakeListener("scene", 0, null));
        // The next settings fetch turns shake off, and the one after on again.
        for (int enable = 0; enable <= 1; enable++) {
            DeviceJobs.backend.setSettings(new JSONObject(String.format(SETTINGS, enable)));
            sdk.onTeenModeRefresh(false);
            // A copy the lambda can capture, since the loop variable changes.
            int expected = enable;
            assertTrue(await(() -> LuckyDogServerStorage.getShakeModel().getShakeEnable() == expected));
            assertEquals(enable == 1, sdk.addShakeListener("scene", 0, () -> { }));
        }
        // Removes the listener the enable-1 round added, so later tests start without it.
        sdk.removeShakeListener("scene");
    }
}
