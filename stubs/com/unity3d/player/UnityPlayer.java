// Stand-in for Unity's player: it logs the message that it would send to the scene.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public final static String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d(TAG, gameObject + "." + method + ": " + message);
    }
}
