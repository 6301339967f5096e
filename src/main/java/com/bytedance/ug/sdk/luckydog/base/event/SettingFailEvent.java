/*
 * Pairs a scene with a failure code. Both are public ints set by the only constructor and stay
 * mutable afterwards.
 */
package com.bytedance.ug.sdk.luckydog.base.event;

public class SettingFailEvent {
    public int scene;
    public int failCode;

    public SettingFailEvent(int scene, int failCode) {
        this.scene = scene;
        this.failCode = failCode;
    }
}
