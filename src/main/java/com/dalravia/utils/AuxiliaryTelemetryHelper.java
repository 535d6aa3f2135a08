/*
 * Static getters that report app details: the Application and launch activity class names, the
 * base and split APK paths, the SoWhitelist hash array, a fixed number per ABI key and the primary
 * device ABI. Three of them read from UnityPlayer.currentActivity. Four catch any exception and
 * return an empty string or array instead.
 */
package com.dalravia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.HashMap;

// Collects auxiliary data for the client:
// - the class names of the Android application and of the launch activity,
// - the paths of the current APK and its split APKs,
// - hashes of legitimate SO libs,
// - the meta info of this library and the current platform ABI.
public class AuxiliaryTelemetryHelper
{
    /**
     * Filled on the first getMetaInfo call and only read afterwards.
     */
    static HashMap<String, Long> metaInfo = new HashMap<String, Long>();

    public static String getCraftName()
    {
        try
        {
            return UnityPlayer.currentActivity.getApplication().getClass().getName();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Returns the class name of the launcher activity, or an empty string when the package has no
     * launch intent or the intent has no component.
     */
    public static String getLaunchpadName()
    {
        try
        {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();
            Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (launchIntent != null)
            {
                ComponentName comp = launchIntent.getComponent();
                if (comp != null)
                    return comp.getClassName();
            }
            return "";
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Reads SoWhitelist.LEGIT through reflection and returns that same array object; returns an
     * empty array on failure.
     */
    public static long[] getLegitSoHashes()
    {
        try
        {
            long[] legit = SoWhitelist.LEGIT;
            Field field = SoWhitelist.class.getField("LEGIT");
            return (long[])field.get(null);
        }
        catch (Exception ex)
        {
            return new long[]{};
        }
    }

    /**
     * The base APK path comes first, followed by each split path in order, so two splits give a
     * three-element array; without splits, only sourceDir is returned.
     */
    public static String[] getHullPaths()
    {
        try
        {
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();
            ApplicationInfo info = ctx.getApplicationInfo();
            String[] splitSourceDirs = info.splitSourceDirs;
            if (splitSourceDirs == null)
            {
                return new String[]{ info.sourceDir };
            }
            else
            {
                String[] allDirs = new String[splitSourceDirs.length + 1];
                allDirs[0] = info.sourceDir;
                System.arraycopy(splitSourceDirs, 0, allDirs, 1, splitSourceDirs.length);
                return allDirs;
            }
        }
        catch (Exception ex)
        {
            return new String[]{};
        }
    }

    /**
     * Fills the table on first use, then returns the stored value for the key, or 0 for any
     * unknown key.
     */
    public static long getMetaInfo(String abi)
    {
        if (metaInfo.isEmpty())
        {
            metaInfo.put("arm64-v8a", 1921844358L);
            metaInfo.put("armeabi-v7a", 1853136789L);
            metaInfo.put("__ac", 864948251L);
            metaInfo.put("__ap", 2054096833L);
        }
        if (metaInfo.containsKey(abi))
        {
            Long value = metaInfo.get(abi);
            if (value != null)
                return value;
        }
        return 0L;
    }

    public static String getCurrentAbi()
    {
        // SUPPORTED_ABIS is ordered by preference, so the first entry is the primary ABI; an empty
        // list gives an empty string.
        String[] abis = android.os.Build.SUPPORTED_ABIS;
        if (abis.length > 0)
            return abis[0];
        else
            return "";
    }
}
