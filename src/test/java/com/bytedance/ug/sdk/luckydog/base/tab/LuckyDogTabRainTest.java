/*
 * Robolectric test of a rain tab, using the helpers of LuckyDogTabViewManagerTest. It starts a
 * backend and the SDK, records each tab view the SDK hands to its observer, then serves tab
 * settings whose rain config asks for time correction. The host's campaign service then gives a
 * session starting 30 s later and lasting 90 s, and the test advances the main looper clock
 * through preheat, the start countdown, the rain, the end countdown and the end. Each stage is
 * checked both on the tab's tip text and lottie views and in the operations the host entrance
 * records.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.view.View;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.view.LuckyDogTabViewGroup;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManagerTest.idleFor;
import static com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManagerTest.png;
import static com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManagerTest.poll;
import static com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManagerTest.putLottie;
import static com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManagerTest.settingsWithTabs;
import static com.bytedance.ug.sdk.luckydog.base.tab.LuckyDogTabViewManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogTabRainTest {

    @Test
    public void rainTabTakesItsTimesFromTheHostAndCountsDownToTheRainAndItsEnd() throws Exception {
        HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
        HostDepends.Entrance entrance = application.entrance;
        LuckyDogBackendStandIn backend = LuckyDogTabViewManagerTest.startBackend();
        // The finally block stops the backend even when an assert fails.
        try {
            backend.setSettings(new JSONObject().put("poll_interval", 60));
            List<LuckyDogTabViewGroup> updates = Collections.synchronizedList(new ArrayList<>());
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().addTabStatusObserver(updates::add);
            // Waits until the SDK has made its first settings request before the tab document is
            // served.
            waitFor("first settings", () -> backend.requestCount("/get_settings/") > 0);

            backend.putFile("/tab/icon.png", png());
            backend.putFile("/tab/tip.png", png());
            String preheat = putLottie(depends, "rain/preheat/data.json");
            String rain = putLottie(depends, "rain/fall/data.json");
            // Times from the backend's clock: the tab started a minute ago and ends in an hour.
            long now = backend.now();
            // the session's times are not known yet: the host's campaign service corrects them
            backend.setSettings(settingsWithTabs(new JSONObject()
                    .put("tab_id", 21).put("start_time_ms", now - 60_000).put("end_time_ms", now + 3_600_000)
                    .put("tab_conf", new JSONObject().put("icon_url", "https://img.example/tab/icon.png").put("icon_content", "Rain"))
                    .put("tip_conf", new JSONObject().put("background_url", "https://img.example/tab/tip.png"))
                    .put("lottie_conf", new JSONObject().put("lottie_url", "https://img.example/rain/fall/data.json"))
                    .put("rain_conf", new JSONObject().put("rain_id", 7).put("need_time_correction", true)
                            .put("preheat_lottie_url", "https://img.example/rain/preheat/data.json")
                            .put("preheat_duration", 60).put("preheat_tip_content", "Rain soon")
                            .put("start_countdown_second", 10).put("start_countdown_tip", " s to rain")
                            .put("end_countdown_min", 1).put("end_countdown_min_tip", " min left")
                            .put("end_countdown_second", 10).put("end_countdown_second_tip", " s left"))));
            poll();
            waitFor("tab view", () -> !updates.isEmpty() && updates.get(updates.size() - 1) != null);
            LuckyDogTabViewGroup view = updates.get(updates.size() - 1);
            TextView tips = view.findViewById(R.id.luckydog_tv_tips);
            View lottie = view.findViewById(R.id.luckydog_lottie_view);
            // The tip stays hidden while the session's times are unknown.
            assertEquals(View.INVISIBLE, tips.getVisibility());

            // the host's campaign service learns the session: the rain starts in 30 s and lasts 90 s
            long start = TimeManager.inst().getCurrentTimeStamp() + 30_000;
            RedRainInfo session = new RedRainInfo("7", 0, start, start + 90_000, false);
            application.flower.setRains(session);
            waitFor("preheat", () -> "Rain soon".equals(tips.getText().toString()) && lottie.getVisibility() == View.VISIBLE);
            // The entrance records each operation as text, so these asserts check the exact
            // preheat lottie and tip calls.
            assertTrue(entrance.ops.toString(), entrance.ops.contains("lottie " + preheat + " " + Integer.MAX_VALUE + " false"));
            assertTrue(entrance.ops.toString(), entrance.ops.contains("tips Rain soon " + Long.MAX_VALUE + " false true"));

            idleFor(Duration.ofSeconds(25));
            // At 25 s, 5 s remain before the rain, inside the 10 s start countdown.
            assertTrue(tips.getText().toString(), tips.getText().toString().matches("[1-9] s to rain"));

            // At 35 s the rain has begun: the rain lottie plays and the tip is hidden.
            idleFor(Duration.ofSeconds(10));
            waitFor("rain", () -> entrance.ops.contains("lottie " + rain + " " + Integer.MAX_VALUE + " false"));
            assertEquals(View.INVISIBLE, tips.getVisibility());

            // the host's rain list changes during the rain: the end countdown follows
            idleFor(Duration.ofSeconds(65));
            application.flower.setRains(session);
            waitFor("end minute", () -> "1 min left".equals(tips.getText().toString()));
            // At 115 s, 5 s remain, inside the 10 s end countdown.
            idleFor(Duration.ofSeconds(15));
            assertTrue(tips.getText().toString(), tips.getText().toString().matches("[1-9] s left"));

            // Cleared so "recover Lottie" must come from the rain's end.
            entrance.ops.clear();
            // At 125 s the rain is over: the tip is hidden and the lottie gone.
            idleFor(Duration.ofSeconds(10));
            waitFor("rain over", () -> tips.getVisibility() == View.INVISIBLE && lottie.getVisibility() == View.GONE);
            assertTrue(entrance.ops.toString(), entrance.ops.contains("recover Lottie"));
        } finally {
            backend.stop();
        }
    }
}
