package me.welretor.api.model.v2.services;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Downloads and stores the signed-in user's own data.
 */
public class UserDumpFetcher {

    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        fetchDump(callback, false);
    }

    /**
     * @param force true to fetch even when the ApiTimer interval has not passed
     */
    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback, boolean force) {
        WelreTorApplication app = WelreTorApplication.getInstance();
        // When skipped, the callback still gets onSuccess with null data, so a waiting screen
        // finishes as though the sync had run.
        if (!force && !ApiTimer.isTimeToCall(app, ApiTimer.TimedApi.USER_DUMP)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        // Reuses DataDumpFetcher's receiver, so both dumps report to the callback the same way, on
        // the main thread.
        ServerApi.getUserDump(StateManager.getUserId(app), DataDumpFetcher.createReceiver(callback));
    }
}
