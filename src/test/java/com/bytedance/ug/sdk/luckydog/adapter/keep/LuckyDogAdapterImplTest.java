/*
 * Checks that shake listeners added through the SDK API are called when DeviceJobs.feed plays
 * accelerometer input, and are no longer called once removed. setUp starts the device jobs with
 * settings that turn shaking on, then takes the SDK singleton the tests register on. Each test
 * removes what it added, so the next one starts without listeners.
 */
package com.bytedance.ug.sdk.luckydog.adapter.keep;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.host.HostApplication;

import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shakes heard through the host's motion service, the default for app 2329. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogAdapterImplTest {

    private ILuckyDogSDKApi sdk;

    @Before
    public void setUp() throws Exception {
        DeviceJobs.start("{\"shake_data\":{\"shake_enable\":1}}");
        sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
    }

    @Test
    public void shakeReachesListenerUntilRemoved() {
        List<String> heard = new ArrayList<>();
        assertTrue(sdk.addShakeListener("scene", 0, () -> heard.add("scene")));
        feed(15f, 3, 20);
        assertEquals(1, heard.size());

        sdk.removeShakeListener("scene");
        // The same feed is repeated after removal, so a count still at one shows the listener was
        // detached, not that the shake was too weak.
        feed(15f, 3, 20);
        assertEquals(1, heard.size());
    }

    @Test
    public void sensitiveTypeHearsAWeakerShake() {
        List<String> heard = new ArrayList<>();
        assertTrue(sdk.addShakeListener("normal", 0, () -> heard.add("normal")));
        assertTrue(sdk.addShakeListener("sensitive", 1, () -> heard.add("sensitive")));
        // A feed at 12 instead of 15 reaches only the listener added with type 1, so the list
        // holds just "sensitive"; the type 0 listener needs the stronger feed used in the first
        // test.
        feed(12f, 3, 20);
        assertEquals(Collections.singletonList("sensitive"), heard);
        sdk.removeShakeListener("sensitive");
        sdk.removeShakeListener("normal");
    }
}
