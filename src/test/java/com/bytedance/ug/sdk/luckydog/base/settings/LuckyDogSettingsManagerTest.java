/*
 * Robolectric tests of the settings manager, run against a local backend that records each request
 * and serves a settings document. The static fields hold one backend and one SDK, started by the
 * first setUp and reused by every later test. Each setUp then waits for stray requests to end and
 * refreshes once if the SDK's version differs from the backend's, so every test starts from the
 * served document. The helpers waitFor, settle and refresh run the Robolectric main looper between
 * short sleeps, because the SDK posts its callbacks there. The tests read the scene code of each
 * request to tell init, refresh, poll and version-triggered fetches apart.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.callback.Callback;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.event.SettingFailEvent;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.service.UgServiceMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import example.host.ExampleHost;
import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings fetched at init, on refreshes, by poll and on a newer version; kept; told to listeners and pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogSettingsManagerTest {

    /**
     * The settings endpoint; every request count, wait and scene check reads the backend's record
     * for this path.
     */
    private static final String PATH = "/get_settings/";
    /**
     * The event name pages get when new settings arrive; tests look for it in the web view and
     * Lynx event lists that the host depends record.
     */
    private static final String EVENT = "luckycatSubscribeSettingsData";
    /**
     * Static so the backend and SDK outlive each test instance, since JUnit builds a new instance
     * for every test.
     */
    private static LuckyDogBackendStandIn backend;
    private static HostDepends depends;
    private static ILuckyDogSDKApi sdk;

    /**
     * Base document with poll_interval 60 and common_data; a non-null extraKey adds that key with
     * value 1, so doc("told") differs from doc(null) by "told":1 and the backend serves it as a
     * new version.
     */
    private static JSONObject doc(String extraKey) throws Exception {
        JSONObject doc = new JSONObject("{\"poll_interval\":60,\"common_data\":{\"k1\":\"v1\"}}");
        return extraKey == null ? doc : doc.put(extraKey, 1);
    }

    @Before
    public void setUp() throws Exception {
        // Only the first test to run finds backend null; it starts both sides and waits up to 10 s
        // until the init fetch has filled the settings.
        if (backend == null) {
            backend = ExampleHost.startBackend();
            backend.setSettings(doc(null));
            depends = ExampleHost.initSdk(true, new StringBuilder());
            sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
            waitFor(() -> getAllServerSettings() != null);
        }
        // the refreshes of the init or of the test before are over, and the SDK has what the backend serves
        settle();
        // A test that changed the backend's document without fetching it leaves the versions
        // apart; one refresh here brings the SDK level before counts are taken.
        if (getLocalSettingVersion() != backend.settingsVersion()) {
            refresh();
        }
    }

    /**
     * Polls for up to 10 s (10_000_000_000 ns), idling the main looper between 20 ms sleeps so
     * posted callbacks run; the closing assert makes a timeout fail the test instead of returning
     * quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !condition.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until no settings request has come for half a second. */
    private static void settle() throws InterruptedException {
        // Each round reads the request count, then idles 25 × 20 ms = 500 ms; count starts at -1
        // so at least one round runs, and the loop ends when a round sees no new request or after
        // 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        for (int count = -1; count != backend.requestCount(PATH) && System.nanoTime() < end; ) {
            count = backend.requestCount(PATH);
            for (int i = 0; i < 25; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
    }

    /** Asks for the settings as the host's teen-mode refresh does and waits until that is over. */
    private static void refresh() throws Exception {
        // The count is read before the call so the wait can tell this request from earlier ones;
        // settle then lets any follow-up fetch finish too.
        int count = backend.requestCount(PATH);
        sdk.onTeenModeRefresh(false);
        waitFor(() -> backend.requestCount(PATH) > count);
        settle();
    }

    private static int scene() {
        // -100 when the last request has no scene, so a missing scene fails the scene asserts
        // instead of matching 0.
        return backend.lastRequest(PATH).json.optInt("scene", -100);
    }

    private static void idleFor(int seconds) throws InterruptedException {
        // Advances the main looper's clock, firing delayed tasks such as the poll timer; the 200
        // ms sleep gives the request thread time to reach the backend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Thread.sleep(200);
    }

    @Test
    public void initFetchesKeepsAndTellsTheSettings() throws Exception {
        // The first request the backend recorded is the init fetch: scene SCENE_FIRST_REQ and an
        // expected version of 0.
        JSONObject first = backend.requests(PATH).get(0).json;
        assertEquals(SCENE_FIRST_REQ, first.getInt("scene"));
        assertEquals(0, first.getInt("activity_settings_version_expected"));

        // What the SDK keeps is the served document with a "version" key added, both in memory and
        // in the local cache.
        String served = doc(null).put("version", backend.settingsVersion()).toString();
        assertEquals(served, getAllServerSettings().toString());
        assertEquals(served, getLocalSettingsCache().getSettingsCache());
        assertEquals(backend.settingsVersion(), getLocalSettingVersion());
        assertEquals(60, LuckyDogServerStorage.getPollInterval());
        assertTrue(depends.webViewEvents.contains(EVENT) && depends.lynxEvents.contains(EVENT));
    }

    @Test
    public void refreshesOnTeenModeRefreshUnlessInTeenMode() throws Exception {
        int count = backend.requestCount(PATH);
        refresh();
        assertEquals(count + 1, backend.requestCount(PATH));
        assertEquals(SCENE_OTHER_REQ, scene());

        // Teen mode is set only around this call and reset at once, so later refreshes are not
        // blocked; the 300 ms sleep gives time for a request that must not come.
        depends.teenMode = true;
        sdk.onTeenModeRefresh(true);
        depends.teenMode = false;
        Thread.sleep(300);
        assertEquals(count + 1, backend.requestCount(PATH));
    }

    @Test
    public void listenersAndPagesAreToldOfNewSettings() throws Exception {
        ILuckyDogService service = UgServiceMgr.get(ILuckyDogService.class);
        List<JSONObject> cached = new CopyOnWriteArrayList<>();
        List<JSONObject> later = new CopyOnWriteArrayList<>();
        // The true listener gets the last kept settings at once; the false one waits for the next
        // update.
        service.addSettingsListener(cached::add, true);
        service.addSettingsListener(later::add, false);
        // with the cache, at once the last settings kept; without, nothing until an update
        assertEquals(getAllServerSettings().toString(), cached.get(0).toString());
        assertEquals(0, later.size());

        // The index of the next event, so the event sent by this refresh can be read by position.
        int events = depends.webViewEvents.size();
        backend.setSettings(doc("told"));
        refresh();
        assertEquals(1, later.get(0).getInt("told"));
        // Index 1, because index 0 holds the copy delivered when the listener was added.
        assertEquals(1, cached.get(1).getInt("told"));
        assertEquals(1, getAllServerSettings().getInt("told"));
        assertEquals(EVENT, depends.webViewEvents.get(events));
    }

    @Test
    public void pollsAtTheSettingsIntervalAndNotBelowThirtySeconds() throws Exception {
        // poll_interval 60 s, counted from the last request
        refresh();
        // The refresh restarts the poll timer: 59 s bring no request, 2 more (61 s) bring exactly
        // one, with scene SCENE_POLL_REQ.
        int count = backend.requestCount(PATH);
        idleFor(59);
        assertEquals(count, backend.requestCount(PATH));
        idleFor(2);
        settle();
        assertEquals(count + 1, backend.requestCount(PATH));
        assertEquals(SCENE_POLL_REQ, scene());

        // poll_interval 10 s gives 180 s
        backend.setSettings(doc(null).put("poll_interval", 10));
        // Two refreshes, so the last request before the count is taken is made after the 10 s
        // interval has been kept.
        refresh();
        refresh();
        int before = backend.requestCount(PATH);
        idleFor(179);
        assertEquals(before, backend.requestCount(PATH));
        idleFor(2);
        waitFor(() -> backend.requestCount(PATH) == before + 1);
        // Restores the base document so the next setUp's refresh brings the interval back to 60 s.
        backend.setSettings(doc(null));
    }

    @Test
    public void aNewerVersionInAnyResponseFetchesTheSettings() throws Exception {
        // Serving a new document raises the backend's version without the SDK asking for settings.
        backend.setSettings(doc("newer"));
        // the host's privacy consent sends the install report, whose answer carries the version
        sdk.onPrivacyOk();
        waitFor(() -> getLocalSettingVersion() == backend.settingsVersion());
        // One install report was sent; the fetch it caused is tagged SCENE_VERSION_LOWER.
        assertEquals(1, backend.installAcks().size());
        assertEquals(SCENE_VERSION_LOWER, scene());
        assertEquals(1, getAllServerSettings().getInt("newer"));
    }

    @Test
    public void failedRequestsKeepTheSettingsAndReportTheirCode() throws Exception {
        List<Integer> fails = new CopyOnWriteArrayList<>();
        Callback<SettingFailEvent> callback = new Callback<SettingFailEvent>() {
            @Override
            public void onCall(SettingFailEvent event) {
                // Only SCENE_OTHER_REQ failures are kept, so a failing poll or version-triggered
                // fetch cannot add codes.
                if (event.scene == SCENE_OTHER_REQ) {
                    fails.add(event.failCode);
                }
            }
        };
        CallbackCenter.register(callback);
        // unchanged version: err_no 300
        refresh();
        // a server error keeps the settings
        String kept = getAllServerSettings().toString();
        backend.setSettings(doc("lost"));
        // The next settings request gets status 500, and the kept settings must stay as they were.
        backend.failNext(PATH, 500);
        refresh();
        assertEquals(kept, getAllServerSettings().toString());
        // so does err_no 1, though the version its answer carries fetches them again
        backend.failNext(PATH, 200);
        refresh();
        // Unregistered before the asserts, so a failing assert does not leave the callback
        // catching events in later tests.
        CallbackCenter.unregister(callback);
        // One code for each of the three refreshes, in order: unchanged version, status 500,
        // err_no 1.
        assertEquals(Arrays.asList(-22, -101, -23), fails);
        assertEquals(SCENE_VERSION_LOWER, scene());
        assertEquals(1, getAllServerSettings().getInt("lost"));
    }

    @Test
    public void hostSettingsSetTheBlockRequestRule() throws Exception {
        ILuckyDogService service = UgServiceMgr.get(ILuckyDogService.class);
        // The rule sits under sdk_key_LuckyDog, luckydog_net_config, block_summit_request; enable
        // 1 with max_duration 1500 turns it on with a 1500 timeout.
        JSONObject host = new JSONObject("{\"sdk_key_LuckyDog\":{\"luckydog_sdk_enable\":true,\"luckydog_net_config\":"
                + "{\"block_summit_request\":{\"enable\":1,\"max_duration\":1500}}}}");
        sdk.updateSettings(host);
        assertTrue(service.isEnableTigerBlockRequest());
        assertEquals(1500, service.maxTigerBlockRequestTimeout());

        // a rule without max_duration is no rule
        host.getJSONObject("sdk_key_LuckyDog").getJSONObject("luckydog_net_config")
                .getJSONObject("block_summit_request").remove("max_duration");
        // The same host document without max_duration turns the rule off and the timeout back to
        // 0.
        sdk.updateSettings(host);
        assertFalse(service.isEnableTigerBlockRequest());
        assertEquals(0, service.maxTigerBlockRequestTimeout());
    }
}
