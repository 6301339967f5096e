/*
 * Exercises ILuckyDogService and getTimeTable against settings served by a backend started once
 * per class. The first setUp starts the backend with DOC and inits the SDK. Every setUp then
 * serves DOC again through serve, so each test sees DOC even if an earlier test served another
 * document. serve asks for a refresh through onTeenModeRefresh(false) and waits until the local
 * settings version equals the backend's. The tests then read inject rules, schema proxy windows,
 * activity time tables and act hashes.
 */
package com.bytedance.ug.sdk.luckydog.base;

import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogSettingsManager;
import com.bytedance.ug.sdk.luckydog.base.settings.SchemaProxyModelConverter;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.luckydog.service.SchemaProxyModel;
import com.bytedance.ug.sdk.service.UgServiceMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import example.host.ExampleHost;
import example.host.HostApplication;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Other host modules read the settings through ILuckyDogService; the host through getTimeTable. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogServiceImplTest {

    /**
     * DOC has one inject rule for /page/a naming three keys, one of which ("nope.k") has no value.
     * It also has one proxy key whose second window has equal start and end; the tests expect only
     * the first window to be served.
     */
    private static final String DOC = "{\"common_data\":{\"k1\":\"v1\"},\"activity_data\":[{\"activity_id\":\"act1\","
            + "\"time_table\":{\"activity_start_time_ms\":1000,\"activity_end_time_ms\":2000}}],\"fe_rules\":{\"inject_rules\":"
            + "{\"data_list\":[{\"path\":\"/page/a\",\"settings_keys\":[\"common_data.k1\",\"activity_data\",\"nope.k\"]}]}},"
            + "\"schema_proxy\":{\"data_list\":[{\"key\":\"feed\",\"time_table\":[{\"start_time\":1,\"end_time\":2,"
            + "\"target_schema\":\"sslocal://a\"},{\"start_time\":5,\"end_time\":5,\"target_schema\":\"sslocal://b\"}]}]}}";
    /**
     * Static so that the backend and SDK set up by the first setUp are reused by the later tests
     * in the class.
     */
    private static LuckyDogBackendStandIn backend;
    private static ILuckyDogSDKApi sdk;
    private ILuckyDogService service;

    /** Serves doc and waits until the SDK has it. */
    private static void serve(String doc) throws Exception {
        backend.setSettings(doc);
        // The refresh is asked for through the teen-mode hook. waitFor fails the test if the local
        // version has not caught up in time.
        sdk.onTeenModeRefresh(false);
        waitFor(() -> LuckyDogSettingsManager.getLocalSettingVersion() == backend.settingsVersion());
    }

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            backend = ExampleHost.startBackend();
            backend.setSettings(DOC);
            ExampleHost.initSdk(true, new StringBuilder());
            sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        }
        serve(DOC);
        service = UgServiceMgr.get(ILuckyDogService.class);
    }

    @Test
    public void serviceGivesTheSettingsAndTheirInjectRules() throws Exception {
        JSONObject settings = new JSONObject(service.settings().toString());
        // The served settings carry a version field that DOC lacks. Removing it must leave exactly
        // DOC, and both sides are compared through JSONObject.toString.
        assertEquals(backend.settingsVersion(), settings.remove("version"));
        assertEquals(new JSONObject(DOC).toString(), settings.toString());

        // The rule is written for the path alone, so it still applies with a host and query string
        // around it.
        JSONObject inject = service.getDogInjectSettingsByUrl("https://page.example/page/a?from=feed");
        assertEquals("v1", inject.get("common_data.k1"));
        assertEquals("act1", ((JSONArray) inject.get("activity_data")).getJSONObject(0).get("activity_id"));
        // A listed key with no value in the settings is still returned, as an empty string.
        assertEquals("", inject.get("nope.k"));
        // a page without a rule gets nothing
        assertEquals(0, service.getDogInjectSettingsByUrl("https://page.example/page/b").length());
    }

    @Test
    public void serviceGivesTheValidSchemaProxyWindows() {
        SchemaProxyModel.Time feed = service.getSchemaProxyModel().getConfig().get("feed").get(0);
        assertEquals(1, service.getSchemaProxyModel().getConfig().get("feed").size());
        assertEquals(1, feed.getStartTime());
        assertEquals(2, feed.getEndTime());
        assertEquals("sslocal://a", feed.getTargetSchema());
        // no value gives no windows
        assertTrue(new SchemaProxyModelConverter().to(null).getConfig().isEmpty());
    }

    @Test
    public void timeTableAndActivityWindowFollowTheActivityData() throws Exception {
        JSONObject table = new JSONObject(sdk.getTimeTable("act1"));
        assertEquals(1000, table.getLong("activity_start_time_ms"));
        assertEquals(2000, table.getLong("activity_end_time_ms"));
        assertEquals("", sdk.getTimeTable("act9"));

        // the window is checked against the SDK's clock
        long now = service.getCurrentTimeStamp();
        // The windows are placed around the SDK's own timestamp: "on" spans one hour (3_600_000
        // ms) on either side of now, while "later" starts an hour from now. So only "on" is in
        // progress.
        serve(new JSONObject(DOC).put("activity_data", new JSONArray(String.format(
                "[{\"activity_id\":\"on\",\"time_table\":{\"activity_start_time_ms\":%d,\"activity_end_time_ms\":%d}},"
                + "{\"activity_id\":\"later\",\"time_table\":{\"activity_start_time_ms\":%d,\"activity_end_time_ms\":%d}}]",
                now - 3_600_000, now + 3_600_000, now + 3_600_000, now + 7_200_000))).toString());
        assertTrue(service.isDuringActivity("on"));
        assertFalse(service.isDuringActivity("later"));
        assertFalse(service.isDuringActivity("act9"));
    }

    @Test
    public void serviceGivesTheActHashTheBackendIssued() throws Exception {
        // The token and hashes arrive asynchronously, so the test waits for both. The expected
        // hash is then looked up under the first token the backend issued.
        waitFor(() -> !backend.issuedTokens().isEmpty() && !service.getActHash("act1").isEmpty());
        assertEquals(backend.issuedHashes(backend.issuedTokens().get(0)).get("act1"), service.getActHash("act1"));
        assertEquals("", service.getActHash("act9"));
    }
}
