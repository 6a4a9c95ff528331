/*
 * Contract for an activity's idle-session watcher: start, stop, reset on interaction, and report
 * whether to log out on process restart.
 */
package me.welretor.util.sessiontimeout_watcher;

public interface ActivitySessionTimeoutWatcher {
    void start();
    void stop();
    void onUserInteraction();
    boolean logoutOnProcessRestart();
}
