package com.bytedance.ug.sdk.luckydog.base.task;

import android.app.Activity;
import android.os.SystemClock;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.manager.DependManager;
import com.bytedance.ug.sdk.luckydog.base.settings.HostAppConfig;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Scene time in a host build without the adapter part: the SDK times the scenes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DefaultSceneTimeTest {

    /** Waits for the n-th upload to be done: its result event, then the request flag is released. */
    private static JSONObject uploaded(LuckyDogBackendStandIn backend, HostDepends depends, int n) throws Exception {
        // The result event comes before the request flag is released. The 200 ms gives the release
        // time before the next upload is started.
        waitFor(() -> Collections.frequency(depends.appLogEvents, "upload_time_result") == n);
        Thread.sleep(200);
        return backend.lastRequest("/ack_time/").json;
    }

    private static long sceneTime(JSONObject ackTime) throws Exception {
        JSONObject scene = ackTime.getJSONArray("scenes").getJSONObject(0);
        assertEquals("scene_a", scene.getString("scene_id"));
        return scene.getLong("scene_time");
    }

    @Test
    public void startConsumeAndStopTimeTheSceneAndTheSecondsGoWithAckTime() throws Exception {
        // the adapter part is left out of this build: DependManager finds none
        Field tried = DependManager.class.getDeclaredField("sInitLuckyDogAdapterApi");
        tried.setAccessible(true);
        tried.setBoolean(null, true);
        assertNull(DependManager.getLuckyDogAdapterImpl());

        // an earlier session today kept 5 s; the device has restarted since, so the server time
        // is not known again until the first answer
        long now = System.currentTimeMillis();
        // Today's date, so the 5 s kept are counted as today's and added to what follows.
        RuntimeEnvironment.getApplication().getSharedPreferences("luckydog_task_union.prefs", 0).edit()
                .putString("key_save_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)))
                .putInt("key_usage_time", 5).putInt("key_read_time", 5).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("activity_local", 0).edit()
                .putLong("key_time_interval", now - 3_600_000 - SystemClock.elapsedRealtime())
                .putLong("key_last_server_time", now).commit();

        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            // The same app id the wait below reads scenes for.
            backend.setSettings(new JSONObject().put("scene_time_infos", new JSONArray()
                    .put(new JSONObject().put("app_id", 2329).put("scenes", new JSONArray().put("scene_a")))));
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            // Both the settings answer and the stored scenes must be there before timing, or
            // scene_a is unknown.
            waitFor(() -> HostAppConfig.getLuckyDogSettingReqStatus() && !LuckyDogServerStorage.getTimeScenes(2329).isEmpty());
            ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();

            // consumed seconds outside a running timer count as usage and reading, on top of the
            // kept 5 s; 40 s is past the 30 s read interval, so they are sent at once
            sdk.setConsumeDuration("scene_a", 40);
            JSONObject first = uploaded(backend, depends, 1);
            // 5 kept + 40 consumed = 45.
            assertEquals(45, first.getInt("usage_time"));
            assertEquals(45, first.getInt("read_time"));
            assertEquals(40, sceneTime(first));

            // while the scene timer runs, consumed seconds add reading only
            sdk.startTimer("scene_a");
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            sdk.setConsumeDuration("scene_a", 30);
            JSONObject second = uploaded(backend, depends, 2);
            // With the timer running, only reading grew by the 30 s, so it is 30 s ahead of usage.
            assertEquals(30, second.getInt("read_time") - second.getInt("usage_time"));
            assertEquals(second.getInt("read_time"), sceneTime(second));

            // the timer adds 5 s to the scene each period; stopping it and going to the background
            // sends what it counted
            waitFor(() -> AppActivateTimerManager.getInstance().getLocalTime().contains("{scene_a="));
            sdk.stopTimer("scene_a");
            activity.pause().stop();
            JSONObject third = uploaded(backend, depends, 3);
            long read = third.getLong("read_time");
            // Counted in 5 s periods, so the total is a positive multiple of 5.
            assertTrue(read > 0 && read % 5 == 0);
            assertEquals(read, sceneTime(third));
            assertTrue(third.getLong("usage_time") >= read);
        } finally {
            backend.stop();
        }
    }

    @Test
    public void timerStartedAgainBeforeItStopsKeepsRunning() {
        // A second start while the timer runs must not throw. The stop leaves no timer running for
        // other tests.
        TimerTaskManager.getInstance().startTimerTask();
        TimerTaskManager.getInstance().startTimerTask();
        TimerTaskManager.getInstance().stopTimerTask();
    }
}
