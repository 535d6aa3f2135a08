/*
 * Forwards command broadcasts into Unity. init registers one receiver on
 * UnityPlayer.currentActivity for the command action, and only senders holding the command
 * permission can reach it. Each received intent's string payload goes to UnitySendMessage with the
 * object and method names stored at construction. One static instance is kept: init first tears
 * down any previous one, and shutdown unregisters it and clears the reference. Unregistering on an
 * activity other than the one that registered throws IllegalArgumentException; init catches that,
 * but shutdown does not.
 */
package com.dalravia.utils.devicecommand;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class DeviceCommandForwarding extends BroadcastReceiver{
    public final static String LOG_TAG = "DeviceCommandsForwarding";
    public final static String INTENT_COMMAND = "com.dalravia.utils.INTENT_COMMAND";
    public final static String INTENT_EXTRA_PAYLOAD = "payload";
    // Only apps signed as this one hold it (the manifest declares it), so no other app can send commands.
    public final static String PERMISSION_COMMAND = "com.dalravia.utils.permission.DEVICE_COMMAND";
    /**
     * The single live receiver; null before the first init and after shutdown.
     */
    static DeviceCommandForwarding instance;

    String receiverGameObjectName;
    String receiverMethodName;

    public DeviceCommandForwarding(String receiverGameObjectName, String receiverMethodName){
        this.receiverGameObjectName = receiverGameObjectName;
        this.receiverMethodName = receiverMethodName;
    }

    public static void init(String receiverGOName, String receiverMethodName) {
        try {
            shutdown();
        } catch (IllegalArgumentException e) {
            // The old receiver went with the activity it was registered on.
            Log.w(LOG_TAG, "Previous receiver was already gone", e);
        }
        // The new instance is assigned before it registers, so a later shutdown can reach it even
        // if registration throws.
        instance = new DeviceCommandForwarding(receiverGOName, receiverMethodName);
        instance.instanceInit();
    }

    public static void shutdown() {
        if(instance == null) {
            return;
        }

        instance.instanceShutdown();
        instance = null;
    }

    //region Private APIs
    void instanceInit() {
        Activity act = UnityPlayer.currentActivity;

        // register this instance as intent receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_EXPORTED lets broadcasts from other processes arrive, still gated by the
            // permission. The null scheduler runs onReceive on the main thread.
            act.registerReceiver(this, new IntentFilter(INTENT_COMMAND), PERMISSION_COMMAND, null, Context.RECEIVER_EXPORTED);
        } else {
            act.registerReceiver(this, new IntentFilter(INTENT_COMMAND), PERMISSION_COMMAND, null);
        }
    }

    void instanceShutdown() {
        Activity act = UnityPlayer.currentActivity;

        act.unregisterReceiver(this);
    }

    //endregion

    //region BroadcastReceiver overrides
    @Override
    public void onReceive(Context context, Intent intent) {
        // This is null when the intent carries no string "payload" extra, and the null is passed
        // on to Unity as it is.
        String payload = intent.getStringExtra(INTENT_EXTRA_PAYLOAD);
        Log.d(LOG_TAG, "Received command: " + payload);
        UnityPlayer.UnitySendMessage(receiverGameObjectName, receiverMethodName, payload);
    }
}
