// Stand-in for the host's motion service: when a listener fires (matchCount readings above threshold within windowMs).
package com.bytedance.ug.sdk.lucky.service.motion;

public class IMotionListenerConfig {
    private final long windowMs;
    private final MotionLevel level;
    private final float threshold;
    private final int matchCount;
    private final IMotionListener listener;

    public IMotionListenerConfig(long windowMs, MotionLevel level, float threshold, int matchCount, IMotionListener listener) {
        this.windowMs = windowMs;
        this.level = level;
        this.threshold = threshold;
        this.matchCount = matchCount;
        this.listener = listener;
    }

    public long getWindowMs() {
        return windowMs;
    }

    public MotionLevel getLevel() {
        return level;
    }

    public float getThreshold() {
        return threshold;
    }

    public int getMatchCount() {
        return matchCount;
    }

    public IMotionListener getListener() {
        return listener;
    }
}
