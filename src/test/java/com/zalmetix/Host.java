package com.zalmetix;

import android.os.Looper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in the tests: lets time pass on the main thread while background work runs. */
public class Host {

    /** Runs the main thread's work for this many milliseconds of its clock, in steps of 50. */
    public static void settle(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}
