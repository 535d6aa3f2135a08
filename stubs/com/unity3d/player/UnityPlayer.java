// Stand-in for the Unity engine's UnityPlayer (the host that runs the game): the activity the game runs in and the
// message channel from Java to the game's scripts, which here only logs what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
