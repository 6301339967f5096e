// Stand-in for the host lifecycle tool: tracks the app's activities once the host calls init(Application)
// and tells the registered AppLifecycleCallbacks about foreground, background, resumes and destroys.
package com.bytedance.ug.sdk.tools.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.ug.sdk.tools.lifecycle.callback.AppLifecycleCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleSDK {
    private static final String TAG = "LifecycleSDK";

    private static final List<AppLifecycleCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    /**
     * Live activities in creation order, each moved to the end when it resumes.
     */
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();
    private static Application sApplication;
    private static int sStartedCount;
    private static volatile boolean sForeground;
    private static volatile boolean sVisible;
    private static volatile boolean sDebug;
    private static WeakReference<Activity> sLastResumed;

    /**
     * Called by the host with its Application; until then nothing is tracked. A repeated call
     * with the same Application does nothing.
     */
    public static synchronized void init(Application application) {
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.add(new WeakReference<>(activity));
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                sStartedCount++;
                sVisible = true;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                synchronized (ACTIVITIES) {
                    remove(activity);
                    ACTIVITIES.add(new WeakReference<>(activity));
                }
                sLastResumed = new WeakReference<>(activity);
                if (!sForeground) {
                    sForeground = true;
                    log("enter foreground: " + activity);
                    for (AppLifecycleCallback callback : CALLBACKS) {
                        callback.onEnterForeground(activity);
                    }
                }
                log("activity foreground: " + activity);
                for (AppLifecycleCallback callback : CALLBACKS) {
                    callback.onEnterActivityForeground(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (sStartedCount > 0) {
                    sStartedCount--;
                }
                if (sStartedCount == 0) {
                    sVisible = false;
                    if (sForeground && !activity.isChangingConfigurations()) {
                        sForeground = false;
                        Activity last = sLastResumed == null ? null : sLastResumed.get();
                        log("enter background: " + last);
                        for (AppLifecycleCallback callback : CALLBACKS) {
                            callback.onEnterBackground(last);
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ACTIVITIES) {
                    remove(activity);
                }
                log("activity destroyed: " + activity);
                for (AppLifecycleCallback callback : CALLBACKS) {
                    callback.onActivityDestroyed(activity);
                }
            }
        });
    }

    private static void remove(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = ACTIVITIES.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            if (item == null || item == activity) {
                iterator.remove();
            }
        }
    }

    private static void log(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void registerAppLifecycleCallback(AppLifecycleCallback callback) {
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    /**
     * The live activity created or resumed most recently, or null.
     */
    public static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity activity = ACTIVITIES.get(i).get();
                if (activity != null) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * True from the first resume after being in the background until no activity is started.
     */
    public static boolean isAppForeground() {
        return sForeground;
    }

    /**
     * True while at least one activity is started.
     */
    public static boolean isAppVisible() {
        return sVisible;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
