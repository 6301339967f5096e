/*
 * Drives LuckyDogTabViewLayout directly under Robolectric. The tests call showTips, onClickTab and
 * showRainTips, then move the main looper's fake clock to see when the tips TextView turns
 * invisible. Each test builds its own layout through layout(), and timings are checked only
 * through the tips view's visibility and text.
 */
package com.bytedance.ug.sdk.luckydog.base.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.ss.android.ugc.aweme.luckydog.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import example.host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The tab view's own tips timing, driven as the tab manager drives it, without the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogTabViewLayoutTest {

    /**
     * initView must run before the tests look up R.id.luckydog_tv_tips; the layout is built on
     * Robolectric's application context.
     */
    private static LuckyDogTabViewLayout layout() {
        Context context = RuntimeEnvironment.getApplication();
        LuckyDogTabViewLayout layout = new LuckyDogTabViewLayout(context);
        layout.initView(context);
        return layout;
    }

    @Test
    public void tipsTimeoutOfDismissedTipsLeavesNewerTipsAlone() {
        LuckyDogTabViewLayout layout = layout();
        TextView tips = layout.findViewById(R.id.luckydog_tv_tips);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TabTipsBean first = new TabTipsBean();
        first.setContent("Open me");
        first.setBackgroundBitMap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        first.setShowDurationMs(10_000);
        first.setDisappearTapped(true);
        layout.showTips(first);
        // Timeline: the first tips are shown at 0 s and end at 10 s; the tap at 3 s hides them.
        looper.idleFor(Duration.ofSeconds(3));
        layout.onClickTab();
        assertEquals(View.INVISIBLE, tips.getVisibility());

        // new tips 3 s in keep their own 10 s, past the first tips' end at 10 s
        first.setContent("Look again");
        layout.showTips(first);
        looper.idleFor(Duration.ofSeconds(8));
        // At 11 s the first show's end has passed, but the second show, started at 3 s, runs until
        // 13 s.
        assertEquals(View.VISIBLE, tips.getVisibility());
        looper.idleFor(Duration.ofSeconds(3));
        // At 14 s the second show's 10 s have run out.
        assertEquals(View.INVISIBLE, tips.getVisibility());
    }

    @Test
    public void rainEndMinuteReminderWithoutSecondReminderStopsAtTheEnd() {
        // now is read from TimeManager after it is seeded with the current wall time, and each
        // rain timestamp below is an offset from it.
        TimeManager.inst().calculateTime(System.currentTimeMillis(), SystemClock.elapsedRealtime() - 1);
        long now = TimeManager.inst().getCurrentTimeStamp();
        LuckyDogTabViewLayout layout = layout();
        TextView tips = layout.findViewById(R.id.luckydog_tv_tips);
        TabRainTipsBean rain = new TabRainTipsBean();
        rain.setBackgroundBitMap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        rain.setStartTimeStampMs(now - 60_000);
        rain.setEndTimeStampMs(now + 50_500);
        rain.setEndMinRemindTimeStampMs(now - 9_500);
        rain.setEndMinRemindTips(" min left");
        layout.showRainTips(rain);
        // idle() runs the posted work without moving the clock, so the text checked is the one set
        // at show time, with 50.5 s left before the end.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 min left", tips.getText().toString());

        // the reminder comes back half a second after the end: it takes the tips away
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(51_500));
        // 51.5 s after the show, the clock is 1 s past the 50.5 s end.
        assertEquals(View.INVISIBLE, tips.getVisibility());
    }
}
