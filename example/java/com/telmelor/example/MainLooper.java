/*
 * Polls a condition, running all queued main-looper tasks and sleeping 20 ms between checks, and
 * throws an AssertionError naming what it waited for once 15 seconds have passed.
 */
package com.telmelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Under Robolectric the main looper runs only when asked: this runs it until the SDK's network
 * answers (posted from OkHttp's threads) have been handled.
 */
public class MainLooper {

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs any tasks posted while the condition was turning true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
