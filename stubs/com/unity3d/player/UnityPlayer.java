package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (an engine, not rebuilt here). The game scripts would receive each
 * message; this prints and logs it so a run can be followed.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        Log.i("UnityPlayer", line);
        System.out.println("[to game] " + line);
    }
}
