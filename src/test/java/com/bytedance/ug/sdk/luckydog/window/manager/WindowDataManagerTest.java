/*
 * Feeds toast messages through the SDK's sync-data entry point and checks what the toast shows.
 * Each message is a JSON envelope with msg_id, msg_type 2 and a data object. A repeated msg_id
 * adds no toast. With symbol_type 1 the toast has an icon in one layout, while plain text uses
 * another layout with no icon view. Duration 3 gives a long toast and no duration gives a short
 * one.
 */
package com.bytedance.ug.sdk.luckydog.window.manager;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import example.host.ExampleHost;
import example.host.HostApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Toasts (msg_type 2) from the host's onSyncDataUpdate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class WindowDataManagerTest {

    /**
     * Serialises the envelope to the bytes of its JSON text and hands them to onSyncDataUpdate. It
     * then idles the main looper so that a toast posted there is shown before the caller counts
     * toasts.
     */
    private static void push(long msgId, JSONObject data) throws Exception {
        WindowData windowData = new WindowData();
        windowData.data = new JSONObject().put("msg_id", msgId).put("msg_type", 2).put("data", data)
                .toString().getBytes();
        LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().onSyncDataUpdate(windowData);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void toastShowsItsTextOncePerMessageId() throws Exception {
        ExampleHost.startBackend();
        ExampleHost.initSdk(false, new StringBuilder());

        push(10, new JSONObject().put("text", "Reward received").put("symbol_type", 1).put("duration", 3));
        assertEquals(1, ShadowToast.shownToastCount());
        Toast toast = ShadowToast.getLatestToast();
        View view = toast.getView();
        assertEquals("Reward received", ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
        assertNotNull(((android.widget.ImageView) view.findViewById(R.id.iv_icon)).getDrawable());
        assertEquals(Toast.LENGTH_LONG, toast.getDuration());

        // Sends msg_id 10 again, this time without a duration; the count must stay at 1.
        push(10, new JSONObject().put("text", "Reward received").put("symbol_type", 1));
        assertEquals(1, ShadowToast.shownToastCount());

        push(11, new JSONObject().put("text", "Plain words"));
        assertEquals(2, ShadowToast.shownToastCount());
        toast = ShadowToast.getLatestToast();
        assertEquals("Plain words", ((TextView) toast.getView().findViewById(R.id.tv_toast_message)).getText().toString());
        // The plain layout has no iv_icon view at all, so findViewById returns null rather than an
        // image with no drawable.
        assertNull(toast.getView().findViewById(R.id.iv_icon));
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());
    }
}
