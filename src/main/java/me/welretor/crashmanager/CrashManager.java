package me.welretor.crashmanager;

import android.content.Context;

import me.welretor.util.DDLog;

/**
 * Reports crashes and handled exceptions. No crash-reporting service is linked in, so whichever
 * system is chosen, reports go to the device log under TAG.
 */
public class CrashManager {

    public static final String TAG = "CrashManager";

    public enum CRASH_SYSTEM {
        SENTRY
    }

    /**
     * Logs uncaught exceptions before handing them on to the handler that was installed before,
     * so the process still ends as it would have.
     */
    public void init(Context context, CRASH_SYSTEM crashSystem) {
        // Call this once: each call wraps whatever handler is current at that moment, so a second
        // call would log every crash twice.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                DDLog.e(TAG, "Uncaught exception in " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
        // crashSystem appears only in this log line; reports go to the device log whatever value
        // is passed.
        DDLog.i(TAG, "Crash reporting started for " + crashSystem);
    }

    /**
     * Reports an exception that the app handled but that should not happen.
     */
    public static void logException(Throwable throwable) {
        DDLog.e(TAG, throwable.getMessage(), throwable);
    }
}
