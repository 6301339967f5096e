/*
 * Tests the in-app letter banners that the SDK shows from msg_type 1 sync messages and from a
 * letter left in shared preferences by an earlier run. A one-time setup seeds that stored letter
 * and a server clock offset, starts the backend and the SDK, and captures the banner the init
 * check shows. The static fields outlive each test, so every test counts the host's show requests
 * from whatever earlier tests left. Banners are found as attached PushWindowScrollView views in
 * Robolectric's window manager. Time moves by idling the main looper, with real sleeps wherever
 * background work must run.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-app letters (msg_type 1) from the host's onSyncDataUpdate, and the letter stored by an
 * earlier session that the check at init shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class InAppNotificationTest {

    /**
     * Host callbacks returned by initSdk. notifications records each letter the host was asked to
     * show, and openedSchemas records each schema it opened. A non-null value also marks that the
     * one-time setup has run.
     */
    private static HostDepends depends;
    /** The banner the init check showed, caught in the one-time setup. */
    private static View initBanner;
    /** Robolectric resets its clock for each test; the SDK's server time must not go back. */
    private static long clock;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Moves Robolectric's uptime forward to where the last test ended. For example, with clock
        // 50 000 and a fresh uptime of 100, it advances by 49 900.
        if (clock > SystemClock.uptimeMillis()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(clock - SystemClock.uptimeMillis()));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs only while depends is null, so the SDK is started once and every later test relies
        // on it already running.
        if (depends == null) {
            // what an earlier session left: a queued letter and its clock offset to the server
            long now = System.currentTimeMillis();
            // Writes directly to the activity_local preferences. key_notification_set holds a JSON
            // array of letter strings, and key_time_interval holds wall time minus elapsed
            // realtime. The letter's show time is 1000 ms ago and its expiry 600 000 ms after
            // that, so it is due and unexpired at init. commit writes synchronously, before
            // initSdk runs.
            RuntimeEnvironment.getApplication().getSharedPreferences("activity_local", 0).edit()
                    .putString("key_notification_set", new JSONArray()
                            .put(letter(1, "Stored title", null, now - 1000).toString()).toString())
                    .putLong("key_time_interval", now - SystemClock.elapsedRealtime())
                    .commit();
            ExampleHost.startBackend();
            depends = ExampleHost.initSdk(false, new StringBuilder());
            initBanner = awaitBanner(1);
            // Waits out the stored banner with a 3000 ms span, so the tests start with no banner
            // on screen.
            dismissByTimeout(initBanner, 3000);
        }
    }

    @After
    public void tearDown() {
        // Records the uptime this test reached, for the next setUp to restore.
        clock = SystemClock.uptimeMillis();
    }

    /**
     * Expiry is always 600 000 ms after the show time. A null button leaves button_text out,
     * because org.json's put with a null value removes the key. The schema carries the id, so
     * tests can tell which letter was opened.
     */
    private static JSONObject letter(long id, String title, String button, long showTimeMs) throws Exception {
        return new JSONObject().put("letter_id", id).put("title", title).put("sub_title", "sub " + id)
                .put("button_text", button).put("schema", "snssdk2329://letter?id=" + id)
                .put("show_time_ms", showTimeMs).put("expire_time_ms", showTimeMs + 600_000);
    }

    /**
     * msg_id reuses letter_id, so pushing the same letter twice repeats the message id. Unlike the
     * toast push it does not idle the looper; callers wait for themselves.
     */
    private static void push(JSONObject data) throws Exception {
        WindowData windowData = new WindowData();
        windowData.data = new JSONObject().put("msg_id", data.getLong("letter_id")).put("msg_type", 1)
                .put("data", data).toString().getBytes();
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().onSyncDataUpdate(windowData);
    }

    /**
     * Advances the main looper's clock by ms and runs each task that falls due in that span. This
     * is how banner delays and timeouts are driven.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits until the host was asked to show {@code count} letters. */
    private static void awaitAsked(int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds. Each round sleeps so background
        // threads can work, then idles to run what they posted. More requests than expected also
        // fail the assertion.
        for (int i = 0; i < 200 && depends.notifications.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, depends.notifications.size());
    }

    /** Waits until the host was asked to show {@code count} letters, then for the banner on screen (shown 100 ms on). */
    private static View awaitBanner(int count) throws InterruptedException {
        awaitAsked(count);
        // 150 ms of looper time covers the 100 ms delay before the banner is added.
        idle(150);
        // Polls with 10 ms of looper time per round and may return null if no banner attaches
        // within the limit.
        for (int i = 0; i < 200 && banner() == null; i++) {
            Thread.sleep(50);
            idle(10);
        }
        return banner();
    }

    private static View banner() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
        // Scans from the most recently added view backwards and returns the newest banner that is
        // still attached, skipping removed ones.
        for (int i = views.size() - 1; i >= 0; i--) {
            View v = views.get(i);
            if (v instanceof PushWindowScrollView && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    private static String text(View banner, int id) {
        return ((TextView) banner.findViewById(id)).getText().toString();
    }

    /**
     * Brackets the timeout of a banner. With 3000 ms it must still be attached at 2000 ms of
     * looper time and gone by 3700 ms.
     */
    private static void dismissByTimeout(View banner, long durationMs) {
        idle(durationMs - 1000);
        assertTrue(banner.isAttachedToWindow());
        idle(1700);
        assertFalse(banner.isAttachedToWindow());
    }

    /**
     * Down time is 0 and t is the event time in ms. Only these relative times and the coordinates
     * matter to the gestures built from them.
     */
    private static MotionEvent touch(int action, long t, float x, float y) {
        return MotionEvent.obtain(0, t, action, x, y, 0);
    }

    @Test
    public void initCheckShowsStoredLetter() {
        assertNotNull(initBanner);
        assertEquals("Stored title", text(initBanner, R.id.tv_title));
    }

    @Test
    public void letterShowsTextsClickOpensSchemaAndShowsOnce() throws Exception {
        // Counting from the current size keeps the test independent of letters that earlier tests
        // showed.
        int shown = depends.notifications.size();
        // Takes the show time from the SDK's server clock, so the letter is due at once.
        long now = TimeManager.inst().getCurrentTimeStamp();
        push(letter(2, "Title two", "Open", now));
        View banner = awaitBanner(shown + 1);
        assertEquals("Title two", text(banner, R.id.tv_title));
        assertEquals("sub 2", text(banner, R.id.tv_subtitle));
        assertEquals("Open", text(banner, R.id.luckydog_tv_button));

        banner.findViewById(R.id.luckydog_tv_button).performClick();
        idle(1000);
        // The button click opens the letter's schema through the host and removes the banner
        // within 1000 ms.
        assertTrue(depends.openedSchemas.contains("snssdk2329://letter?id=2"));
        assertFalse(banner.isAttachedToWindow());

        // Pushes letter 2 again after it was shown. The sleep lets background handling run, 6000
        // ms of looper time covers any delay, and the host must get no new request.
        push(letter(2, "Title two", "Open", now));
        Thread.sleep(500);
        idle(6000);
        assertEquals(shown + 1, depends.notifications.size());
    }

    @Test
    public void letterWaitsForShowTimeThenTimesOut() throws Exception {
        int shown = depends.notifications.size();
        // Sets the show time 3000 ms ahead and a duration of 2, which the 2000 ms timeout below
        // confirms as seconds. After 2000 ms of looper time nothing has been asked. A further 1500
        // ms passes the show time.
        push(letter(3, "Later", null, TimeManager.inst().getCurrentTimeStamp() + 3000).put("duration", 2));
        Thread.sleep(500);
        idle(2000);
        assertEquals(shown, depends.notifications.size());
        idle(1500);
        View banner = awaitBanner(shown + 1);
        assertEquals("Later", text(banner, R.id.tv_title));
        // With no button_text, the button view is GONE.
        assertEquals(View.GONE, banner.findViewById(R.id.luckydog_tv_button).getVisibility());
        dismissByTimeout(banner, 2000);
    }

    @Test
    public void tapWithoutButtonOpensSchemaAndSwipeDismisses() throws Exception {
        int shown = depends.notifications.size();
        long now = TimeManager.inst().getCurrentTimeStamp();
        push(letter(4, "Tap me", null, now));
        View banner = awaitBanner(shown + 1);
        idle(1000);
        View card = banner.findViewById(R.id.notification_root);
        float x = card.getLeft() + 20, y = card.getTop() + 20;
        // A down and an up at the same point 50 ms apart make a tap on the card, which opens the
        // schema even though the letter has no button.
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x, y));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, x, y));
        idle(1000);
        assertTrue(depends.openedSchemas.contains("snssdk2329://letter?id=4"));
        assertFalse(banner.isAttachedToWindow());

        push(letter(5, "Swipe me", null, now));
        banner = awaitBanner(shown + 2);
        idle(1000);
        // a slow short drag springs back
        int slop = ViewConfiguration.get(activity).getScaledTouchSlop();
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, x, y));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, x, y - 2 * slop));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 600, x, y - 3 * slop));
        assertEquals(-slop, banner.getTranslationY(), 0.1f);
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2000, x, y - 3 * slop));
        idle(600);
        assertTrue(banner.isAttachedToWindow());
        assertEquals(0f, banner.getTranslationY(), 0.1f);
        // a fast flick up dismisses it
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3000, x, y));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3010, x, y - 20));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3020, x, y - 60));
        banner.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 3030, x, y - 100));
        idle(600);
        assertFalse(banner.isAttachedToWindow());
        assertFalse(depends.openedSchemas.contains("snssdk2329://letter?id=5"));
    }

    @Test
    public void hostTryShowNotificationShowsLetterHeldInLandscape() throws Exception {
        int shown = depends.notifications.size();
        // Sets the shared configuration to landscape. The forbid_landscape letter is still
        // requested from the host, but no banner is added.
        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_LANDSCAPE;
        push(letter(6, "Portrait only", null, TimeManager.inst().getCurrentTimeStamp()).put("forbid_landscape", true));
        awaitAsked(shown + 1);
        idle(150);
        assertNull(banner());

        activity.getResources().getConfiguration().orientation = Configuration.ORIENTATION_PORTRAIT;
        // Returning to portrait alone shows nothing. Only tryShowNotification brings the held
        // letter up, and the host counts that as a second request.
        idle(1000);
        assertNull(banner());
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().tryShowNotification();
        View banner = awaitBanner(shown + 2);
        assertEquals("Portrait only", text(banner, R.id.tv_title));
        dismissByTimeout(banner, 3000);
    }

    /** An activity whose window manager refuses to add a window, as when its window token is gone. */
    public static class NoWindowActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return service;
            }
            // Wraps only WINDOW_SERVICE. The proxy throws BadTokenException from addView and
            // forwards every other WindowManager call to the real service.
            return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[] {WindowManager.class}, (proxy, method, args) -> {
                if ("addView".equals(method.getName())) {
                    throw new WindowManager.BadTokenException("no window");
                }
                return method.invoke(service, args);
            });
        }
    }

    @Test
    public void bannerThatCannotBeAddedLeavesTheQueueWorking() throws Exception {
        int shown = depends.notifications.size();
        InAppNotificationModel model = new InAppNotificationModel();
        model.title = "No window";
        ActivityController<NoWindowActivity> noWindow = Robolectric.buildActivity(NoWindowActivity.class).setup();
        // Shows a banner directly on the no-window activity with no callback, so its addView
        // throws. After the activity is destroyed and 4000 ms pass, a pushed letter must still
        // reach the screen.
        new InAppNotification(noWindow.get(), model, null).show();
        noWindow.pause().stop().destroy();
        idle(4000);
        push(letter(10, "After the failed one", null, TimeManager.inst().getCurrentTimeStamp()));
        View banner = awaitBanner(shown + 1);
        assertEquals("After the failed one", text(banner, R.id.tv_title));
        dismissByTimeout(banner, 3000);
    }

    @Test
    public void letterCheckedWhileServerTimeIsUnknownShowsAtTheNextCheck() throws Exception {
        int shown = depends.notifications.size();
        long now = TimeManager.inst().getCurrentTimeStamp();
        long lastServerTime = LuckyDogLocalStorage.getLastServerTime();
        // server time reads 0 while the clock is behind the last server time
        LuckyDogLocalStorage.setLastServerTime(Long.MAX_VALUE);
        push(letter(8, "Early", null, now));
        Thread.sleep(500);
        assertEquals(0, TimeManager.inst().getCurrentTimeStamp());
        // After the value is restored, letter 9 passes. Both letters are then requested, each
        // showing and timing out, and no banner is left after the extra 4000 ms.
        LuckyDogLocalStorage.setLastServerTime(lastServerTime);
        push(letter(9, "Next", null, now));
        dismissByTimeout(awaitBanner(shown + 1), 3000);
        awaitAsked(shown + 2);
        idle(4000);
        assertNull(banner());
        String titles = ((NotificationRequest) depends.notifications.get(shown)).getInAppNotification().title
                + ((NotificationRequest) depends.notifications.get(shown + 1)).getInAppNotification().title;
        // Accepts either order, because the two requests are not fixed relative to each other.
        assertTrue(titles.equals("EarlyNext") || titles.equals("NextEarly"));
    }

    @Test
    public void mainPageLetterWaitsWhileTheMainPageIsNotShown() throws Exception {
        int shown = depends.notifications.size();
        long now = TimeManager.inst().getCurrentTimeStamp();
        push(letter(12, "Anywhere", null, now));
        View banner = awaitBanner(shown + 1);
        assertEquals("Anywhere", text(banner, R.id.tv_title));
        // queued while a banner shows, then tried again off the main page
        push(letter(11, "Main page only", null, now).put("position", 2));
        dismissByTimeout(banner, 3000);
        idle(6000);
        assertEquals(shown + 1, depends.notifications.size());
    }
}
