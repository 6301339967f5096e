// Stand-in for the host lifecycle tool's EmptyLifecycleCallback: an AppLifecycleCallback that ignores every event.
package com.bytedance.ug.sdk.tools.lifecycle.callback;

import android.app.Activity;

public class EmptyLifecycleCallback implements AppLifecycleCallback {
    @Override
    public void onEnterForeground(Activity activity) {
    }

    @Override
    public void onEnterBackground(Activity activity) {
    }

    @Override
    public void onEnterActivityForeground(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
