// Stand-in for the common utility Logger: writes to android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
