/*
 * Starts a named background thread that calls DecimalFormatSymbols.getInstance and String.format
 * once, so their locale data is loaded before other code needs it; failures are only logged.
 */
package com.dalravia.utils;

import android.util.Log;

import java.text.DecimalFormatSymbols;

/**
 * Loads the locale formatting data on a background thread.
 */
public class LocaleWarmup
{
    static final String LOG_TAG = "LocaleWarmup";

    public static void run()
    {
        new Thread(() ->
        {
            try
            {
                DecimalFormatSymbols.getInstance();
                String.format("%d", 0);
            }
            catch (Throwable e)
            {
                Log.w(LOG_TAG, "Locale warmup failed", e);
            }
        }, "locale-warmup").start();
    }
}
