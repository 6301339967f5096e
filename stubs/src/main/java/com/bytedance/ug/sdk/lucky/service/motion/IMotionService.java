// Stand-in for the host's motion service: shake detection on the device sensors, implemented by the host.
package com.bytedance.ug.sdk.lucky.service.motion;

import android.hardware.SensorManager;

public interface IMotionService {
    void startShakeSensor(SensorManager sensorManager);

    void stopShakeSensor();

    /** Registers listener under businessId; true when it was taken. */
    boolean registerMotionListener(IMotionListenerConfig config, String businessId);

    void unRegisterMotionListener(String businessId);
}
