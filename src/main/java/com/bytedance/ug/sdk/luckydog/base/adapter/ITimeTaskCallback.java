package com.bytedance.ug.sdk.luckydog.base.adapter;

import java.util.Map;

/**
 * Receives periodic progress for a task registered through registerTimeTask; the elapsed time is
 * measured against the configured duration.
 */
public interface ITimeTaskCallback {

    /**
     * @param elapsedTime            已经过去的时长
     * @param taskConfiguredDuration 任务总时长
     * @param param                  key-value 状态参数
     */
    void onTimeUpdate(int elapsedTime, int taskConfiguredDuration, Map<String, Integer> param);
}
