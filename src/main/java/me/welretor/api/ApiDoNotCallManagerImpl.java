/*
 * A process-wide singleton that maps each endpoint key to an absolute wall-clock deadline. The map
 * methods synchronize on the instance, and canCallAPi schedules the listener on a Handler bound to
 * the main looper.
 */
package me.welretor.api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, in memory only, the time until which each endpoint is not to be called.
 */
public class ApiDoNotCallManagerImpl implements ApiDoNotCallManager {

    private static ApiDoNotCallManagerImpl sInstance;

    private final Map<String, Long> mDoNotCallUntil = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ApiDoNotCallManagerImpl() {
    }

    public static synchronized ApiDoNotCallManagerImpl getInstance() {
        if (sInstance == null) {
            sInstance = new ApiDoNotCallManagerImpl();
        }
        return sInstance;
    }

    @Override
    public synchronized void addDoNotCall(String key, long backOffTime) {
        // Seconds are turned into milliseconds and added to now, so 30 gives now + 30000. A new
        // entry for the same key replaces the old deadline.
        mDoNotCallUntil.put(key, System.currentTimeMillis() + backOffTime * 1000);
    }

    @Override
    public synchronized long getDoNotCallTimeLeft(String key) {
        Long until = mDoNotCallUntil.get(key);
        if (until == null) {
            return 0;
        }
        long timeLeft = until - System.currentTimeMillis();
        // Expired entries are removed here, when they are read; no timer clears them.
        if (timeLeft <= 0) {
            mDoNotCallUntil.remove(key);
            return 0;
        }
        return timeLeft;
    }

    @Override
    public boolean canCallAPi(String key, final CanCallListener listener) {
        // The read goes through the synchronized getter, but this method itself holds no lock.
        long timeLeft = getDoNotCallTimeLeft(key);
        if (timeLeft == 0) {
            return true;
        }
        // Runs on the main thread after timeLeft milliseconds. Each refused call posts its own
        // runnable.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onSafeToCall();
            }
        }, timeLeft);
        return false;
    }
}
