// Stand-in for the host's motion service: how strong a motion counts.
package com.bytedance.ug.sdk.lucky.service.motion;

public enum MotionLevel {
    MOTION_LEVEL_HIGH
}
