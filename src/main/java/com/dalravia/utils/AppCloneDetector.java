/*
 * Guesses whether the app runs inside a cloned or virtual environment by searching the
 * files-directory path for a few substrings; any exception yields false.
 */
package com.dalravia.utils;

import android.content.Context;

public class AppCloneDetector
{
    public static boolean isAppLikelyCloned(Context context)
    {
        try
        {
            String filesDirPath = context.getFilesDir().getPath();
            return filesDirPath.contains("virtual") ||
                   filesDirPath.contains("parallel") ||
                   filesDirPath.contains("clone") ||
                   filesDirPath.contains("_0");
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
