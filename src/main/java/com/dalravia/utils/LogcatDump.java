/*
 * Debug helpers. StartDumpUntilTerminated runs logcat on one background thread and writes each
 * line to logcat_last.txt in the current Unity activity's external files directory until the
 * stream ends. printStackTrace logs a message together with the caller's stack when enabled.
 */
package com.dalravia.utils;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class LogcatDump
{
    public static boolean printStackTraceEnabled = true;

    static final String LOG_TAG = "LogcatDump";
    /**
     * Non-null while a dump runs; the worker clears it when reading ends or fails, which allows a
     * new dump.
     */
    static Thread dumpThread = null;

    static void DumpWorker()
    {
        Log.i(LOG_TAG, "Starting...");

        Process process = null;
        BufferedReader reader = null;

        try
        {
            process = Runtime.getRuntime().exec("logcat");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            File dumpDir = UnityPlayer.currentActivity.getExternalFilesDir(null);
            File dumpFile = new File(dumpDir, "logcat_last.txt");
            // The file is recreated for each dump, so it holds only the latest run's output.
            if(dumpFile.exists())
                dumpFile.delete();
            dumpFile.createNewFile();

            FileOutputStream stream = new FileOutputStream(dumpFile, true);

            String line = null;
            // readLine blocks waiting for new output, so the loop runs until logcat's stream ends.
            while ((line = reader.readLine()) != null)
            {
                stream.write(line.getBytes());
                stream.write('\n');
            }
            stream.close();
        }
        catch (Throwable t)
        {
            Log.i(LOG_TAG, "Failed to read logcat: " + t);
        }
        finally
        {
            dumpThread = null;
        }
    }

    public static void StartDumpUntilTerminated()
    {
        if(dumpThread != null)
        {
            Log.i(LOG_TAG, "Dump already running, call ignored");
            return;
        }

        dumpThread = new Thread(() -> DumpWorker());
        dumpThread.start();
    }

    public static void printStackTrace(String message)
    {
        if (printStackTraceEnabled)
        {
            // The Exception is never thrown; it only captures the stack at this point for Log.i to
            // print.
            Exception exception = new Exception();
            Log.i(LOG_TAG, message, exception);
        }
    }
}
