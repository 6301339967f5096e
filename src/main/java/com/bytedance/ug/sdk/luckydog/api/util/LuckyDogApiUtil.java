package com.bytedance.ug.sdk.luckydog.api.util;

/**
 * Version of the API layer the host was built against.
 */
public class LuckyDogApiUtil {

    /**
     * Fixed when the api layer is built; it never changes at runtime.
     */
    private static final int LUCKYDOG_API_VERSION_CODE = 501093;

    public static int getLuckyDogApiVersionCode() {
        return LUCKYDOG_API_VERSION_CODE;
    }
}
