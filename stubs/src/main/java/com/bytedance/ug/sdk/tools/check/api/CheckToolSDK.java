// Stand-in for the host's check tool: logs the results of the SDK's self checks.
package com.bytedance.ug.sdk.tools.check.api;

import android.util.Log;

public class CheckToolSDK {
    private static final String TAG = "CheckToolSDK";

    public static void checkSuccess(String sdkName, String key, String msg) {
        Log.i(TAG, "[" + sdkName + "] " + key + " ok: " + msg);
    }

    public static void checkFailed(String sdkName, String key, int code, String msg) {
        Log.e(TAG, "[" + sdkName + "] " + key + " failed (" + code + "): " + msg);
    }
}
