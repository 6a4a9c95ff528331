package me.welretor.api.model.v2.services;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;

/**
 * Downloads and stores the data of the exhibitors the user is staff of.
 */
public class ExhibitorDataDumpFetcher {

    /**
     * Only exhibitor staff have exhibitor data.
     */
    public static boolean isExhibitorDataSyncEnabled() {
        return StateManager.isCurrentUserAnExhibitor(WelreTorApplication.getInstance());
    }

    public static void fetchDump() {
        // The staff check runs first, so for a user who is not staff the ApiTimer is not asked.
        if (isExhibitorDataSyncEnabled()
                && ApiTimer.isTimeToCall(WelreTorApplication.getInstance(), ApiTimer.TimedApi.EXHIBITOR_DATA_DUMP)) {
            ServerApi.getExhibitorDataDump();
        }
    }
}
