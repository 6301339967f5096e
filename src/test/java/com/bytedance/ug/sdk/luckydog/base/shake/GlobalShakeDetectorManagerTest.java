package com.bytedance.ug.sdk.luckydog.base.shake;

import android.app.Activity;

import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.await;
import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.feed;
import static com.bytedance.ug.sdk.luckydog.base.shake.DeviceJobs.sensors;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The global shake, started on token success, through the host's motion service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class GlobalShakeDetectorManagerTest {

    @Test
    public void foregroundShakeShowsTheLetterAsANotification() throws Exception {
        HostDepends depends = DeviceJobs.start("{\"shake_data\":{\"shake_enable\":1}}");
        LuckyDogBackendStandIn backend = DeviceJobs.backend;
        backend.setInteractiveLetter(new JSONObject("{\"letter_id\":7,\"title\":\"shake letter\"}"));
        // The global shake starts on token success, so wait until a token has been issued.
        assertTrue(await(() -> !backend.issuedTokens().isEmpty()));

        // Entering the foreground (re-)adds the global listener on the SDK's executor.
        depends.shakeBlackActivities.add(Activity.class.getName());
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(await(() -> !sensors().getListeners().isEmpty()));
        // A shake on a black-listed page asks nothing; on another page it fetches the letter.
        feed(15f, 3, 20);
        depends.shakeBlackActivities.clear();
        // Shaken until it asks (the foreground re-add may still be running).
        assertTrue(await(() -> {
            feed(15f, 3, 20);
            return WindowLocalStorage.INSTANCE.getNotificationSet() != null;
        }));
        assertEquals(7L, WindowLocalStorage.INSTANCE.getNotificationSet().iterator().next().notificationId);
        assertTrue(depends.appLogEvents.contains("basic_fake_push_receive"));
        // Within the interval a shake asks nothing more.
        feed(15f, 3, 20);
        Thread.sleep(300);
        // Exactly one letter request, from the first shake off the black list.
        assertEquals(1, backend.requestCount("/interactive/get_data/"));

        // In the background the global listener is removed.
        activity.pause().stop();
        assertTrue(await(() -> sensors().getListeners().isEmpty()));
    }
}
