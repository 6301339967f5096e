package com.bytedance.ug.sdk.luckydog.tokenunion.utils;

import android.util.Log;

import com.bytedance.ug.sdk.luckydog.dataunion.manager.DataUnionConfigManager;

public class TokenUnionLogger {
    public static final String TAG_PREFIX = "TokenUnion_";
    /**
     * The default of ERROR means only e() reaches Logcat until setLogLevel lowers it. Null
     * messages are dropped entirely.
     */
    private static int mLevel = Log.ERROR;

    public static void setLogLevel(int level) {
        mLevel = level;
    }

    /**
     * Logs to Logcat at verbose level only when mLevel is DEBUG or lower. The message is always
     * forwarded to the data union log at DEBUG, whatever mLevel is.
     */
    public static void d(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.DEBUG) {
            Log.v(TAG_PREFIX + tag, msg);
        }
        DataUnionConfigManager.getInstance().onALogEvent(Log.DEBUG, TAG_PREFIX + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.INFO) {
            Log.i(TAG_PREFIX + tag, msg);
        }
        DataUnionConfigManager.getInstance().onALogEvent(Log.INFO, TAG_PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        if (msg == null) {
            return;
        }
        if (mLevel <= Log.ERROR) {
            Log.e(TAG_PREFIX + tag, msg);
        }
        DataUnionConfigManager.getInstance().onALogEvent(Log.ERROR, TAG_PREFIX + tag, msg);
    }
}
