// Stand-in for the Unity engine's player core: only the synchronization timeouts that the game's glue sets.
package com.unity3d.player;

public class UnityPlayerForActivityOrService
{
    public enum SynchronizationTimeout
    {
        Pause, SurfaceDetach, Destroy;

        int timeoutMs = 2000;

        public void setTimeout(int milliseconds)
        {
            timeoutMs = milliseconds;
        }
    }
}
