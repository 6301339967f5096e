// Stand-in for the host's timer service: runs ITimerTasks periodically; implemented by the host.
package com.bytedance.ug.sdk.lucky.service.timertask;

public interface ITimerTaskService {
    void executeTask(ITimerTask task);
}
