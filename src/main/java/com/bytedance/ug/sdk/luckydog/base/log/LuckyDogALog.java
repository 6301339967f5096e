package com.bytedance.ug.sdk.luckydog.base.log;

import android.util.Log;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

/**
 * Writes to the host's ALog only, never to Logcat. Null messages are dropped.
 */
public class LuckyDogALog {

    public static void i(String tag, String msg) {
        // Only msg is checked; a null tag is passed on as it is.
        if (msg == null) {
            return;
        }
        // Log.INFO and Log.ERROR are the level ints the host receives.
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            return;
        }
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.ERROR, tag, msg);
    }
}
