/*
 * Exercises openSchema, openHostSchema, isLuckyDogSchema and the route interceptor against a
 * backend. The backend's settings carry an activity id list and a low update minimum version. The
 * backend and depends are static and set up only in the first setUp. That setUp waits until a
 * token is issued, the activity's hash is known and the low update model is loaded. Later tests
 * reuse that state and only clear openedSchemas. Union schemas must keep the source app's union
 * info and pass only the target page to the host. They must also add the cross token to the
 * ack_time report, and report reack_install only after privacy consent.
 */
package com.bytedance.ug.sdk.luckydog.base.keep;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.util.SharePrefHelper;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.device.DeviceDialogManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.task.TimerTaskHelper;
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogActivityManager;
import com.bytedance.ug.sdk.route.Route;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class OpenSchemaTest {

    /**
     * The activity id used in the settings, in every union schema and in the hash and union info
     * lookups.
     */
    private static final String ACTIVITY = "3311280";
    /**
     * Static because JUnit makes a new test instance per method while the backend and SDK state
     * must outlive it.
     */
    private static LuckyDogBackendStandIn backend;
    private static HostDepends depends;
    private final ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Whichever test runs first does the start and init, since test order is not fixed.
        if (backend == null) {
            backend = ExampleHost.startBackend();
            // The settings are set before initSdk so the SDK's first settings fetch already sees
            // them.
            backend.setSettings(new JSONObject()
                    .put("passport_data", new JSONObject().put("activity_id_list", new JSONArray().put(ACTIVITY)))
                    .put("low_update", new JSONObject().put("min_support_version", 212100000).put("title", "Update")));
            depends = ExampleHost.initSdk(false, new StringBuilder());
            // Blocks until a token is issued, the activity hash is stored and a low update minimum
            // above zero is loaded, all of which the tests read.
            waitFor(() -> !backend.issuedTokens().isEmpty() && NetworkManager.getInstance().getHash(ACTIVITY) != null
                    && LuckyDogServerStorage.getLowUpdateModel().getMinSupportVersion() > 0);
        }
        // Cleared per test so each test's asserts on openedSchemas count only its own opens.
        depends.openedSchemas.clear();
    }

    private static String unionSchema(String crossToken, String target) {
        return "sslocal://luckydog/union?luckydog_activity_id=" + ACTIVITY + "&luckydog_hash=from-hash"
                + "&luckydog_from_aid=1128&luckydog_cross_token=" + crossToken
                + "&luckydog_cross_reack_install=1&luckydog_cross_ack_time=1&luckydog_target_page=" + Uri.encode(target);
    }

    @Test
    public void unionSchemaKeepsUnionInfoReportsAfterConsentAndOpensTheTargetPage() throws Exception {
        String target = "https://page.example/task?from=union";
        sdk.openSchema(app, unionSchema("ct1", target));

        // the source app's union info is kept beside this app's own hash
        DeviceDialogManager.FromAppUnionInfo info = DeviceDialogManager.getInstance().getFromAppUnionInfo(ACTIVITY);
        assertEquals("1128", info.fromAppId);
        assertEquals("from-hash", info.fromActHash);
        assertEquals("2329", info.curAppId);
        // The current hash must be the one the backend issued for this activity under the first
        // token.
        assertEquals(backend.issuedHashes(backend.issuedTokens().get(0)).get(ACTIVITY), info.curActHash);
        // the target page goes to the host, the union schema itself does not
        assertEquals(Collections.singletonList(target), depends.openedSchemas);
        // the cross token is kept and sent with the scene time
        waitFor(() -> backend.requestCount("/ack_time/") == 1);
        // getCrossTokens is a set, so it is compared with a singleton set.
        assertEquals(Collections.singleton("ct1"), TimerTaskHelper.getCrossTokens());
        assertEquals("[\"ct1\"]", backend.lastRequest("/ack_time/").json.getJSONArray("cross_tokens").toString());
        // reack_install waits for the privacy consent
        assertEquals(0, backend.requestCount("/reack_install/"));

        sdk.onPrivacyOk();
        // The SDK sets this pref flag once the schema's install has been reported; waiting on it
        // ensures the report request was made.
        waitFor(() -> SharePrefHelper.getInstance("luckydog_task_union.prefs").getPref("key_is_reported_from_schema", false));
        assertEquals(1, backend.reackInstalls().size());
        assertEquals("ct1", backend.reackInstalls().get(0).getString("cross_token"));

        // a later union schema adds its token to the time report but is not reported again; a
        // token the backend answers as expired is dropped
        backend.expireCrossToken("ct1");
        // With ct1 expired, the second schema's ack_time request still sends both tokens in order.
        // ct1 is then dropped from the stored set, and reack_install stays at one report.
        sdk.openSchema(app, unionSchema("ct2", target));
        waitFor(() -> TimerTaskHelper.getCrossTokens().equals(Collections.singleton("ct2")));
        assertEquals(2, backend.requestCount("/ack_time/"));
        assertEquals("[\"ct1\",\"ct2\"]", backend.lastRequest("/ack_time/").json.getJSONArray("cross_tokens").toString());
        assertEquals(1, backend.requestCount("/reack_install/"));
    }

    @Test
    public void otherSchemasGoToTheHostAndOtherLuckyDogSchemasAreDropped() throws Exception {
        // An ordinary https link and openHostSchema both reach the host; the luckydog schema that
        // is not a union link is dropped, including its target page.
        sdk.openSchema(app, "https://page.example/detail?id=7");
        assertTrue(sdk.openHostSchema(app, "snssdk2329://home"));
        sdk.openSchema(app, "sslocal://luckydog/other?luckydog_target_page=https%3A%2F%2Fpage.example%2Fnot");
        assertEquals(Arrays.asList("https://page.example/detail?id=7", "snssdk2329://home"), depends.openedSchemas);

        // Only the sslocal luckydog form counts; a luckydog host under https does not, and null
        // gives false rather than throwing.
        assertTrue(sdk.isLuckyDogSchema("sslocal://luckydog/other"));
        assertFalse(sdk.isLuckyDogSchema("https://luckydog.example/union"));
        assertFalse(sdk.isLuckyDogSchema(null));

        // in teen mode nothing is opened
        depends.teenMode = true;
        // depends is shared by all tests, so teen mode is switched back off in finally even if
        // openSchema throws.
        try {
            sdk.openSchema(app, "https://page.example/detail?id=8");
        } finally {
            depends.teenMode = false;
        }
        // The open made in teen mode did not reach the host, so only the two earlier opens remain.
        assertEquals(2, depends.openedSchemas.size());
    }

    @Test
    public void routeInterceptorTakesPolarisLinksThatAskForAVersionCheck() throws Exception {
        // the host (212099000) is below the settings' minimum: the low update dialog takes the link
        assertTrue(Route.open(app, "sslocal://polaris?need_check_version=1"));
        // No activity was started, so the interceptor consumed the link and a dialog was recorded
        // under id 0 instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(DialogActivityManager.containsDialog(0));

        // any other link goes on to the host's own handling
        assertTrue(Route.open(app, "sslocal://polaris?need_check_version=0"));
        // With need_check_version=0 the link falls through to a plain ACTION_VIEW intent carrying
        // the same data string.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("sslocal://polaris?need_check_version=0", intent.getDataString());
    }
}
