/*
 * Drives sign-in through the chosen event's configuration download to the offline-files question,
 * against a local backend started once for the class. The app's singletons are dropped before the
 * class and after each test, so each test's app makes its own storage. Each test builds an event
 * with ENABLE_OFFLINE_FILES_DOWNLOAD set and one item with one file, then checks the flow's
 * screens and the addresses handed to the system download manager.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity;

/** The chosen event's configuration and assets are downloaded; then the offline files question. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDownloadTest {

    /**
     * The item file's address, searched for among the download manager's requests.
     */
    private static final String SLIDES = "https://example.com/slides.pdf";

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

    @Test
    public void theEventIsDownloadedAndItsFilesAreFetchedForOfflineUseWhenAllowed() {
        SignedInApp event = offlineFilesEvent();
        OfflineFileDownloadPermissionActivity question = signInToTheQuestion(event);
        Context context = question.getApplicationContext();
        // By the time the question shows, both downloads are marked done and the config is the
        // chosen event's.
        assertTrue(StateManager.isConfigDownloaded(context) && StateManager.isAssetsDownloaded(context));
        assertEquals(event.eventId, EventConfigManager.getInstance(context).getEventConfig().getId());
        assertTrue(event.app.visibleTexts().contains("Download the event files now so they can be opened offline?"));

        PeopleEvent.tap(question, "Download Now");
        event.waitFor(MainTabActivity.class);
        // The request is made after the main tab opens, so this loops until it appears.
        event.app.runUntil(() -> requested(context).contains(SLIDES), SignedInApp.TIMEOUT);
        assertTrue(StateManager.hasOfflineFilesDownloadAllowedByUser(context));
    }

    /** Turning the device while the event downloads: the download goes on to the profile screen. */
    @Test
    public void turningTheDeviceDuringTheDownloadLetsItFinish() {
        SignedInApp event = offlineFilesEvent();
        event.enterEmail();
        event.enterPassword(SignedInApp.PASSWORD);
        event.waitFor(ConfigDownloadActivity.class);
        // A screen that does not handle the change itself is made again, as on a device; the test
        // passes only if the flow still reaches the profile screen.
        event.app.rotate();
        event.waitFor(LinkedInProfileActivity.class);
    }

    /** "Not now" fetches nothing, and the question is not asked again on the next start. */
    @Test
    public void declinedOfflineFilesAreNotFetchedNorAskedForAgain() {
        SignedInApp event = offlineFilesEvent();
        OfflineFileDownloadPermissionActivity question = signInToTheQuestion(event);
        Context context = question.getApplicationContext();
        question.findViewById(R.id.offline_file_download_cancel).performClick();
        event.waitFor(MainTabActivity.class);
        assertFalse(StateManager.hasOfflineFilesDownloadAllowedByUser(context));

        // A fresh start of the flow must go straight to the main tab; settling then shows that no
        // question screen follows.
        event.app.launch(OnboardingFlowActivity.class);
        event.waitFor(MainTabActivity.class);
        event.app.runUntilSettled(3000);
        assertEquals(MainTabActivity.class, event.app.current().getClass());
        assertFalse(requested(context).contains(SLIDES));
    }

    /** The addresses handed to the system's download manager. */
    private static List<String> requested(Context context) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        List<String> uris = new ArrayList<>();
        // Requests are read in the order they were handed over.
        for (int i = 0; i < downloads.getRequestCount(); i++) {
            uris.add(shadowOf(downloads.getRequest(i)).getUri().toString());
        }
        return uris;
    }

    private static SignedInApp offlineFilesEvent() {
        SignedInApp event = SignedInApp.create("ENABLE_OFFLINE_FILES_DOWNLOAD", "true");
        // addData answers with the server's Items array; its only entry's Id ties the file below
        // to the item.
        String item = event.addData("Items", "{\"Name\": \"Keynote\"}").getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
        event.addData("ItemFiles", "{\"Name\": \"Slides\", \"Url\": \"" + SLIDES + "\", \"ItemId\": \"" + item + "\"}");
        return event;
    }

    /** Signs in through the event's download and the profile, to the offline files question. */
    private static OfflineFileDownloadPermissionActivity signInToTheQuestion(SignedInApp event) {
        event.enterEmail();
        event.enterPassword(SignedInApp.PASSWORD);
        event.waitFor(ConfigDownloadActivity.class);
        // Takes the manual profile path, and its done item leads on to the question.
        event.waitFor(LinkedInProfileActivity.class).findViewById(R.id.manual_create_textview).performClick();
        shadowOf(event.waitFor(CreateProfileActivity.class)).clickMenuItem(R.id.action_done);
        return event.waitFor(OfflineFileDownloadPermissionActivity.class);
    }
}
