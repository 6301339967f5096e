/*
 * Builds MonitorEvent objects and hands them to LuckyDogSDKConfigManager, holding them back while
 * no device id is known. Events made without a device id go to a static copy-on-write cache and
 * set a flag. The next event made once a device id exists is sent first, and then the cache is
 * drained. In debug mode each sent event is also written to the log.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.model.MonitorEvent;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class LuckyDogMonitor {
    private static String TAG = "LuckyDogMonitor";

    /**
     * Shared by all callers, and may be added to while a flush is running.
     */
    private static CopyOnWriteArrayList<MonitorEvent> sCacheMonitorEvent = new CopyOnWriteArrayList<>();
    private static volatile boolean sIsNeedFlushCacheMonitor = false;

    public static void onMonitorEvent(String serviceName, int status, JSONObject duration, JSONObject category, JSONObject metric, JSONObject extra) {
        MonitorEvent event = new MonitorEvent();
        event.setServiceName(serviceName);
        event.setStatus(status);
        event.setCategory(category);
        event.setDuration(duration);
        event.setLogExtra(extra);
        event.setMetric(metric);
        // An empty device id is the only reason to cache. Cached events are sent after the event
        // that triggers the flush, so delivery is not in creation order.
        if (TextUtils.isEmpty(LuckyDogSDKConfigManager.getInstance().getDeviceId())) {
            LuckyDogLogger.d(TAG, "add cache monitor event");
            sCacheMonitorEvent.add(event);
            sIsNeedFlushCacheMonitor = true;
        } else {
            onMonitorEvent(event);
            flushCacheMonitorEvent();
        }
    }

    private static void flushCacheMonitorEvent() {
        // The volatile flag lets the common case skip the lock entirely.
        if (!sIsNeedFlushCacheMonitor) {
            return;
        }
        LuckyDogLogger.d(TAG, "flushCacheMonitorEvent");
        synchronized (sCacheMonitorEvent) {
            // The flag is cleared inside the lock, before draining. The copy-on-write iterator
            // sees a snapshot of the list. Each sent event is removed, so events added during the
            // loop stay for the next flush.
            sIsNeedFlushCacheMonitor = false;
            if (sCacheMonitorEvent.size() <= 0) {
                return;
            }
            Iterator<MonitorEvent> iterator = sCacheMonitorEvent.iterator();
            if (iterator == null) {
                return;
            }
            while (iterator.hasNext()) {
                MonitorEvent monitorEvent = iterator.next();
                onMonitorEvent(monitorEvent);
                sCacheMonitorEvent.remove(monitorEvent);
            }
            LuckyDogLogger.d(TAG, "flush cache monitor end");
        }
    }


    private static void onMonitorEvent(MonitorEvent event) {
        // Null events are dropped without reporting.
        if (event == null) {
            return;
        }
        if (LuckyDogSDKConfigManager.getInstance().isDebug()) {
            printMonitorEvent(event);
        }

        LuckyDogSDKConfigManager.getInstance().onMonitorEvent(event);
    }

    private static void printMonitorEvent(MonitorEvent event) {
        if (event == null) {
            return;
        }

        try {
            String serviceName = event.getServiceName();
            int status = event.getStatus();
            JSONObject duration = event.getDuration();
            JSONObject category = event.getCategory();
            JSONObject metric = event.getMetric();
            JSONObject logExtra = event.getLogExtra();
            // Each missing JSON part is shown as empty, so the log line always has every field.
            String categoryStr = "empty";
            if (category != null) {
                categoryStr = category.toString();
            }

            String metricStr = "empty";
            if (metric != null) {
                metricStr = metric.toString();
            }
            String durationStr = "empty";
            if (duration != null) {
                durationStr = duration.toString();
            }
            String logExtraStr = "empty";
            if (logExtra != null) {
                logExtraStr = logExtra.toString();
            }

            String did = LuckyDogSDKConfigManager.getInstance().getDeviceId();

            LuckyDogLogger.d(TAG + "_" + serviceName, "status: "+status+", category: " + categoryStr
                    + ", metric: " + metricStr +", duration: " + durationStr + ", logExtra: " + logExtraStr+", did : "+did);
        } catch (Throwable e) {
            // A failure while building the log line is logged and swallowed, so the event is still
            // forwarded afterwards.
            LuckyDogLogger.d(TAG, e.getMessage());
        }
    }

}
