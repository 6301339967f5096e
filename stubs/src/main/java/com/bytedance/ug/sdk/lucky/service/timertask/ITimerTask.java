// Stand-in for the host's timer service: a periodic task that is told the time spent in its scenes.
package com.bytedance.ug.sdk.lucky.service.timertask;

import java.util.HashMap;

public interface ITimerTask {
    /** Milliseconds between two onSceneTimeUpdate calls. */
    long timeInterval();

    String getTaskId();

    String[] getTimerScenes();

    /** Scene name to milliseconds spent in it. */
    void onSceneTimeUpdate(HashMap<String, Long> sceneTimes);
}
