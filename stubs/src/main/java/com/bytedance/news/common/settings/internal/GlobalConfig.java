// Stand-in for the settings framework's GlobalConfig: the app context the settings were configured with.
package com.bytedance.news.common.settings.internal;

import android.content.Context;

public class GlobalConfig {
    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * Set by IndividualManager once its SettingsConfig has been created.
     */
    public static void setContext(Context context) {
        sContext = context;
    }
}
