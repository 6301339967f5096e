/*
 * Checks addCommonParams when the SDK config carries a network config but no app config. In that
 * case the URL gains an empty device_id and aid=0.
 */
package com.bytedance.ug.sdk.luckydog.base.manager;

import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.host.HostApplication;
import example.host.HostDepends;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LuckyDogSDKConfigManagerTest {

    @Test
    public void commonParamsWithANetworkConfigButNoAppConfig() {
        HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
        HostDepends depends = new HostDepends(application, "example-device-1");
        LuckyDogSDKConfigManager manager = LuckyDogSDKConfigManager.getInstance();
        // Network is an inner class of HostDepends, so it is built from the depends instance; no
        // app config is set on the builder.
        manager.init(application, new LuckyDogConfig.Builder().setNetworkConfig(depends.new Network()).build());
        assertEquals("https://api.service.example/p?device_id=&aid=0", manager.addCommonParams("https://api.service.example/p", true));
    }
}
