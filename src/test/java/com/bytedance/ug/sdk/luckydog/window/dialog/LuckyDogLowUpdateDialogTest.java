/*
 * Checks that the low-version prompt opens in two ways: from a route that asks for a version
 * check, and from a direct SDK call. The prompt's texts come from the low_update settings the
 * backend serves, and those settings must reach server storage before either trigger. The close
 * icon only finishes the prompt. The confirm button finishes it and then starts a market view
 * intent for the app's own package.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.route.Route;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import example.host.ExampleHost;
import example.host.HostApplication;

import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.nextStarted;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.text;
import static com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Low-version prompt: from the SDK call and from a route asking for a version check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogLowUpdateDialogTest {

    /**
     * Takes the next started intent, asserts that it targets the prompt activity, builds that
     * activity from it, and checks the three texts against the settings values. The caller owns
     * the returned controller and has to drive it through the rest of its lifecycle.
     */
    static ActivityController<LuckyDogLowUpdateDialog> open() throws InterruptedException {
        Intent intent = nextStarted();
        assertEquals(LuckyDogLowUpdateDialog.class.getName(), intent.getComponent().getClassName());
        ActivityController<LuckyDogLowUpdateDialog> dialog = Robolectric.buildActivity(LuckyDogLowUpdateDialog.class, intent).setup();
        assertEquals("New version", text(dialog.get(), R.id.tv_title));
        assertEquals("This version is too old", text(dialog.get(), R.id.tv_subtitle));
        assertEquals("Upgrade", text(dialog.get(), R.id.tv_confirm));
        return dialog;
    }

    @Test
    public void promptOpensFromRouteAndCallAndItsButtonOpensTheMarket() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LuckyDogBackendStandIn backend = ExampleHost.startBackend();
        try {
            // the host runs 212099000
            backend.setSettings(new JSONObject().put("low_update", new JSONObject().put("min_support_version", 212099001)
                    .put("title", "New version").put("content", "This version is too old").put("btn_text", "Upgrade")));
            ExampleHost.initSdk(false, new StringBuilder());
            // Waits for a positive minimum version, which shows the settings are stored; a trigger
            // that ran earlier could find no minimum and start nothing.
            waitFor(() -> LuckyDogServerStorage.getLowUpdateModel().getMinSupportVersion() > 0);

            // Route.open returns true here. Because the host is one version below the minimum, the
            // need_check_version parameter makes it start the prompt.
            assertTrue(Route.open(page, "snssdk2329://polaris/task?need_check_version=1"));
            ActivityController<LuckyDogLowUpdateDialog> dialog = open();
            dialog.get().findViewById(R.id.iv_close).performClick();
            waitFor(() -> dialog.get().isFinishing());
            // Takes the first prompt through pause, stop and destroy before the SDK call, so that
            // the next started intent belongs to the second prompt.
            dialog.pause().stop().destroy();

            LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().showLowUpdateDialog();
            ActivityController<LuckyDogLowUpdateDialog> again = open();
            again.get().findViewById(R.id.rl_confirm).performClick();
            waitFor(() -> again.get().isFinishing());
            // After the prompt's own intent, the confirm click starts a view intent whose market
            // data names the test activity's package, which is the app's package.
            Intent market = nextStarted();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=" + page.getPackageName(), market.getDataString());
        } finally {
            // Runs in finally, so the backend is stopped even when an assertion fails.
            backend.stop();
        }
    }
}
