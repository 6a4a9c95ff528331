/*
 * No-op watcher: start, stop and user interactions do nothing, and it asks for no logout when the
 * process restarts.
 */
package me.welretor.util.sessiontimeout_watcher;

public class DoNothingActivitySessionTimeoutWatcher implements ActivitySessionTimeoutWatcher {
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void onUserInteraction() {

    }

    @Override
    public boolean logoutOnProcessRestart() {
        return false;
    }
}
