/*
 * Filters clicks so that doClick runs only when more than interval milliseconds of
 * SystemClock.elapsedRealtime have passed since the last accepted click. Rejected clicks leave the
 * timer alone, and subclasses supply doClick because onClick is final.
 */
package com.bytedance.ug.sdk.luckydog.window.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * 防抖处理
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener{

    final long DEFAULT_INTERVAL = 500L;
    private long interval = DEFAULT_INTERVAL;
    private long lastClickTimestamp;

    public DebouncingOnClickListener() {
    }

    public DebouncingOnClickListener(long interval) {
        this.interval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // The test is strictly greater: with 500, clicks at 10000, 10400 and 10600 run doClick for
        // the first and third only.
        if (now - lastClickTimestamp > interval) {
            lastClickTimestamp = now;
            doClick(v);
        }
    }

    /**
     * 获取防抖间隔
     * @return 间隔
     */
    public long getInterval() {
        return interval;
    }

    /**
     * 设置防抖间隔
     * @param interval 间隔
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    public abstract void doClick(View v);
}
