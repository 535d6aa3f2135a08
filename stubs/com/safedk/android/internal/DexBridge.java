// Stand-in for SafeDK's DexBridge (an ad-SDK safety layer the build injects): only the start-up hook the app calls.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public class DexBridge
{
    public static void appClassOnCreateBefore(Context context)
    {
        Log.d("SafeDK", "appClassOnCreateBefore " + context.getClass().getName());
    }
}
