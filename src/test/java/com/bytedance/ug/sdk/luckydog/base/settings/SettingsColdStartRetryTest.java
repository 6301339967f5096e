package com.bytedance.ug.sdk.luckydog.base.settings;

import android.content.Context;
import android.os.Looper;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.internal.LocalCache;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.api.ILuckyDogSDKApi;
import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.backend.LuckyDogBackendStandIn;
import com.bytedance.ug.sdk.luckydog.base.callback.Callback;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.event.SettingFailEvent;
import com.bytedance.ug.sdk.luckydog.service.ILuckyDogService;
import com.bytedance.ug.sdk.service.UgServiceMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A restart with the settings an earlier run kept, the backend out of reach and the device id not
 * yet known: pages get the kept settings, and the cold-start request that fails is retried.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsColdStartRetryTest {

    /**
     * The kept document: common_data.k1 is "kept", and one front-end inject rule maps the page
     * path /page/a to that key.
     */
    private static final String KEPT = "{\"common_data\":{\"k1\":\"kept\"},\"fe_rules\":{\"inject_rules\":"
            + "{\"data_list\":[{\"path\":\"/page/a\",\"settings_keys\":[\"common_data.k1\"]}]}}}";
    private static LuckyDogBackendStandIn backend;
    private static HostDepends depends;

    @Before
    public void setUp() throws Exception {
        if (backend == null) {
            HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
            // what the earlier run kept
            LocalCache.getInstance(application).saveLocalSettingsData("luckydog_settings",
                    new SettingsData(new JSONObject(KEPT), null));
            // The same document goes into the shared preferences file as well, so both stores the
            // SDK reads hold the earlier run's data.
            application.getSharedPreferences("luckydog_settings_cache", Context.MODE_PRIVATE)
                    .edit().putString("settingsCache", KEPT).commit();
            // The backend serves k1 "fresh", so a passing assert shows which source the SDK's
            // values came from.
            backend = new LuckyDogBackendStandIn();
            backend.setSettings("{\"common_data\":{\"k1\":\"fresh\"}}");
            // start gives the address the SDK will call; stopping it at once leaves that address
            // set but unreachable.
            System.setProperty(RetrofitUtils.BACKEND_PROPERTY, backend.start());
            backend.stop();
            depends = new HostDepends(application, null);
            LuckyDogSDK.initWithCallBack(application, depends.buildConfig(true), null);
            // Runs the main-thread tasks that init posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void a_untilSettingsArrivePagesAndModulesGetWhatTheLastRunKept() throws Exception {
        ILuckyDogService service = UgServiceMgr.get(ILuckyDogService.class);
        // The URL's path /page/a matches the kept inject rule, so the page gets k1 from the kept
        // document.
        assertEquals("kept", service.getDogInjectSettingsByUrl("https://page.example/page/a").get("common_data.k1"));
        // settings() has no settings yet but the kept front-end rules
        JSONObject settings = service.settings();
        // A length of 1 means fe_rules is the only key present; the kept common_data is not among
        // them.
        assertEquals(1, settings.length());
        assertEquals("/page/a", settings.getJSONObject("fe_rules").getJSONObject("inject_rules")
                .getJSONArray("data_list").getJSONObject(0).get("path"));
    }

    @Test
    public void b_theDeviceIdStartsTheRequestAndAFailureForWantOfNetworkIsRetried() throws Exception {
        List<Integer> fails = new CopyOnWriteArrayList<>();
        Callback<SettingFailEvent> callback = new Callback<SettingFailEvent>() {
            @Override
            public void onCall(SettingFailEvent event) {
                fails.add(event.failCode);
            }
        };
        CallbackCenter.register(callback);
        ILuckyDogSDKApi sdk = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        // The host's device id is set before the SDK is told, so both report the same id.
        depends.deviceId = "example-device-2";
        sdk.onDeviceIdUpdate("example-device-2");
        // the request fails while the backend is down (-15), and the retry comes 6 s later
        for (long end = System.nanoTime() + 10_000_000_000L; fails.isEmpty() && System.nanoTime() < end; ) {
            Thread.sleep(20);
        }
        CallbackCenter.unregister(callback);
        assertEquals(-15, (int) fails.get(0));
        // The backend is restarted and its address set again; the retry then has up to 15 s to
        // fill the settings.
        System.setProperty(RetrofitUtils.BACKEND_PROPERTY, backend.start());
        for (long end = System.nanoTime() + 15_000_000_000L;
             LuckyDogSettingsManager.getAllServerSettings() == null && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("fresh", LuckyDogSettingsManager.getAllServerSettings().getJSONObject("common_data").get("k1"));
        // The backend was down for the first request, so the first one it recorded is the retry,
        // which must keep the first-request scene and carry the new device id.
        LuckyDogBackendStandIn.Received retry = backend.requests("/get_settings/").get(0);
        assertEquals(LuckyDogSettingsManager.SCENE_FIRST_REQ, retry.json.getInt("scene"));
        assertEquals("example-device-2", retry.params.get("device_id"));

        // the device id starts the settings once only
        sdk.onDeviceIdUpdate("example-device-3");
        Thread.sleep(500);
        assertEquals(1, backend.requests("/get_settings/").stream().filter(r -> r.json.optInt("scene") == 1).count());
        backend.stop();
    }
}
