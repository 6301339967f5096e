/*
 * Shares two handlers: WORKER runs on one background HandlerThread started on first access, and
 * MAIN posts to the main looper.
 */
package com.bytedance.ug.sdk.luckydog.base.shake

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

internal object ShakeDetectorExecutor {

    private const val THREAD_NAME = "shake_detector_executor"

    /**
     * SYNCHRONIZED makes concurrent first callers start only one thread.
     */
    val WORKER: Handler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        HandlerThread(
            THREAD_NAME
        ).apply {
            start()
        }.let {
            Handler(it.looper)
        }
    }

    val MAIN: Handler = Handler(Looper.getMainLooper())
}
