package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.StateManager;
import me.welretor.gcm.GcmUtils;

/**
 * Brings data kept by an earlier version of the app up to date before the app starts working.
 */
public final class AppUpgradeHelper {

    private static final String PREFS_NAME = "AppUpgrade";
    private static final String KEY_LAST_RUN_VERSION = "lastRunVersion";

    private AppUpgradeHelper() {
    }

    /**
     * On the first run of a new version, the event's assets are marked as not downloaded, so the
     * next config check fetches them again for this version (its icons and files may differ).
     * The config itself is fetched again anyway, since ConfigAndAssetsDownloader sees the new
     * version.
     */
    public static void performUpgrade(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int currentVersion = GcmUtils.getAppVersion(context);
        if (prefs.getInt(KEY_LAST_RUN_VERSION, 0) != currentVersion) {
            if (StateManager.isAssetsDownloaded(context)) {
                StateManager.setAssetsDownloaded(context, false, StateManager.getAssetsUrl(context));
            }
            prefs.edit().putInt(KEY_LAST_RUN_VERSION, currentVersion).apply();
        }
    }
}
