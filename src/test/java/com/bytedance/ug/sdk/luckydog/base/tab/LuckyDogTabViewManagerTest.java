package com.bytedance.ug.sdk.luckydog.base.tab;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.util.LuckyDogTabViewUtil;
import com.bytedance.ug.sdk.luckydog.api.view.LuckyDogTabViewGroup;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogTabViewManagerTest {

    /** The smallest Lottie document the library accepts: no layers, one second at 30 fps. */
    static final String LOTTIE = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":10,\"h\":10,\"layers\":[]}";

    static LuckyDogBackendStandIn backend;
    private static long clockBase;

    /** Starts the backend; its clock goes with the device's (Robolectric's) clock. */
    static LuckyDogBackendStandIn startBackend() throws Exception {
        backend = ExampleHost.startBackend();
        // Wall time at elapsedRealtime zero, taken once, so later device time is clockBase plus
        // elapsedRealtime.
        clockBase = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        return backend;
    }

    static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        // The offset is the device clock's lead over System.currentTimeMillis. Every idle moves
        // the backend's time by as much as the device's.
        backend.setClockOffset(clockBase + SystemClock.elapsedRealtime() - System.currentTimeMillis());
    }

    /** Waits up to 10 s, the device clock going with real time, so a round trip takes time. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // 10_000_000_000 ns is 10 s of real time, whatever the device clock does.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // The real sleep lets the request threads work. The idle then moves the device clock
            // by the same 20 ms, so both clocks go together.
            Thread.sleep(20);
            idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * The next settings poll brings the backend's current document. A poll is armed with the
     * interval stored before its answer (60 s, or 180 s while none was stored), and only once the
     * answer is in, so the clock moves on a minute at a time until one comes.
     */
    static void poll() throws InterruptedException {
        int before = backend.requestCount("/get_settings/");
        // At most four 61 s steps. Three of them (183 s) already pass the 180 s interval used
        // while none is stored.
        for (int minute = 0; minute < 4 && backend.requestCount("/get_settings/") == before; minute++) {
            idleFor(Duration.ofSeconds(61));
            // Each step gets up to 3 s of real time for the request to arrive.
            long end = System.nanoTime() + 3_000_000_000L;
            while (backend.requestCount("/get_settings/") == before && System.nanoTime() < end) {
                Thread.sleep(20);
                idleFor(Duration.ofMillis(20));
            }
        }
        assertTrue("timed out waiting for settings poll", backend.requestCount("/get_settings/") > before);
    }

    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A Lottie file in the host's offline package, with the images folder beside it. */
    static String putLottie(HostDepends depends, String path) throws Exception {
        File file = new File(depends.offlineDir, path);
        // mkdirs returns false if the folder exists, so each path can be used only once per run.
        assertTrue(new File(file.getParentFile(), "images").mkdirs());
        Files.write(file.toPath(), LOTTIE.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    static JSONObject settingsWithTabs(JSONObject... tabs) throws Exception {
        // A 60 s poll_interval keeps later polls a minute apart, as poll() expects.
        return new JSONObject().put("poll_interval", 60).put("tab_info", new JSONObject().put("tab_infos", new JSONArray(Arrays.asList(tabs))));
    }

    @Test
    public void tabFromSettingsReachesTheObserverAndTheEntranceAndGoesWithThem() throws Exception {
        HostDepends.Entrance entrance = ((HostApplication) RuntimeEnvironment.getApplication()).entrance;
        startBackend();
        try {
            // the host adds its observer before the SDK is started: it is held until init
            backend.setSettings(new JSONObject().put("poll_interval", 60));
            List<LuckyDogTabViewGroup> updates = Collections.synchronizedList(new ArrayList<>());
            ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
            sdk.addTabStatusObserver(updates::add);
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            waitFor("first settings", () -> backend.requestCount("/get_settings/") > 0);

            backend.putFile("/tab/icon.png", png());
            backend.putFile("/tab/tip.png", png());
            String lottiePath = putLottie(depends, "tab/anim/data.json");
            // Times are relative to the backend's clock, so the tab window is open: it began a
            // minute ago and ends a day later.
            long now = backend.now();
            backend.setSettings(settingsWithTabs(new JSONObject()
                    .put("tab_id", 11).put("start_time_ms", now - 60_000).put("end_time_ms", now + 86_400_000)
                    .put("tab_conf", new JSONObject().put("icon_url", "https://img.example/tab/icon.png")
                            .put("icon_content", "Gifts").put("icon_size", "36,30"))
                    .put("tip_conf", new JSONObject().put("content", "Open me").put("background_url", "https://img.example/tab/tip.png")
                            .put("disappear_tapped", true).put("show_duration_ms", 0).put("frame", "2,3,80,20"))
                    .put("lottie_conf", new JSONObject().put("lottie_url", "https://img.example/tab/anim/data.json")
                            .put("repeat", true).put("click_disappear", true))));
            poll();

            // Earlier updates may be null, so only a non-null last update counts.
            waitFor("tab view", () -> !updates.isEmpty() && updates.get(updates.size() - 1) != null);
            LuckyDogTabViewGroup view = updates.get(updates.size() - 1);
            TextView tips = view.findViewById(R.id.luckydog_tv_tips);
            View lottie = view.findViewById(R.id.luckydog_lottie_view);
            waitFor("tips and lottie", () -> tips.getVisibility() == View.VISIBLE && lottie.getVisibility() == View.VISIBLE);

            assertEquals("Gifts", view.getTabName());
            ImageView icon = view.findViewById(R.id.luckydog_iv_tab_view);
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
            assertEquals(36, icon.getLayoutParams().width);
            assertEquals("Open me", tips.getText().toString());
            assertTrue(LuckyDogTabViewUtil.getInstance().isShowCacheTab());
            // the entrance got the downloaded icon, the Lottie from the offline package and the tips
            String iconOp = entrance.ops.get(0);
            assertTrue(iconOp, iconOp.startsWith("icon file://") && iconOp.endsWith(" 36.0x30.0"));
            // The search starts at 5 to skip the space after "icon" and stop at the space before
            // the size.
            assertTrue(new File(iconOp.substring("icon file://".length(), iconOp.indexOf(' ', 5))).isFile());
            assertTrue(entrance.ops.toString(), entrance.ops.contains("lottie " + lottiePath + " " + Integer.MAX_VALUE + " true"));
            assertTrue(entrance.ops.toString(), entrance.ops.contains("tips Open me " + Long.MAX_VALUE + " true true"));

            // a click on the entrance takes the tips and the Lottie away, once for this tab
            entrance.click.onClick(null);
            assertEquals(View.INVISIBLE, tips.getVisibility());
            assertEquals(View.GONE, lottie.getVisibility());
            assertEquals(View.VISIBLE, icon.getVisibility());
            // Recorded per tab id, so tab 11 does not get its Lottie again.
            assertTrue(LuckyDogLocalStorage.hasShownLottie(11));
            assertTrue(depends.appLogEvents.contains("luckydog_tab_click"));
            assertTrue(entrance.ops.containsAll(Arrays.asList("recover Tips", "recover Lottie")));

            // the next settings carry no tab: the observer gets null and the entrance its default
            backend.setSettings(settingsWithTabs());
            entrance.ops.clear();
            poll();
            waitFor("tab removed", () -> updates.get(updates.size() - 1) == null);
            // (a show still on its way from the last tab may come first)
            assertEquals(Arrays.asList("recover Icon", "recover Lottie", "recover Tips"),
                    entrance.ops.subList(Math.max(0, entrance.ops.size() - 3), entrance.ops.size()));
            assertNull(LuckyDogTabViewManager.getInstance().getTabView());
            assertFalse(LuckyDogTabViewUtil.getInstance().isShowCacheTab());

            // after removeAllTabStatusObserver a new tab reaches no observer; an empty (null)
            // entry before it in the list is skipped
            sdk.removeAllTabStatusObserver();
            // Any observer call after this would make the list longer than this count.
            int seen = updates.size();
            // A null entry heads the list. Tab 12 after it must still be picked.
            backend.setSettings(settingsWithTabs(null, new JSONObject()
                    .put("tab_id", 12).put("start_time_ms", now - 60_000).put("end_time_ms", now + 86_400_000)
                    .put("tab_conf", new JSONObject().put("icon_url", "https://img.example/tab/icon.png").put("icon_content", "More"))));
            poll();
            waitFor("second tab", () -> LuckyDogTabViewManager.getInstance().getTabView() != null);
            // Runs all main-thread posts, so a pending observer call would have landed by now.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(seen, updates.size());
            assertTrue(entrance.ops.toString(), entrance.ops.stream().anyMatch(op -> op.startsWith("icon file://")));

            // back in the foreground the tab's next update is set from the list, past the null
            List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<>());
            // Catches errors thrown on any thread while the app goes to the background and back.
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
            // The first activity goes to the background, then a second brings the app to the
            // foreground.
            Robolectric.buildActivity(Activity.class).setup().pause().stop();
            Robolectric.buildActivity(Activity.class).setup();
            // Real time for the foreground work on background threads to run.
            Thread.sleep(500);
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            backend.stop();
        }
    }
}
