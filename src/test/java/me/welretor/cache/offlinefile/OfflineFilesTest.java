/*
 * Drives a full sign-in through the onboarding screens of an event that allows offline files. It
 * then checks three things about the one item file: it is queued with the download manager, its
 * item file row records that download's id, and the row marks it downloaded once the download
 * completes. The backend is started once for the whole class, and app state is forgotten after
 * each test, so tests share one server but not one app. Robolectric's download manager only
 * records requests, so completeDownload fetches the file itself, writes it to the request's
 * destination and sends the completion broadcast the app waits on.
 */
package me.welretor.cache.offlinefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainTabActivity;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemFileTable.ItemFileColumns;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity;
import me.welretor.ui.onboarding.OfflineFileDownloadPermissionActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class OfflineFilesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // One server serves every test of the class; only stopBackend, after the last test, stops
        // it.
        Backend.start(8089);
        // Clears apps left by earlier test classes before the first test runs; forgetApp does the
        // same after each test.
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

    /**
     * A file allowed offline at sign-in is downloaded into the app's offline folder and, once its
     * download completes, kept: its row counts it as downloaded, so it opens from the kept copy.
     */
    @Test
    public void anAllowedFileIsDownloadedAndKept() throws IOException {
        // Turns the event's ENABLE_OFFLINE_FILES_DOWNLOAD setting on; the flow below expects the
        // offline download permission screen and answers it with "Download Now".
        AgendaEvent agenda = new AgendaEvent("ENABLE_OFFLINE_FILES_DOWNLOAD", "true");
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        // The file lives on the test backend, so fetch can read the same bytes the download is
        // expected to hold.
        String url = SignedInApp.BACKEND + "/assets/" + agenda.event.eventId + ".zip";
        // Attaches the file, with id guide, to the keynote session. That id is what row selects on
        // and what names the kept copy under offline_files.
        agenda.event.addData("ItemFiles", "{\"Id\": \"guide\", \"Name\": \"Venue guide\", \"Url\": \"" + url
                + "\", \"ItemId\": \"" + keynote + "\"}");
        SignedInApp event = agenda.event;
        event.enterEmail();
        event.enterPassword(SignedInApp.PASSWORD);
        // Each waitFor blocks until its screen is shown, so the steps must come in this order:
        // skip the LinkedIn import, confirm the profile, then allow the download, before the main
        // tabs open.
        event.waitFor(LinkedInProfileActivity.class).findViewById(R.id.manual_create_textview).performClick();
        shadowOf(event.waitFor(CreateProfileActivity.class)).clickMenuItem(R.id.action_done);
        PeopleEvent.tap(event.waitFor(OfflineFileDownloadPermissionActivity.class), "Download Now");
        event.waitFor(MainTabActivity.class);
        AppDriver app = event.app;

        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's shadow records enqueued requests instead of downloading them, so the test
        // counts them and completes them itself.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is expected, the guide file; the wait gives up after
        // SignedInApp.TIMEOUT.
        app.runUntil(() -> downloads.getRequestCount() == 1, SignedInApp.TIMEOUT);
        long downloadId = onlyDownloadId(context);
        // The row may be written after the request is queued, so this waits until it holds the
        // same download id; until then row answers -1.
        app.runUntil(() -> row(context)[0] == downloadId, SignedInApp.TIMEOUT);
        // Before the download completes, the row must not yet count the file as downloaded.
        assertEquals(0, row(context)[1]);

        File kept = completeDownload(downloadId);
        app.runUntil(() -> row(context)[1] == 1, SignedInApp.TIMEOUT);
        // The kept copy must match what the backend serves byte for byte, and must sit at
        // offline_files/guide under the app's external files folder.
        assertArrayEquals(fetch(url), Files.readAllBytes(kept.toPath()));
        assertEquals(new File(context.getExternalFilesDir(null), "offline_files/guide"), kept);
    }

    /**
     * The file's row: the id of its download and whether it counts as downloaded (1) or not (0).
     */
    private static long[] row(Context context) {
        try (Cursor row = context.getContentResolver().query(ItemFileTable.CONTENT_URI,
                new String[]{ItemFileColumns.DOWNLOAD_ID, ItemFileColumns.IS_DOWNLOADED},
                ItemFileColumns.ITEM_FILE_ID + " = ?", new String[]{"guide"}, null)) {
            // A missing row answers -1 in both places, so the waits above keep polling instead of
            // throwing on an empty cursor.
            return row.moveToFirst() ? new long[]{row.getLong(0), row.getInt(1)} : new long[]{-1, -1};
        }
    }

    private static long onlyDownloadId(Context context) {
        // An unfiltered query is enough because the test has already waited for exactly one
        // request, so the first row is the guide's download.
        try (Cursor download = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
            download.moveToFirst();
            return download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        }
    }

    /**
     * Stand-in for the system's download service: fetches the request's file to its destination,
     * marks it successful and announces it complete, as DownloadManager does.
     */
    private static File completeDownload(long id) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's shadow gives both the URI to fetch from and the destination the app chose.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        File destination = new File(request.getDestination().getPath());
        // Files.write fails when the parent directory does not exist, so the offline folder is
        // created first.
        destination.getParentFile().mkdirs();
        Files.write(destination.toPath(), fetch(request.getUri().toString()));
        // The status is set before the broadcast, so a receiver that queries the download on
        // completion sees it as successful.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return destination;
    }

    private static byte[] fetch(String url) throws IOException {
        // Try-with-resources closes the response, and with it the connection, once the bytes are
        // read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
