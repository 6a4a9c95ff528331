/*
 * Starts the app from SplashScreenActivity in three situations against a backend started once for
 * the class. The first restores a saved sign-in, the second sets a stored last-run version one
 * below the current one, and the third has a disk that always reports low space. newProcess reruns
 * the application's initialize() so that a relaunch behaves like a cold start. The upgrade test
 * counts AssetDownloads records before and after, to prove that exactly one more download
 * happened.
 */
package me.welretor.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.ServerApi;
import me.welretor.gcm.GcmUtils;
import me.welretor.image.Utils;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.onboarding.ConfigDownloadActivity;

/** What the launcher's splash screen does before onboarding: the upgrade and the disk check. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        AgendaEvent.forgetEarlierApps();
    }

    @After
    public void forgetApp() {
        AgendaEvent.forgetEarlierApps();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    /** The next start of the app restores the saved sign-in and goes straight to the main screen. */
    @Test
    public void aSavedSignInGoesStraightToTheMainScreen() {
        SignedInApp event = SignedInApp.create();
        AppDriver app = event.signIn();
        // The main screen is finished before the restart, so the relaunch cannot simply find it
        // still current.
        app.current().finish();
        newProcess();

        app.launch(SplashScreenActivity.class);
        event.waitFor(MainTabActivity.class);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Notifications") && texts.contains("More"));
        assertEquals(event.userId, StateManager.getUserId(app.current()));
    }

    /** The first start of a new version downloads the event's assets again. */
    @Test
    public void aNewVersionOfTheAppFetchesTheEventAssetsAgain() {
        SignedInApp event = SignedInApp.create();
        AppDriver app = event.signIn();
        // The application context outlives the activities that the relaunches replace, so the
        // later checks read it.
        Context context = app.current().getApplicationContext();
        app.launch(SplashScreenActivity.class);
        event.waitFor(MainTabActivity.class);
        assertTrue(StateManager.isAssetsDownloaded(context));
        // The baseline is counted after an ordinary relaunch, so the later difference comes only
        // from the version change.
        int downloads = SignedInApp.get("/organiser/events/" + event.eventId + "/data/AssetDownloads").getAsJsonArray().size();

        // For example, if GcmUtils.getAppVersion returns 42, lastRunVersion becomes 41 and the
        // next start counts as an upgrade. apply() updates the in-memory preferences at once, so
        // the launch below sees it.
        context.getSharedPreferences("AppUpgrade", Context.MODE_PRIVATE).edit()
                .putInt("lastRunVersion", GcmUtils.getAppVersion(context) - 1).apply();
        app.launch(SplashScreenActivity.class);
        // The upgrade start passes through ConfigDownloadActivity before reaching the main screen.
        event.waitFor(ConfigDownloadActivity.class);
        event.waitFor(MainTabActivity.class);
        assertEquals(downloads + 1, SignedInApp.get("/organiser/events/" + event.eventId + "/data/AssetDownloads").getAsJsonArray().size());
        assertTrue(StateManager.isAssetsDownloaded(context));
    }

    /** On a nearly full disk the start stops at a dialog that offers the storage settings. */
    @Test
    @Config(shadows = FullDisk.class, instrumentedPackages = "me.welretor.image")
    public void aNearlyFullDiskStopsTheStart() {
        // No event or sign-in is set up, so the disk check is hit on a bare first start.
        AppDriver app = new AppDriver();
        Activity splash = app.launch(SplashScreenActivity.class);
        // The dialog is looked for only after one second of driver time and an idle loop.
        app.passTime(1000);
        app.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your device is low on storage. Free some space to keep the event data up to date.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's handler, which finishes the splash
        // screen and starts the settings intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StorageManager.ACTION_MANAGE_STORAGE, next.getAction());
        // getNextStartedActivity consumes each intent, so this null shows that only the storage
        // intent was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Robolectric runs one process per test: what a new process starts from is the application's
     * initialize() on the saved state, run here again with what lives only in memory dropped.
     */
    private static void newProcess() {
        AgendaEvent.forgetEarlierApps();
        ServerApi.resetUserCredentials();
        WelreTorApplication application = WelreTorApplication.getInstance();
        // initialize() runs while the event-changed flag is true, and the flag is cleared right
        // after so it does not stay set for the relaunch.
        application.setEventChanged(true);
        application.initialize();
        application.setEventChanged(false);
    }

    /** A stand-in for the device's storage being nearly full. */
    @Implements(Utils.class)
    public static class FullDisk {
        @Implementation
        protected static boolean isDiskSpaceLow(Context context) {
            return true;
        }
    }
}
