/*
 * Tracks activity lifecycle through process-wide static counters and answers whether the app is
 * visible or still has live activities. As the registered lifecycle callbacks, create, start, stop
 * and destroy each bump a counter that only grows, and the static queries compare those counters.
 * Paused activities sit in a weak set so that, when a BaseLiteActivity resumes, each other paused
 * BaseLiteActivity has its session timeout watcher stopped. isAppInForeground asks the system for
 * this process's importance instead of using the counters.
 */
package me.welretor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import me.welretor.activity.BaseLiteActivity;

@TargetApi(14)
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int created = 0;
    private static int started = 0;
    private static int stopped = 0;
    private static int destroyed = 0;

    /**
     * Weak keys mean a paused activity is not kept alive by this set and can be collected once
     * nothing else references it.
     */
    private Set<Activity> mPausedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());


    public static boolean areActivitiesActive(){
        // Counters only grow, so the app counts as active while more starts than stops have been
        // seen; e.g. 5 starts and 4 stops means one activity is visible.
        return started > stopped;
    }

    public static int getNumberOfRunningActivities(){
        // Live activities are creates minus destroys; e.g. 3 creates and 1 destroy give 2.
        return created - destroyed;
    }

    public static boolean noActivitiesCreated() {
        return created == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        created++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing the resumed activity first keeps it out of the loop below, so only the other
        // paused activities get their watcher stopped.
        mPausedActivities.remove(activity);
        if(activity instanceof BaseLiteActivity) {
            for (Activity inActivity : mPausedActivities) {
                if (inActivity instanceof BaseLiteActivity) {
                    ((BaseLiteActivity) inActivity).stopSessionTimeoutWatcher();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPausedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        stopped++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        destroyed++;
    }

    public static boolean isAppInForeground() {
        boolean foreground = false;
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // Fills the passed object with the importance of the calling process, which the checks
        // below read.
        ActivityManager.getMyMemoryState(myProcess);
        if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            foreground = true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 150: top activity while the device is sleeping
            if (myProcess.importance == 150) {
                foreground = true;
            }
        }
        return foreground;
    }
}
