/*
 * Checks the red-packet-rain prompt driven by the host's flower service. Settings hold the prompt
 * config for the app, the flower service reports rain counts and rain windows, and each started
 * rain is prompted once. With dialog_type 2 the prompt is a native activity; with dialog_type 3 it
 * goes to the host's Lynx popup service, and local storage records the rain ids already shown. A
 * rain scheduled for later is still prompted at its start, even when another rain started in
 * between.
 */
package com.bytedance.ug.sdk.luckydog.window.tiger;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ug.sdk.luckycat.service.ILynxPopupCallback;
import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.idle;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.lynxPopups;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.nextStarted;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.startedDialog;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.text;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Red-packet-rain prompt: a rain the host's flower service reports as started opens the prompt once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogRedPacketRainDialogTest {

    /**
     * Builds one config for app id 2329 whose title carries bp, mn and tt placeholders, filled
     * from the reported counts of the rain. For example, rid 7001 with bp 5, mn 100 and mn_tt
     * 20000000 gives "Rain 5/100/二千万". dialog_type 2 or 3 picks the native prompt or the Lynx
     * popup, as the test shows.
     */
    static JSONObject settings(int dialogType) throws Exception {
        return new JSONObject().put("tiger_data", new JSONObject().put("popup", new JSONObject()
                .put("red_packet_rain_conf", new JSONArray().put(new JSONObject().put("app_id", 2329).put("dialog_type", dialogType)
                        .put("title", "Rain bp/mn/tt").put("sub_title", "Starts now").put("lynx_schema", "sslocal://lynx_popup?rain=1")
                        .put("confirm_text", "Join").put("confirm_schema", "snssdk2329://polaris/rain")))));
    }

    @Test
    public void startedRainOpensThePromptOnceAndItsButtonOpensTheSchema() throws Exception {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            backend.setSettings(settings(2));
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            // Waits for both the config and a nonzero server time; without the latter, now below
            // would read 0 and the rain windows would not line up with the SDK's clock.
            waitFor(() -> LuckyDogServerStorage.getRedPacketRainDialogConfigModel(2329) != null
                    && TimeManager.inst().getCurrentTimeStamp() > 0);

            // the host's flower service gets the rain counts, then a rain that started a second ago by the server's clock
            HostDepends.Flower flower = ((HostApplication) RuntimeEnvironment.getApplication()).flower;
            long now = TimeManager.inst().getCurrentTimeStamp();
            flower.setRainConf(new JSONArray().put(new JSONObject().put("rid", 7001).put("mn", 100).put("mn_tt", 20000000).put("bp", 5))
                    .put(new JSONObject().put("rid", 7002).put("mn", 3).put("mn_tt", 400000000).put("bp", 1)));
            // Rain 7001 started 1000 ms ago by the server clock and ends 600 000 ms from now.
            RedRainInfo first = new RedRainInfo("7001", 0, now - 1000, now + 600_000, false);
            flower.setRains(first);

            Intent intent = nextStarted();
            assertEquals(LuckyDogRedPacketRainDialog.class.getName(), intent.getComponent().getClassName());
            ActivityController<LuckyDogRedPacketRainDialog> dialog = Robolectric.buildActivity(LuckyDogRedPacketRainDialog.class, intent).setup();
            // Rain 7001's counts fill the title: bp 5, mn 100, and mn_tt 20000000 in the written
            // form shown.
            assertEquals("Rain 5/100/二千万", text(dialog.get(), R.id.luckydog_red_packet_rain_title));
            assertEquals("Starts now", text(dialog.get(), R.id.luckydog_red_packet_rain_subtitle));
            assertEquals("Join", text(dialog.get(), R.id.luckydog_rpr_tv_confirm));

            dialog.get().findViewById(R.id.luckydog_red_packet_rain_confirm).performClick();
            waitFor(() -> dialog.get().isFinishing());
            dialog.pause().stop().destroy();
            assertTrue(depends.openedSchemas.contains("snssdk2329://polaris/rain"));

            // the same rain reported again is not prompted again
            flower.setRains(first);
            idle(Duration.ofSeconds(3));
            assertFalse(startedDialog());

            // with a Lynx-only config the next rain goes to the host's Lynx popup service
            backend.setSettings(settings(3));
            // Calling onTeenModeRefresh(false) is followed by the stored config switching to
            // dialog type 3, which is what the wait checks.
            LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().onTeenModeRefresh(false);
            waitFor(() -> LuckyDogServerStorage.getRedPacketRainDialogConfigModel(2329).getDialogType() == 3);
            // With lynxLoaded set, the Lynx path is used. Going by how they are read below, shown
            // collects each popup's data and lynx collects its callback.
            depends.lynxLoaded = true;
            List<ILynxPopupCallback> lynx = new ArrayList<>();
            List<JSONObject> shown = lynxPopups(lynx);
            RedRainInfo second = new RedRainInfo("7002", 0, now - 1000, now + 600_000, false);
            flower.setRains(first, second);
            waitFor(() -> shown.size() == 1);
            // Only 7002 is prompted, since 7001 was already shown. Its bp 1, mn 3 and mn_tt
            // 400000000 fill the title.
            assertEquals("Rain 1/3/4亿", shown.get(0).getJSONObject("popupData").getString("title"));
            assertTrue(LuckyDogLocalStorage.getShownRedPacketRainSet().contains(7002L));
            lynx.get(0).onClose(0);

            // a rain waiting for its start that a started rain overtakes is still prompted when it starts
            now = TimeManager.inst().getCurrentTimeStamp();
            // Rain 7004 starts 60 000 ms ahead. The next report adds 7003, already started, ahead
            // of it, and 7003 becomes the second popup.
            RedRainInfo later = new RedRainInfo("7004", 0, now + 60_000, now + 600_000, false);
            flower.setRains(first, second, later);
            RedRainInfo started = new RedRainInfo("7003", 0, now - 1000, now + 600_000, false);
            flower.setRains(first, second, started, later);
            waitFor(() -> shown.size() == 2);
            lynx.get(1).onClose(0);
            // Reports the same list after the second popup closes. Once 70 s of looper time have
            // passed 7004's start, it becomes the third popup and its id joins the shown set.
            flower.setRains(first, second, started, later);
            idle(Duration.ofSeconds(70));
            waitFor(() -> shown.size() == 3);
            assertTrue(LuckyDogLocalStorage.getShownRedPacketRainSet().contains(7004L));
        } finally {
            backend.stop();
        }
    }
}
