/*
 * Sets Unity's pause, surface-detach and destroy synchronization timeouts in one synchronized
 * call, so concurrent callers cannot interleave the three settings, then logs the values in
 * milliseconds.
 */
package com.dalravia.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayerForActivityOrService;

public class UnityANRTimeoutHelper
{
    public static synchronized void SetUnityTimeout(int Pause, int SurfaceDetach, int Destroy) {
        UnityPlayerForActivityOrService.SynchronizationTimeout.Pause.setTimeout(Pause);
        UnityPlayerForActivityOrService.SynchronizationTimeout.SurfaceDetach.setTimeout(SurfaceDetach);
        UnityPlayerForActivityOrService.SynchronizationTimeout.Destroy.setTimeout(Destroy);

        Log.i("UnityANRTimeoutHelper", String.format("Set Unity ANR timeouts: Pause = %d ms, SurfaceDetach = %d ms, Destroy = %d ms", Pause, SurfaceDetach, Destroy));
    }
}
