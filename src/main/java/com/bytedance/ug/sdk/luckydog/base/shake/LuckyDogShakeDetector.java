/*
 * Watches the accelerometer and reports shakes to one listener. start registers the sensor with a
 * worker handler, so onSensorChanged runs there. onSensorChanged drops events closer than the
 * sample interval or within 1,500 ms of the last shake. It marks each kept sample as accelerating
 * when its magnitude exceeds the threshold, then feeds it to SensorSampleQueue. When the queue
 * reports shaking, the samples are sent as an analytics event, the queue is cleared and hearShake
 * is posted to the main handler. The setters change threshold, sample interval and window sizes,
 * but the sample interval picks the sensor rate only when start runs.
 */
package com.bytedance.ug.sdk.luckydog.base.shake;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener;
import com.bytedance.ug.sdk.luckydog.base.shake.sensor.SensorSampleQueue;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class LuckyDogShakeDetector implements SensorEventListener {

    public static final String TAG = "LuckyDogShakeDetector";

    public static final int DEFAULT_SENSITIVITY_ACC_THRESHOLD = 11;
    public static final int DEFAULT_NORMAL_ACC_THRESHOLD = 13;
    public static final int DEFAULT_HARD_ACC_THRESHOLD = 15;
    /**
     * 10,000,000 ns, that is 10 ms between kept samples by default.
     */
    public static final int DEFAULT_SAMPLE_RATE_NS = 10000000;

    private long mLastTimestamp;

    /**
     * 摇一摇的加速度阈值及其平方值
     */
    private int mAccThreshold = DEFAULT_NORMAL_ACC_THRESHOLD;
    /**
     * Declared after mAccThreshold so it is computed from it: 13 * 13 = 169 by default.
     * setAccThreshold keeps the two in step.
     */
    private int mAccThresholdSquared = mAccThreshold * mAccThreshold;

    /**
     * Sensor更新的间隔，单位ns
     */
    private long mSensorSampleIntervalNs = DEFAULT_SAMPLE_RATE_NS;

    /**
     * Minimum wall-clock gap between two reported shakes.
     */
    public static final int DEFAULT_SHAKE_INTERVAL_MS = 1500;

    /**
     * 接收回调监听
     */
    private volatile IShakeListener mListener;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private long mLastShakeTime;
    private final SensorSampleQueue queue = new SensorSampleQueue();

    /**
     * 记录当前是否开始
     */
    private final AtomicBoolean isStarted = new AtomicBoolean(false);

    /**
     * Business 名称
     */
    private String mBusinessName;

    public LuckyDogShakeDetector(IShakeListener listener) {
        mListener = listener;
    }

    /**
     * Returns true at once when already started or when an accelerometer is already held.
     * Otherwise it looks up the default accelerometer and registers this listener, returning false
     * when there is no sensor manager, no accelerometer, or registration throws.
     */
    public synchronized boolean start(SensorManager sensorManager) {
        if(isStarted.get()){
            return true;
        }
        isStarted.set(true);
        boolean result = false;
        if (mAccelerometer != null) {
            return true;
        }
        if(sensorManager == null){
            return false;
        }
        try {
            mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mAccelerometer != null) {
                mSensorManager = sensorManager;
                mLastTimestamp = 0;
                mLastShakeTime = 0;
                // 采样间隔小于默认值时使用 SENSOR_DELAY_FASTEST，否则使用 SENSOR_DELAY_GAME
                if (mSensorSampleIntervalNs < DEFAULT_SAMPLE_RATE_NS) {
                    sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_FASTEST, ShakeDetectorExecutor.INSTANCE.getWORKER());
                } else {
                    sensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME, ShakeDetectorExecutor.INSTANCE.getWORKER());
                }

                result = true;
            }
        } catch (Throwable throwable) {
            LuckyDogLogger.e(TAG, throwable.getLocalizedMessage(), throwable);
        }
        return result;
    }

    /**
     * Clearing the queue is posted to the worker rather than done here, so it runs on the thread
     * that adds samples. Because the listener is dropped, a pending hearShake post finds it null
     * and does nothing.
     */
    public synchronized void stop() {
        isStarted.set(false);
        if (mAccelerometer != null) {
            ShakeDetectorExecutor.INSTANCE.getWORKER().post(
                new Runnable() {
                    @Override
                    public void run() {
                        queue.clear();
                    }
                });
            try {
                if (mSensorManager != null) {
                    mSensorManager.unregisterListener(this, mAccelerometer);
                }
            } catch (Throwable throwable ) {
                LuckyDogLogger.e(TAG, throwable.getLocalizedMessage(), throwable);
            }

            mSensorManager = null;
            mAccelerometer = null;
            mListener = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // ignore
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long timeStamp = event.timestamp;

        //控制传感器数值获取间隔
        // 判断采样间隔，优化性能
        if (timeStamp - mLastTimestamp < mSensorSampleIntervalNs) {
            return;
        }

        long tempCurTime = System.currentTimeMillis();
        // For example, a shake reported at 10,000 ms suppresses all events until 11,500 ms, and
        // those events are not queued either.
        if (tempCurTime - mLastShakeTime < DEFAULT_SHAKE_INTERVAL_MS) {
            //两次摇一摇之间至少间隔1.5秒
            return;
        }

        if (!isStarted.get()) {
            return;
        }
        mLastTimestamp = timeStamp;

        if (mListener != null) {
            // 判断摇一摇
            boolean isAccelerating = isAccelerating(event);
            // 添加到列队
            queue.add(event, timeStamp, isAccelerating);

            if (queue.isShaking()) {

                // The report is sent before the clear, because it reads the queue's current
                // samples.
                ShakeEventUtils.sendShakeSensorDataEvent(queue.asList(), mBusinessName, mAccThreshold, mSensorSampleIntervalNs, queue.getMinWindowSize(), queue.getMaxWindowSize());

                //清空采样队列
                queue.clear();
                //记录这次摇一摇的时间，用于1.5秒的间隔判断
                mLastShakeTime = tempCurTime;

                // hearShake runs on the main handler. The listener is re-read there because stop
                // may have cleared it in the meantime.
                ShakeDetectorExecutor.INSTANCE.getMAIN().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.hearShake();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Compares the squared magnitude with the squared threshold, avoiding a square root. Readings
     * include gravity, so a phone at rest gives about 9.8² ≈ 96, below 169, while (10, 8, 3) gives
     * 173 and counts as accelerating.
     */
    private boolean isAccelerating(SensorEvent event) {
        float ax = event.values[0];
        float ay = event.values[1];
        float az = event.values[2];
        // 计算加速度平方
        double accel = ax * ax + ay * ay + az * az;
        // 判断加速度平方是否达到阈值
        return accel > mAccThresholdSquared;
    }

    /**
     * Converts milliseconds to nanoseconds to match event timestamps: for example, 300 ms becomes
     * 300,000,000 ns.
     */
    public void setWindowSizeMs(long min, long max) {
        queue.setWindowSize(min * 1000 * 1000, max * 1000 * 1000);
    }

    public void setAccThreshold(int accThreshold) {
        mAccThreshold = accThreshold;
        mAccThresholdSquared = mAccThreshold * mAccThreshold;
    }

    public void setSensorSampleIntervalMs(long ms) {
        mSensorSampleIntervalNs = ms * 1000 * 1000;
    }

    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }
}
