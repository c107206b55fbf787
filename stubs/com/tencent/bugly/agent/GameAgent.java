package com.tencent.bugly.agent;

import android.util.Log;

/**
 * Stand-in for Bugly's game-engine agent (a hosted service): logs each reported exception.
 */
public class GameAgent {

    public static void postException(int category, String name, String reason, String stackTrace, boolean quit) {
        Log.i("GameAgent", category + " " + name + ": " + reason + "\n" + stackTrace + " quit=" + quit);
    }
}
