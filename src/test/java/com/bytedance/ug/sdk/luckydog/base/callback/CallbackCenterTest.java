/*
 * Registers two typed callbacks in CallbackCenter and sends events through the SDK's sendEvent.
 * Delivery goes by the event's class: a TimeJumpEvent reaches only the TimeJumpEvent callback, as
 * the same instance. A plain String reaches neither callback, and unregistering stops further
 * delivery.
 */
package com.bytedance.ug.sdk.luckydog.base.callback;

import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.base.event.SettingFailEvent;
import com.bytedance.ug.sdk.luckydog.base.time.TimeJumpEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import example.host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class CallbackCenterTest {

    @Test
    public void sendEventReachesOnlyTheCallbacksOfItsType() {
        List<TimeJumpEvent> jumps = new ArrayList<>();
        List<SettingFailEvent> fails = new ArrayList<>();
        Callback<TimeJumpEvent> jumpCallback = new Callback<TimeJumpEvent>() {
            @Override
            public void onCall(TimeJumpEvent event) {
                jumps.add(event);
            }
        };
        CallbackCenter.register(jumpCallback);
        CallbackCenter.register(new Callback<SettingFailEvent>() {
            @Override
            public void onCall(SettingFailEvent event) {
                fails.add(event);
            }
        });

        TimeJumpEvent jump = new TimeJumpEvent(1000L, 200_000L, 199_000L);
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().sendEvent(jump);
        // No callback is registered for String. The zero count for fails shows it was not handed
        // to the SettingFailEvent callback either.
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().sendEvent("a host's own event");

        assertEquals(1, jumps.size());
        assertSame(jump, jumps.get(0));
        assertEquals(0, fails.size());

        CallbackCenter.unregister(jumpCallback);
        // A new jump event after unregister leaves the list at one, so removal takes effect from
        // the next send.
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().sendEvent(new TimeJumpEvent(1L, 2L, 1L));
        assertEquals(1, jumps.size());
    }
}
