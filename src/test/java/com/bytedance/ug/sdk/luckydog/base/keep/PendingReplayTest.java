/*
 * Checks that openSchema calls made before init are held and replayed. Of two early calls only the
 * later schema stays pending, and init hands that one to the host exactly once. The backend is
 * stopped in finally.
 */
package com.bytedance.ug.sdk.luckydog.base.keep;

import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class PendingReplayTest {

    @Test
    public void callsBeforeInitAreReplayedOnceAfterIt() throws Exception {
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            // This first pending schema is replaced by the next call and never reaches the host.
            LuckyDogSDK.openSchema(RuntimeEnvironment.getApplication(), "https://first.example/page");
            LuckyDogSDK.openSchema(RuntimeEnvironment.getApplication(), "https://host-page.example/detail?id=1");
            assertEquals("https://host-page.example/detail?id=1", LuckyDogSDKApiManager.getInstance().getPendingSchema());

            // The assert follows init directly, so the replay happens before initSdk returns.
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());

            // only the latest pending schema is kept, and it goes to the host once
            assertEquals(Collections.singletonList("https://host-page.example/detail?id=1"), depends.openedSchemas);
        } finally {
            backend.stop();
        }
    }
}
