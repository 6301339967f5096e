/*
 * Packs the samples of a detected shake, together with the detector settings, into one analytics
 * event. A static counter limits how many such events one process sends.
 */
package com.bytedance.ug.sdk.luckydog.base.shake;

import com.bytedance.ug.sdk.luckydog.base.shake.sensor.SensorSample;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

public class ShakeEventUtils {

    private static final String TAG = "ShakeEventUtils";

    private static final int MAX_COUNT = 10;
    private static final String LUCKYDOG_ON_SHAKE_SENSOR_DATE = "luckydog_on_shake_sensor_date";

    private static int mCount;


    public static void sendShakeSensorDataEvent(List<SensorSample> sensorSampleList,
                                                String businessName, int accThreshold, long sensorSampleIntervalNs,
                                                long minWindowSize, long maxWindowSize) {
        //安全检查
        if (sensorSampleList == null || sensorSampleList.size() <= 0) {
            return;
        }

        // The counter is checked before it is incremented, so events go out while mCount is 0
        // through 10. That is eleven events in all, after which every call returns early.
        if (mCount > MAX_COUNT) {
            return;
        }

        mCount++;

        //做打包
        JSONObject params = new JSONObject();
        try {
            //组装数据
            params.put("luckydog_business_name", businessName);
            params.put("luckydog_acc_threshold", accThreshold);
            // Nanosecond values are reported in milliseconds by integer division: for example,
            // 10,000,000 ns becomes 10.
            params.put("luckydog_sample_interval_ms", sensorSampleIntervalNs / 1000 / 1000);
            params.put("luckydog_min_window_size_ms", minWindowSize / 1000 / 1000);
            params.put("luckydog_max_window_size_ms", maxWindowSize / 1000 / 1000);
            params.put("luckydog_sample_size", sensorSampleList.size());

            String sampleListStr = sampleListToJson(sensorSampleList);
            params.put("luckydog_sample_list", sampleListStr);
            LuckyDogLogger.i(TAG, "sendTokenCheckEvent() EventName = " + LUCKYDOG_ON_SHAKE_SENSOR_DATE + "; params = " + params.toString());
        } catch (Throwable t) {
            // A failure while filling params is only logged; the event is still sent with whatever
            // fields were put before it.
            LuckyDogLogger.e(TAG, t.getMessage());
        }

        //上报Applog
        LuckyDogAppLog.onAppLogEvent(LUCKYDOG_ON_SHAKE_SENSOR_DATE, params);
    }

    /**
     * Cuts each sample's nextSample link in place before Gson serialises the list, so the output
     * is a flat array rather than nested chains. This changes the caller's sample objects. Returns
     * "" for an empty list or when Gson throws.
     */
    private static String sampleListToJson(List<SensorSample> sensorSampleList) {
        if (sensorSampleList != null && sensorSampleList.size() > 0) {
            //组装为一个字符串

            for (SensorSample sensorSample : sensorSampleList) {
                if (sensorSample != null) {
                    sensorSample.setNextSample(null);
                }
            }

            //使用第三方库进行序列化
            try {
                return new Gson().toJson(sensorSampleList);
            } catch (Throwable t) {
                LuckyDogLogger.e(TAG, t.getLocalizedMessage());
            }

        }
        return "";
    }
}
