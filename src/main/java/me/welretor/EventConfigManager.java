package me.welretor;

import android.content.Context;

import me.welretor.model.Admin;

/**
 * Holds the selected event's config (id, name, time zone and the downloaded configuration) in
 * memory. It is read from the record StateManager keeps in its STATE preferences, once, and again
 * after invalidateCurrentEventConfig, which StateManager.setCurrentEvent calls on every change.
 */
public class EventConfigManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EventConfigManager sInstance;

    private final Context mContext;
    private Admin mEventConfig;

    private EventConfigManager(Context context) {
        // Keeps the application context so the singleton never holds on to the activity that
        // happened to create it.
        mContext = context.getApplicationContext();
    }

    public static synchronized EventConfigManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventConfigManager(context);
        }
        return sInstance;
    }

    /**
     * Never null: with no event selected this is an empty Admin whose id is null. The lock is
     * StateManager's own, which its synchronized methods already hold when they call in here, so
     * the two classes never wait on each other in opposite orders, and a load cannot put back a
     * config that setCurrentEvent has just replaced.
     */
    public Admin getEventConfig() {
        synchronized (StateManager.class) {
            if (mEventConfig == null) {
                // Read from StateManager only when nothing is cached, which means once at first
                // use and once after each invalidation.
                mEventConfig = StateManager.getSelectedEvent(mContext);
            }
            return mEventConfig;
        }
    }

    public void invalidateCurrentEventConfig() {
        synchronized (StateManager.class) {
            // The next getEventConfig reads the stored record again.
            mEventConfig = null;
        }
    }
}
