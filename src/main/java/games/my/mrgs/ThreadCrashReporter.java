package games.my.mrgs;

/**
 * Logs a crash of an SDK thread before the default handler takes it.
 */
public final class ThreadCrashReporter {
    private ThreadCrashReporter() {
    }

    public static void registerThread(Thread thread) {
        final Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler((t, e) -> {
            MRGSLog.error("MRGService thread " + t.getName() + " crashed", e);
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        });
    }
}
