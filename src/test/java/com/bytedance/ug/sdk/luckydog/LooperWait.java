package com.bytedance.ug.sdk.luckydog;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bounded waits for what the SDK hands to its own threads and back to the main looper. */
public final class LooperWait {

    private LooperWait() {
    }

    /** Runs what is due on the main looper, its clock still, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 10 s in nanoseconds. nanoTime is used so a change to the wall clock cannot stretch or
        // cut the wait.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // A real sleep lets the SDK's own threads post their work before the next idle.
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition that turns true on the last pass still
        // passes.
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Moves the main looper's clock 20 ms at a time, with real time, until the condition holds (30 s at most). */
    public static void waitForMovingClock(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }
}
