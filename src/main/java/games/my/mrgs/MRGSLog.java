package games.my.mrgs;

import android.util.Log;

/**
 * The SDK's log: every line goes to logcat under one tag.
 */
public final class MRGSLog {
    private static final String TAG = "MRGService";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Verbose output, kept for the transfer queue's request traces. */
    public static void vp(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, String.valueOf(message), error);
    }

    /** Logs the name of the method that called it. */
    public static void function() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        if (trace.length > 3) {
            StackTraceElement caller = trace[3];
            Log.v(TAG, caller.getClassName() + "#" + caller.getMethodName());
        }
    }
}
