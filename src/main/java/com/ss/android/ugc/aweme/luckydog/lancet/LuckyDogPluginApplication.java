/*
 * Application subclass whose onCreate only runs the base Application setup.
 */
package com.ss.android.ugc.aweme.luckydog.lancet;

import android.app.Application;

public class LuckyDogPluginApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
