/*
 * Compares the main looper's thread with the current thread to tell whether the caller is on the
 * Android main thread.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.utils;

import android.os.Looper;

public class TokenUtils {
    private static final String TAG = "TokenUtils";

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
