/*
 * Logs SDK messages under tags prefixed "dataUnion_". Each call skips a null message, writes to
 * Logcat only when the level set through setLogLevel is at or below the message's level, and
 * forwards the message to the config manager's onALogEvent whatever that level is.
 */
package com.bytedance.ug.sdk.luckydog.dataunion.utils;

import android.util.Log;

import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;

/**
 * 日志
 */
public class DataUnionLogger {
    /**
     * Starts at Log.ERROR, so only e() reaches Logcat until setLogLevel lowers it; Log.DEBUG or
     * lower lets all three through.
     */
    private static int mLevel = Log.ERROR;

    public final static String TAG_PREFIX = "dataUnion_";

    public static void setLogLevel(int level) {
        mLevel = level;
    }

    public static void d(String tagSuffix, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.DEBUG) {
            // Debug messages go to Logcat at verbose priority, while the forwarded event is still
            // tagged Log.DEBUG.
            Log.v(TAG_PREFIX + tagSuffix, msg);
        }
        DataUnionConfigManager.getInstance().onALogEvent(Log.DEBUG, TAG_PREFIX + tagSuffix, msg);
    }

    public static void i(String tagSuffix, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.INFO) {
            Log.i(TAG_PREFIX + tagSuffix, msg);
        }
        DataUnionConfigManager.getInstance().onALogEvent(Log.INFO, TAG_PREFIX + tagSuffix, msg);
    }

    public static void e(String tagSuffix, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.ERROR) {
            Log.e(TAG_PREFIX + tagSuffix, msg);
        }
        DataUnionConfigManager.getInstance().onALogEvent(Log.ERROR, TAG_PREFIX + tagSuffix, msg);
    }
}
