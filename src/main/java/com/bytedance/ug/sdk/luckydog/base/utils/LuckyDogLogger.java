/*
 * Static logging facade that keeps one volatile threshold shared by all threads. Each level method
 * prefixes the tag and writes to Logcat only when the threshold allows that level. It then
 * forwards the prefixed tag and message to the config manager whatever the threshold is.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.util.Log;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

/**
 * 日志
 */
public class LuckyDogLogger {
    public final static String TAG_PREFIX = "LuckyDog_";
    /**
     * The default of ERROR means only e() reaches Logcat until setLogLevel lowers it. Null
     * messages are dropped entirely; every other message is also forwarded to the host's ALog.
     */
    private static volatile int mLevel = Log.ERROR;

    /**
     * Takes android.util.Log constants. Log.VERBOSE (2) lets all levels reach Logcat, while
     * Log.ASSERT (7) sits above ERROR (6) and keeps even e() out of Logcat; forwarding goes on
     * either way.
     */
    public static void setLogLevel(int level) {
        mLevel = level;
    }

    /**
     * True when debug messages reach Logcat.
     */
    public static boolean debug() {
        // Lets callers skip building debug text that Logcat would not show; forwarding does not
        // depend on this check.
        return mLevel <= Log.DEBUG;
    }

    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.DEBUG) {
            Log.d(TAG_PREFIX + tag, msg);
        }
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.DEBUG, TAG_PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.INFO) {
            Log.i(TAG_PREFIX + tag, msg);
        }
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.INFO, TAG_PREFIX + tag, msg);
    }

    public static void w(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.WARN) {
            Log.w(TAG_PREFIX + tag, msg);
        }
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.WARN, TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.ERROR) {
            Log.e(TAG_PREFIX + tag, msg);
        }
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.ERROR, TAG_PREFIX + tag, msg);
    }

    /**
     * A null msg drops the throwable as well. Otherwise the throwable goes to both Logcat and the
     * forward.
     */
    public static void e(String tag, String msg, Throwable t) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.ERROR) {
            Log.e(TAG_PREFIX + tag, msg, t);
        }
        LuckyDogSDKConfigManager.getInstance().onALogEvent(Log.ERROR, TAG_PREFIX + tag, msg, t);
    }
}
