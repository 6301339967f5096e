/*
 * Checks that ImagePreloadManager.downloadImage, given an empty URL, reports onError to its
 * callback and not onSuccess.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import example.host.HostApplication;
import example.host.HostDepends;

import static com.bytedance.ug.sdk.luckydog.LooperWait.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ImagePreloadManagerTest {

    @Test
    public void anEmptyUrlIsAnErrorForTheCaller() throws Exception {
        HostApplication application = (HostApplication) RuntimeEnvironment.getApplication();
        HostDepends depends = new HostDepends(application, "example-device-1");
        // The SDK config manager gets the host's app config before any download is asked for.
        LuckyDogSDKConfigManager.getInstance().init(application, new LuckyDogConfig.Builder().setAppConfig(depends.new App()).build());
        List<String> told = new CopyOnWriteArrayList<>();
        ImagePreloadManager.getInstance().downloadImage("", new ImagePreloadManager.Callback() {
            @Override public void onSuccess(String filePath) { told.add(filePath); }
            @Override public void onError() { told.add("error"); }
        });
        // The callback may come on another thread, so the list is a CopyOnWriteArrayList. The test
        // waits for its first entry, which must be error.
        waitFor(() -> !told.isEmpty());
        assertEquals("error", told.get(0));
    }
}
