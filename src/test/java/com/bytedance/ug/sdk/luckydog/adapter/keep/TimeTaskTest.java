package com.bytedance.ug.sdk.luckydog.adapter.keep;

import android.app.Activity;

import com.bytedance.ug.sdk.lucky.service.timertask.ITimerTask;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.task.AppActivateTimerManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class TimeTaskTest {

    /** One period of the host's timer (scene, ms, ...); the plug-in handles it off the main thread. */
    private static Map<String, Long> ms(Object... sceneAndMs) {
        Map<String, Long> map = new HashMap<>();
        for (int i = 0; i < sceneAndMs.length; i += 2) {
            // Even positions are scene names and odd positions are ms. An odd-length array throws
            // ArrayIndexOutOfBoundsException.
            map.put((String) sceneAndMs[i], ((Number) sceneAndMs[i + 1]).longValue());
        }
        return map;
    }

    private static void kept(String localTime) throws Exception {
        // This is a substring match, so "read_time = 14" would also match 140. Keep the expected
        // values free of such overlaps.
        waitFor(() -> AppActivateTimerManager.getInstance().getLocalTime().contains(localTime));
    }

    /** Waits for the n-th upload to be done: its result event, then the request flag is released. */
    private static void uploaded(HostDepends depends, int n) throws Exception {
        waitFor(() -> Collections.frequency(depends.appLogEvents, "upload_time_result") == n);
        // Nothing observable marks the release of the request flag; the fixed 200 ms is the margin
        // for it.
        Thread.sleep(200);
    }

    @Test
    public void hostTimerServiceTimesTheScenesAndTheKeptSecondsGoWithAckTime() throws Exception {
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            backend.setSettings(new JSONObject().put("scene_time_infos", new JSONArray()
                    .put(new JSONObject().put("app_id", 2329).put("scenes", new JSONArray().put("scene_video")))));
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            // Waits for both the settings request and the scene list of app 2329, so the plug-in's
            // task exists before it is read.
            waitFor(() -> HostAppConfig.getLuckyDogSettingReqStatus() && !LuckyDogServerStorage.getTimeScenes(2329).isEmpty());
            HostDepends.TimerTasks timer = ((HostApplication) RuntimeEnvironment.getApplication()).timerTasks;

            // the plug-in runs one 5 s task with the host's timer service
            assertEquals(1, timer.tasks.size());
            ITimerTask task = timer.tasks.get(0);
            assertEquals("luckydog_scene_time", task.getTaskId());
            assertEquals(5000L, task.timeInterval());

            // below both intervals (usage 60 s, read 30 s) the seconds are kept, ms cut to whole s
            timer.report(ms("scene_app_lifecycle", 20_000, "scene_video", 10_500, "scene_album_feed", 4_000));
            // read 14 = scene_video 10 (10_500 cut to 10) + scene_album_feed 4. The 20 s of
            // scene_app_lifecycle go to usage.
            kept("read_time = 14");
            // Usage 20 s < 60 s and read 14 s < 30 s, so nothing is sent yet.
            assertEquals(0, backend.requestCount("/ack_time/"));
            // crossing the read interval sends all that was kept; scenes the task did not ask for
            // are not counted, and scenes missing from the settings' list are not sent
            timer.report(ms("scene_app_lifecycle", 10_000, "scene_video", 20_000, "scene_unasked", 90_000));
            // Read is now 14 + 20 = 34 ≥ 30, so one upload sends usage 20 + 10 = 30 and read 34.
            // scene_unasked's 90 s are in neither.
            uploaded(depends, 1);
            assertEquals(30, backend.usageSeconds());
            assertEquals(34, backend.readSeconds());
            assertEquals(Collections.singletonMap("scene_video", 30L), backend.sceneSeconds());

            // a failed upload keeps the seconds, and the next upload waits for twice the interval
            backend.failNext("/ack_time/", 200);
            timer.report(ms("scene_video", 30_000));
            uploaded(depends, 2);
            timer.report(ms("scene_video", 25_000));
            // 30 s kept from the failed upload + 25 = 55. That is below the doubled 60 s interval,
            // so no third request is made.
            kept("read_time = 55");
            assertEquals(2, backend.requestCount("/ack_time/"));
            timer.report(ms("scene_video", 5_000));
            // 55 + 5 = 60 reaches the doubled interval. The totals become read 34 + 60 = 94 and
            // scene_video 30 + 60 = 90.
            uploaded(depends, 3);
            assertEquals(94, backend.readSeconds());
            assertEquals(Collections.singletonMap("scene_video", 90L), backend.sceneSeconds());

            // going to the background sends what is kept, however little
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            timer.report(ms("scene_app_lifecycle", 3_000));
            kept("usage_time = 3");
            activity.pause().stop();
            uploaded(depends, 4);
            // 30 from the first upload + 3 = 33.
            assertEquals(33, backend.usageSeconds());
        } finally {
            // Stopped in finally, so a failed assertion does not leave the backend running for the
            // next test.
            backend.stop();
        }
    }
}
