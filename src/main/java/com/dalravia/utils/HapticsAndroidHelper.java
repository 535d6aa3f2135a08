/*
 * Wraps device vibration for a caller that holds an Activity: view-based haptic feedback on the
 * content view, a check for a vibrator, and one-shot vibrations. The vibrator is looked up on
 * every call, through VibratorManager on API 31 and above and through the older Vibrator service
 * below that.
 */
package com.dalravia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

public class HapticsAndroidHelper
{
    private Context context;
    private Activity activity;

    /**
     * appContext must be an Activity: the cast throws ClassCastException otherwise, and every
     * method goes through the activity.
     */
    public HapticsAndroidHelper(Context appContext)
    {
        context = appContext;
        activity = (Activity)context;
    }

    private Vibrator tryGetVibrator()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            VibratorManager vibratorManager = (VibratorManager)activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
            return vibratorManager != null ? vibratorManager.getDefaultVibrator() : null;
        }
        else
        {
            Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
            return vibrator;
        }
    }

    //to avoid allocating an array each time VibrateOneShot is called, do it once
    private final long[] legacyVibratePattern = {0, 0};

    public void BuiltInViewHapticFeedback(int feedbackConstant)
    {
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // FLAG_IGNORE_GLOBAL_SETTING asks the view to give feedback even when haptic feedback is
        // turned off in system settings.
        rootView.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    public boolean HasVibrator()
    {
        Vibrator vibrator = tryGetVibrator();
        return (vibrator != null) && vibrator.hasVibrator();
    }

    /**
     * Does nothing without a vibrator. createOneShot rejects a zero or negative duration, and that
     * exception is swallowed below, so such calls do nothing either.
     */
    public void VibrateOneShot(int durationMs)
    {
        Vibrator vibrator = tryGetVibrator();
        if ((vibrator != null) && vibrator.hasVibrator())
        {
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // DEFAULT_AMPLITUDE leaves the strength to the device.
                    vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
                }
                else
                {
                    //noinspection deprecation
                    legacyVibratePattern[1] = durationMs;
                    // The pattern is {wait 0 ms, vibrate durationMs}, and repeat -1 plays it once;
                    // e.g. 50 gives one 50 ms pulse.
                    vibrator.vibrate(legacyVibratePattern, /* repeat */ -1);
                }
            }
            catch (Exception ignored)
            {
                //exceptions from the vibrator are ignored
            }
        }
    }
}
