// Stand-in for the host's motion service: told when a shake matching its config is detected.
package com.bytedance.ug.sdk.lucky.service.motion;

public interface IMotionListener {
    void onShake();
}
