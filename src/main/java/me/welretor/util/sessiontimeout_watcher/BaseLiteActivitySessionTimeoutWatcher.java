/*
 * Logs the user out after a fixed idle period by posting a delayed runnable to a Handler on the
 * activity's main looper. start and each user interaction cancel any pending runnable and post it
 * again, so the countdown restarts from zero; stop only cancels it. When the delay runs out, the
 * runnable passes a PurgeAllDataEvent to the activity if the activity is still reachable.
 */
package me.welretor.util.sessiontimeout_watcher;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

import me.welretor.StateManager;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.events.PurgeAllDataEvent;
import me.welretor.util.DDLog;

public class BaseLiteActivitySessionTimeoutWatcher implements ActivitySessionTimeoutWatcher {


    private final int mIdleLogoutTimeInMilliseconds;

    /**
     * Held weakly, so the posted callback does not keep the activity reachable; run() skips the
     * purge if the activity was collected.
     */
    private WeakReference<BaseLiteActivity> mWeakActivity;

    private Handler mTouchActivityLogoutHandler;

    private Runnable mTouchActivityCallback = new Runnable() {
        @Override
        public void run() {
            String logText = "Session Timeout has occurred. Commence killing the session from Foreground";
            DDLog.i(logText);
            BaseLiteActivity activity = mWeakActivity.get();
            if (activity != null) {
                activity.onEventMainThread(new PurgeAllDataEvent(logText));
            }
        }
    };

    public BaseLiteActivitySessionTimeoutWatcher(@NonNull BaseLiteActivity activity){
        mTouchActivityLogoutHandler = new Handler(activity.getMainLooper());
        mWeakActivity = new WeakReference<>(activity);
        // Read once here and multiplied by 1000, so a limit of 900 gives a 900000 ms delay; a
        // later change to the stored limit does not affect this watcher.
        mIdleLogoutTimeInMilliseconds = StateManager.getSessionTimeoutExpirationLimit(activity) * 1000;
    }

    @Override
    public void stop() {
        this.stopTouchActivityTimer();
    }

    @Override
    public void start() {
        this.resetTouchActivityTimer();
    }

    @Override
    public void onUserInteraction() {
        this.resetTouchActivityTimer();
    }

    @Override
    public boolean logoutOnProcessRestart() {
        return true;
    }

    private void resetTouchActivityTimer() {
        // Removing first keeps at most one pending callback, so repeated interactions push the
        // logout back instead of stacking timers.
        mTouchActivityLogoutHandler.removeCallbacks(mTouchActivityCallback);
        mTouchActivityLogoutHandler.postDelayed(mTouchActivityCallback, mIdleLogoutTimeInMilliseconds);
    }


    private void stopTouchActivityTimer() {
        mTouchActivityLogoutHandler.removeCallbacks(mTouchActivityCallback);
    }



}
