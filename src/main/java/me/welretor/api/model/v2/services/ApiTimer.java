package me.welretor.api.model.v2.services;

import android.content.Context;

import me.welretor.StateManager;

/**
 * Keeps the large downloads from running more often than needed: each timed API remembers, in the
 * event's preferences under its name, when it last succeeded.
 */
public class ApiTimer {

    private static final long MINUTE = 60 * 1000L;

    public enum TimedApi {
        USER_LIST(30 * MINUTE),
        USER_DUMP(5 * MINUTE),
        DATA_DUMP(5 * MINUTE),
        EXHIBITOR_DATA_DUMP(5 * MINUTE);

        private final long interval;

        TimedApi(long interval) {
            this.interval = interval;
        }

        public long getInterval() {
            return interval;
        }
    }

    /**
     * True when the API never ran for this event or its interval has passed.
     */
    public static boolean isTimeToCall(Context context, TimedApi timedApi) {
        // Keyed by the enum name, so renaming a constant loses its stored time.
        long lastCall = StateManager.getSyncTime(context, timedApi.name());
        // A negative stored time means the API never ran. Example: a last call 10 minutes ago
        // makes USER_DUMP (5 minutes) due but not USER_LIST (30 minutes). A clock set back makes
        // the difference negative, so nothing is due until the clock passes the stored time.
        return lastCall < 0 || System.currentTimeMillis() - lastCall >= timedApi.getInterval();
    }

    public static void markCalled(Context context, TimedApi timedApi) {
        // Call this only after a success, or a failed download would wait a full interval before
        // running again.
        StateManager.setSyncTime(context, timedApi.name());
    }
}
