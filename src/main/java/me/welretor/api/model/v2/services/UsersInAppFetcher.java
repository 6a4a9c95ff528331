package me.welretor.api.model.v2.services;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;

/**
 * Downloads and stores the attendee list of the event, at most once per ApiTimer interval.
 */
public class UsersInAppFetcher {

    public static void fetchDump() {
        // Skipped until the USER_LIST interval has passed; nobody is told.
        if (ApiTimer.isTimeToCall(WelreTorApplication.getInstance(), ApiTimer.TimedApi.USER_LIST)) {
            ServerApi.getUsersInApplication();
        }
    }
}
