/*
 * Drives server popups end to end under Robolectric. Popups arrive from a settings update or as
 * pushed window data, wait in the SDK's dialog queue, and are opened here as
 * LuckyDogFlexibleDialog activities built from the intents the SDK starts. Static helpers, also
 * used by other tests, build popup JSON, push it, step the main looper by hand and poll started
 * activities, while background work runs in real time. One long test then walks through each popup
 * rule in order, closing each dialog before the next step.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ug.sdk.lucky.service.popup.PopUpState;
import com.bytedance.ug.sdk.luckycat.service.ILuckyCatLynxPopupService;
import com.bytedance.ug.sdk.luckycat.service.ILynxPopupCallback;
import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo;
import com.bytedance.ug.sdk.luckycat.service.tiger.IAuthorityCheckService;
import com.bytedance.ug.sdk.luckycat.service.tiger.ProxySchemaService;
import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;
import com.bytedance.ug.sdk.luckydog.window.view.LineGradientButton;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.ss.android.ugc.aweme.luckydog.R;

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
import java.util.function.BooleanSupplier;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Server-driven popups: from a settings update and from pushed window data, through the queue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogFlexibleDialogTest {

    /**
     * The schema ends with the id, so tests can tell which popup's schema the host opened; the
     * title also drives the subtitle and button text.
     */
    public static JSONObject popup(long id, String title, int priority) throws Exception {
        return new JSONObject().put("popup_id", id).put("title", title).put("sub_title", title + " sub")
                .put("button_text", title + " go").put("priority", priority)
                .put("schema", "snssdk2329://polaris/page?from=" + id);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 s of real time; each round advances the main looper by 100 ms of
        // looper time and sleeps 5 ms so other threads can post work.
        long end = System.nanoTime() + 20_000_000_000L;
        boolean met;
        // The condition is checked before the deadline, so a condition met in the last round still
        // passes the assertion.
        while (!(met = condition.getAsBoolean()) && System.nanoTime() < end) {
            idle(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(met);
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is handed
        // out only once.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Whether a dialog activity was started since the last look. */
    public static boolean startedDialog() {
        boolean found = false;
        // Drains every pending started intent, so a later call only sees activities started after
        // this one.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            found |= intent.getComponent() != null;
        }
        return found;
    }

    public static String text(FragmentActivity dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static void push(long msgId, JSONObject popup) throws Exception {
        WindowData data = new WindowData();
        // The message wraps the popup under data with msg_type 3, serialized to bytes for
        // WindowData.
        data.data = new JSONObject().put("msg_id", msgId).put("msg_type", 3).put("data", popup).toString().getBytes();
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().onSyncDataUpdate(data);
    }

    /** The host's Lynx popup service: shows each popup schema at once; returns the init data it got. */
    public static List<JSONObject> lynxPopups(List<ILynxPopupCallback> callbacks) {
        List<JSONObject> shown = new ArrayList<>();
        UgServiceMgr.set(ILuckyCatLynxPopupService.class, new ILuckyCatLynxPopupService() {
            @Override public boolean isPopupSchema(String schema) { return schema.startsWith("sslocal://lynx_popup"); }

            @Override
            public void showPopup(FragmentActivity activity, String schema, JSONObject initData, ILynxPopupCallback cb, boolean flag) {
                shown.add(initData);
                callbacks.add(cb);
                cb.onShow();
            }
        });
        return shown;
    }

    /** Whether the popup is still stored, that is not yet taken from the queue to be shown. */
    static boolean stored(long id) {
        // A null popup set counts as not stored.
        return WindowLocalStorage.getPopupSet() != null
                && WindowLocalStorage.getPopupSet().stream().anyMatch(popup -> popup.getPopupId() == id);
    }

    /** Opens the next started dialog activity and checks its title. */
    static ActivityController<LuckyDogFlexibleDialog> open(String title) throws InterruptedException {
        // setup takes the dialog through create, start and resume from the intent the SDK started.
        ActivityController<LuckyDogFlexibleDialog> dialog = Robolectric.buildActivity(LuckyDogFlexibleDialog.class, nextStarted()).setup();
        assertEquals(title, text(dialog.get(), R.id.tv_title));
        return dialog;
    }

    /** Lets a finishing dialog go away as the system would. */
    static void gone(ActivityController<LuckyDogFlexibleDialog> dialog) throws InterruptedException {
        // Waits for the dialog to finish itself after a click or back press, then ends its
        // lifecycle by hand.
        waitFor(() -> dialog.get().isFinishing());
        dialog.pause().stop().destroy();
    }

    /** One test: the SDK keeps server time against the clock, which Robolectric resets per test. */
    @Test
    public void serverPopupsShowThroughTheQueueOnceEach() throws Exception {
        Robolectric.buildActivity(FragmentActivity.class).setup();
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            HostDepends depends = ExampleHost.initSdk(false, new StringBuilder());
            HostDepends.PopUps popUps = ((HostApplication) RuntimeEnvironment.getApplication()).popUps;
            ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
            // popups wait for the server's clock, which the SDK's first requests bring
            waitFor(() -> TimeManager.inst().getCurrentTimeStamp() > 0);

            // a settings update brings a popup; the host's popup service lets it show
            String callback = "https://service-api.example/luckydog/api/popup/callback/";
            backend.setSettings(new JSONObject().put("popup", popup(101, "Welcome", 0).put("callback_url", callback)));
            // After the settings change, onTeenModeRefresh(false) is called, and the dialog is
            // expected to follow from it.
            sdk.onTeenModeRefresh(false);
            ActivityController<LuckyDogFlexibleDialog> dialog = open("Welcome");
            assertEquals("Welcome sub", text(dialog.get(), R.id.tv_subtitle));
            assertEquals("Welcome go", text(dialog.get(), R.id.tv_confirm));
            // The host's popup registry got the popup id as a string.
            assertTrue(popUps.registered.contains("101"));
            dialog.get().findViewById(R.id.rl_confirm).performClick();
            gone(dialog);
            // The confirm click sends exactly one callback to the backend and opens the popup's
            // schema through the host.
            waitFor(() -> backend.callbacks().size() == 1);
            assertTrue(depends.openedSchemas.contains("snssdk2329://polaris/page?from=101"));

            // the same id pushed again is not shown again
            push(1, popup(101, "Again", 0));
            // Three seconds of looper time with no started dialog show that the repeated id was
            // dropped.
            idle(Duration.ofSeconds(3));
            assertFalse(startedDialog());

            // pushed popups wait for the one showing, then come out by priority
            push(2, popup(200, "First", 3));
            dialog = open("First");
            push(3, popup(201, "Lowest", 1));
            push(4, popup(202, "Highest", 5));
            // Both later popups are queued while First shows, and six seconds of looper time start
            // neither of them.
            waitFor(() -> DialogActivityManager.containsDialog(201) && DialogActivityManager.containsDialog(202));
            idle(Duration.ofSeconds(6));
            assertFalse(startedDialog());
            dialog.get().findViewById(R.id.iv_close).performClick();
            gone(dialog);
            // After First closes, the higher priority shows first: Highest (5) before Lowest (1),
            // each closed with back.
            for (String title : new String[] {"Highest", "Lowest"}) {
                dialog = open(title);
                dialog.get().onBackPressed();
                gone(dialog);
            }

            // a popup the host blocks stays queued until the host lets it show and asks again
            popUps.state = PopUpState.Blocking.INSTANCE;
            push(5, popup(250, "Held", 3));
            // While the host blocks, the popup stays in the queue and no dialog starts; after the
            // state turns Safe, tryShowDialog(false) shows it.
            waitFor(() -> !DialogActivityManager.isDialogQueueEmpty());
            idle(Duration.ofSeconds(2));
            assertFalse(startedDialog());
            popUps.state = PopUpState.Safe.INSTANCE;
            sdk.tryShowDialog(false);
            dialog = open("Held");
            dialog.get().onBackPressed();
            gone(dialog);

            // a Lynx popup goes through the host's Lynx popup service, a Lynx page through the host config
            depends.lynxLoaded = true;
            List<ILynxPopupCallback> lynx = new ArrayList<>();
            List<JSONObject> shown = lynxPopups(lynx);
            // Popup type 3 with a lynx_schema goes to the popup service, whose init data holds the
            // popup under popupData.
            push(6, popup(300, "Lynx", 3).put("popup_type", 3).put("lynx_schema", "sslocal://lynx_popup?url=https%3A%2F%2Fpage.example%2Fp"));
            waitFor(() -> shown.size() == 1);
            assertEquals("Lynx", shown.get(0).getJSONObject("popupData").getString("title"));
            // The popup is marked shown, and onClose(0) then frees the queue for the next step.
            assertTrue(WindowLocalStorage.hasShownPopup(300));
            lynx.get(0).onClose(0);

            // a popup schema the host's proxy maps opens as mapped, the schema the authority check passed
            List<String> opened = new ArrayList<>();
            // Replaces the service with one that records the schema and closes at once, so later
            // popups do not wait on it.
            UgServiceMgr.set(ILuckyCatLynxPopupService.class, new ILuckyCatLynxPopupService() {
                @Override public boolean isPopupSchema(String schema) { return schema.startsWith("sslocal://lynx_popup"); }

                @Override
                public void showPopup(FragmentActivity activity, String schema, JSONObject initData, ILynxPopupCallback cb, boolean flag) {
                    opened.add(schema);
                    cb.onShow();
                    cb.onClose(0);
                }
            });
            String mapped = "sslocal://lynx_popup?url=https%3A%2F%2Fpage.example%2Fmapped";
            // The proxy maps only schemas ending in the encoded /proxied path and returns all
            // others unchanged.
            UgServiceMgr.set(ProxySchemaService.class, schema -> schema.endsWith("%2Fproxied") ? mapped : schema);
            push(8, popup(302, "Proxied", 3).put("popup_type", 3).put("lynx_schema", "sslocal://lynx_popup?url=https%3A%2F%2Fpage.example%2Fproxied"));
            waitFor(() -> opened.size() == 1);
            assertEquals(mapped, opened.get(0));

            // a popup schema outside the host's safe authorities is not shown, and the queue goes on
            UgServiceMgr.set(IAuthorityCheckService.class, (scheme, authority) -> "page.example".equals(authority));
            push(9, popup(303, "Unsafe", 3).put("popup_type", 3).put("lynx_schema", "sslocal://lynx_popup?url=https%3A%2F%2Fother.example%2Fp"));
            // Popup 303 leaves storage without reaching the service; 304 showing next proves the
            // queue went on.
            waitFor(() -> !stored(303));
            push(10, popup(304, "After unsafe", 3));
            dialog = open("After unsafe");
            dialog.get().onBackPressed();
            gone(dialog);

            // a red packet rain popup whose rain was already played is not shown, and the queue goes on
            long now = TimeManager.inst().getCurrentTimeStamp();
            ((HostApplication) RuntimeEnvironment.getApplication()).flower.setRains(new RedRainInfo("305", 1, now - 1000, now + 600_000, false));
            push(11, popup(305, "Played rain", 3).put("popup_type", 3).put("popup_key", "luckydog_red_packet_rain_dialog")
                    .put("lynx_schema", "sslocal://lynx_popup?url=https%3A%2F%2Fpage.example%2Frain"));
            waitFor(() -> !stored(305));
            push(12, popup(306, "After rain", 3));
            dialog = open("After rain");
            dialog.get().onBackPressed();
            gone(dialog);
            // Still one opened schema: neither the unsafe popup nor the rain popup reached the
            // service.
            assertEquals(1, opened.size());

            // close and background colors the parser does not take leave the popup's own colors
            push(13, popup(307, "Colors", 3).put("close_color", "#FFF").put("bg_color", "#abc"));
            // The dialog still opens with these short color values.
            dialog = open("Colors");
            dialog.get().onBackPressed();
            gone(dialog);

            String page = "sslocal://lynxview?url=https%3A%2F%2Fpage.example%2Fq";
            // Popup type 2 opens its lynx_schema through the host's openSchema and is still marked
            // shown.
            push(7, popup(301, "Page", 3).put("popup_type", 2).put("lynx_schema", page));
            waitFor(() -> depends.openedSchemas.contains(page));
            assertTrue(WindowLocalStorage.hasShownPopup(301));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void gradientButtonOfAnotherStyleDraws() {
        // A LineGradientButton with ld_style 1 is laid out at 200×40 and drawn onto a bitmap of
        // the same size; the test passes if nothing throws.
        LineGradientButton button = new LineGradientButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.ld_style, "1").build());
        button.layout(0, 0, 200, 40);
        button.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
    }
}
