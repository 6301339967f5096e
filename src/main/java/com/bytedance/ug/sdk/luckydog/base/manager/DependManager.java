/*
 * Creates the window and adapter implementations by reflection and keeps each in a static field.
 * Both getters use the same guard: return the cached object; otherwise return null if a load was
 * already tried; otherwise record the attempt, try the load, and return whatever it produced. Both
 * getters are static synchronized, so they share the class lock and cannot run at the same time.
 */
package com.bytedance.ug.sdk.luckydog.base.manager;

import com.bytedance.ug.sdk.luckydog.base.adapter.ILuckyDogAdapterApi;
import com.bytedance.ug.sdk.luckydog.base.window.ILuckyDogWindowConfig;

/**
 * Loads the window and adapter parts by name. Each load is tried once; if it fails, that getter
 * returns null from then on.
 */
public class DependManager {

    private static ILuckyDogWindowConfig sLuckyDogWindowConfig;
    /**
     * True once a load has been attempted, whether or not it succeeded.
     */
    private static boolean sInitLuckyDogWindowConfig;

    private static ILuckyDogAdapterApi sLuckyDogAdapterApi;
    private static boolean sInitLuckyDogAdapterApi;

    public static synchronized ILuckyDogWindowConfig getLuckyDogWindowImpl() {
        if (sLuckyDogWindowConfig != null) {
            return sLuckyDogWindowConfig;
        }
        if (sInitLuckyDogWindowConfig) {
            return null;
        }
        // Set before the attempt, so a load that throws below is not tried again.
        sInitLuckyDogWindowConfig = true;
        try {
            // Needs an accessible no-argument constructor. A missing class, a failing constructor
            // or a wrong type is caught below and leaves the field null.
            sLuckyDogWindowConfig = (ILuckyDogWindowConfig) Class.forName("com.bytedance.ug.sdk.luckydog.window.keep.LuckyDogWindowConfig").newInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return sLuckyDogWindowConfig;
    }

    public static synchronized ILuckyDogAdapterApi getLuckyDogAdapterImpl() {
        if (sLuckyDogAdapterApi != null) {
            return sLuckyDogAdapterApi;
        }
        if (sInitLuckyDogAdapterApi) {
            return null;
        }
        sInitLuckyDogAdapterApi = true;
        try {
            sLuckyDogAdapterApi = (ILuckyDogAdapterApi) Class.forName("com.bytedance.ug.sdk.luckydog.adapter.keep.LuckyDogAdapterImpl").newInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return sLuckyDogAdapterApi;
    }
}
