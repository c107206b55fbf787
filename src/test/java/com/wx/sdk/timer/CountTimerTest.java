package com.wx.sdk.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wx.common.tools.SpTools;
import com.wx.sdk.utils.SPutils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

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
        assertEquals(1, remaining);
        Thread.sleep(1000);
        assertEquals(remaining, timer.getSecondsRemaining());
        assertEquals(0, finished);

        timer.resume();
        long end = System.currentTimeMillis() + 4000;
        while (finished == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, finished);
        assertTrue(lastTick <= 0);
    }

    @Test
    public void platformAndSdkShareOnePreferencesStore() {
        SpTools.getInstance().init(RuntimeEnvironment.getApplication());
        SpTools.getInstance().putAll(Collections.singletonMap("rg_url", "http://127.0.0.1:9/rg"));
        assertEquals("http://127.0.0.1:9/rg",
                SPutils.getUtils(RuntimeEnvironment.getApplication()).getString("rg_url", ""));
        assertEquals(null, SpTools.getInstance().getString("never_written"));
    }
}
