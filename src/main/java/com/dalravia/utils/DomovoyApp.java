/*
 * Application subclass that hooks AdsFeatureModule into startup: onAttachBaseContext runs once the
 * base context is attached, and onCreate runs after the SafeDK hook and the parent's onCreate,
 * which keeps the order AdsFeatureModule requires.
 */
package com.dalravia.utils;

import android.content.Context;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DomovoyApp extends VKIDEnabledApp
{
    @Override
    protected void attachBaseContext(final Context base)
    {
        super.attachBaseContext(base);
        AdsFeatureModule.onAttachBaseContext(this);
    }

    @Override
    public void onCreate()
    {
        Logger.d("SafeDK|SafeDK: App> Lcom/dalravia/utils/DomovoyApp;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);

        super.onCreate();
        AdsFeatureModule.onCreate(this);
    }
}
