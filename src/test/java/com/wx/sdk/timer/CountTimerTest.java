/*
 * Tests CountTimer with real sleeps. It starts a 3-second countdown, pauses it after about 1.15 s
 * and checks that the remaining seconds stay frozen and nothing finishes. It then resumes and
 * pumps the main looper until onFinish fires, expecting exactly one finish and a last tick at or
 * below zero.
 */
package com.wx.sdk.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountTimerTest {

    private int finished;
    private int lastTick = -1;

    @Test
    public void countdownPausesKeepsTimeAndFinishesOnce() throws Exception {
        CountTimer timer = new CountTimer(3000, 100);
        timer.setListener(new PlayTimeTickListener() {
            @Override
            public void onTick(int seconds) {
                lastTick = seconds;
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
        timer.start();
        Thread.sleep(1150);
        timer.pause();
        int remaining = timer.getSecondsRemaining();
        // 3000 ms minus about 1150 ms leaves about 1850 ms, which reads as 1 second.
        assertEquals(1, remaining);
        Thread.sleep(1000);
        assertEquals(remaining, timer.getSecondsRemaining());
        assertEquals(0, finished);

        timer.resume();
        long end = System.currentTimeMillis() + 4000;
        while (finished == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Listener callbacks only run when the main looper is idled, and the 4-second deadline
            // keeps the loop from spinning forever.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, finished);
        assertTrue(lastTick <= 0);
    }
}
