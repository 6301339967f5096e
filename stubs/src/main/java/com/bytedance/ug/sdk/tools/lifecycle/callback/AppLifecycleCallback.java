// Stand-in for the host lifecycle tool's AppLifecycleCallback: app and activity lifecycle events.
package com.bytedance.ug.sdk.tools.lifecycle.callback;

import android.app.Activity;

public interface AppLifecycleCallback {
    /**
     * The app came to the foreground; activity is the one that resumed.
     */
    void onEnterForeground(Activity activity);

    /**
     * The app went to the background; activity is the last resumed one.
     */
    void onEnterBackground(Activity activity);

    /**
     * An activity resumed.
     */
    void onEnterActivityForeground(Activity activity);

    void onActivityDestroyed(Activity activity);
}
