/*
 * Seeds the test backend with one event's lists, items, polls, files, filters, booths, user
 * groups, surveys and a notification, and joins the event as an attendee. It then runs
 * DataDumpFetcher.fetchDump and reads each table back. The second sync checks that three things
 * the user changed locally between syncs survive a refetch: a read notification, an applied filter
 * and a completed survey. The failing case stops the backend first and expects the error callback
 * and empty tables. sync turns the callback into a list holding 3 for success or 2 for error, and
 * column reads one projected column from every row, as strings.
 */
package me.welretor.cache.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.SignedInApp;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiSession;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.notifications.NotificationsManager;
import me.welretor.tasks.UpdateSurveyTask;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * The event data dump an organiser's data makes, fetched as the app joins an event
 * (DataDumpFetcher, ServerApi, CacheManager, RemoteContentHandler), read back through the content
 * URIs the screens load.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDumpSyncTest {

    /**
     * Search hits are checked only by this column, the list name they are shown under.
     */
    private static final String SECTION = GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn.SECTION;

    private ApiSession mSession;

    @BeforeClass
    public static void forgetEarlierApps() {
        ApiSession.forgetNetworkSingletons();
    }

    @Before
    public void organiserFillsTheEventAndTheAttendeeJoins() throws Exception {
        // The backend is started for each test, because the failing case stops it before syncing.
        Backend.start(8089);
        SignedInApp event = SignedInApp.create();
        // The vip list is hidden, so its item v1, Secret dinner, must stay out of the search
        // results even though it is in the dump.
        event.addData("Lists", "[{\"Id\": \"agenda\", \"Name\": \"Agenda\"}, {\"Id\": \"expo\", \"Name\": \"Exhibitors\"},"
                + " {\"Id\": \"vip\", \"Name\": \"VIP\", \"IsHidden\": true}]");
        // x1 lists the attendee as staff, which the exhibitor staff check reads; s1 is the session
        // that the polls, item files, filter and second survey point at.
        event.addData("Items", "[{\"Id\": \"s1\", \"ListId\": \"agenda\", \"Name\": \"Keynote\", \"StartDate\": \"2019-04-23T09:00:00Z\","
                + " \"EndDate\": \"2019-04-23T10:00:00Z\"}, {\"Id\": \"x1\", \"ListId\": \"expo\", \"Name\": \"Acme\", \"BoothIdentifier\": \"B12\","
                + " \"StaffIds\": [\"" + event.userId + "\"]}, {\"Id\": \"v1\", \"ListId\": \"vip\", \"Name\": \"Secret dinner\"}]");
        // p1 hangs off session s1 while p2 has no ItemId; that difference separates the per-item
        // poll URI from the global one.
        event.addData("Polls", "[{\"Id\": \"p1\", \"Name\": \"Best talk?\", \"ItemId\": \"s1\", \"Options\": [{\"Id\": \"o1\", \"Name\": \"Yes\"}]},"
                + " {\"Id\": \"p2\", \"Name\": \"Lunch?\", \"Options\": [{\"Id\": \"o2\", \"Name\": \"Pizza\"}]}]");
        // The file's ListId is docs, which matches no list in the dump, yet the file is still
        // expected under buildByListId("docs").
        event.addData("Files", "{\"Id\": \"f1\", \"Name\": \"Floor plan\", \"Url\": \"http://files/plan.pdf\", \"ListId\": \"docs\"}");
        event.addData("ItemFiles", "{\"Id\": \"if1\", \"Name\": \"Slides\", \"Url\": \"http://files/slides.pdf\", \"ItemId\": \"s1\", \"DisplayOrder\": 2}");
        event.addData("Filters", "{\"Id\": \"t1\", \"ListId\": \"agenda\", \"Name\": \"Security\", \"GroupId\": \"g1\", \"GroupName\": \"Tracks\","
                + " \"GroupType\": \"SessionTrack\", \"Color\": \"#ff0000\", \"ItemIds\": [\"s1\"]}");
        event.addData("Booths", "{\"Id\": \"b12\", \"Name\": \"B12\", \"LevelId\": \"L1\"}");
        // Group 8 is hardcoded, so NOT_HARDCODED_URI must answer only Developers.
        event.addData("UserGroups", "[{\"Id\": 7, \"Name\": \"Developers\"}, {\"Id\": 8, \"Name\": \"Crew\", \"IsHardcoded\": true}]");
        // sv1 is global and sv2 is tied to s1; each is expected under exactly one of the two
        // survey URIs.
        event.addData("Surveys", "[{\"Id\": \"sv1\", \"Name\": \"Event feedback\", \"IsGlobal\": true},"
                + " {\"Id\": \"sv2\", \"Name\": \"Session feedback\", \"ItemIds\": [\"s1\"]}]");
        event.addData("Notifications", "{\"Id\": \"n1\", \"Text\": \"Doors open at 9\", \"Updated\": \"2019-04-23T08:00:00Z\"}");
        // Joined before any sync, because sync waits through mSession.app and the staff check
        // compares against mSession.user.
        mSession = new ApiSession(event).join();
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void theDumpFillsWhatTheScreensReadAndASecondSyncKeepsTheUsersOwnState() {
        // One success and nothing else: 3 is what the callback adds in onSuccess.
        assertEquals(Collections.singletonList(3), sync());

        assertEquals(Collections.singletonList("Best talk?"), column(PollTable.buildPollForItemIdUri("s1"), "poll_name"));
        assertEquals(Collections.singletonList("Lunch?"), column(PollTable.GLOBAL_POLL_URI, "poll_name"));
        assertEquals(Collections.singletonList("Floor plan"), column(FileTable.buildByListId("docs"), "file_name"));
        // The display order comes back as the text "2" because column reads every value with
        // getString.
        assertEquals(Collections.singletonList("2"), column(ItemFileTable.buildByItemFileItemId("s1"), "item_file_display_order"));
        assertEquals(Collections.singletonList("Tracks"), column(FilterTable.buildFilterByListID("agenda"), "filter_group_name"));
        // Only s1 carries filter t1 on the agenda list.
        assertEquals(Collections.singletonList("Keynote"), column(ItemTable.buildItemsForFilterUri("agenda", "t1"), "items.name"));
        // Acme is the only item with a BoothIdentifier, and it is the only one the booth URI
        // answers.
        assertEquals(Collections.singletonList("Acme"), column(BoothTable.buildBoothAll(), "items.name"));
        assertEquals(Collections.singletonList("Developers"), column(GroupTable.NOT_HARDCODED_URI, "group_name"));
        assertEquals(Collections.singletonList("Event feedback"), column(SurveyTable.GLOBAL_SURVEY_URI, "surveys.name"));
        assertEquals(Collections.singletonList("Session feedback"), column(SurveyTable.buildSurveysForItemIdUri("s1"), "surveys.name"));
        assertEquals(Collections.singletonList(mSession.user.getId()),
                column(UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId("x1"), "user_id"));
        // the search finds items of the lists that are not hidden, under their list's name
        assertEquals(Collections.singletonList("Exhibitors"), column(GlobalSearchFTSTable.builSearchUriI("acme"), SECTION));
        assertEquals(Collections.emptyList(), column(GlobalSearchFTSTable.builSearchUriI("secret"), SECTION));
        // The SQL expression joins text, hidden flag and update time. 0 means not yet hidden, and
        // 1556006400000 is 2019-04-23T08:00:00Z in milliseconds since the epoch.
        assertEquals(Collections.singletonList("Doors open at 9/0/1556006400000"), column(NotificationsTable.CONTENT_URI,
                "notification_text || '/' || notification_is_hidden || '/' || notification_updated"));

        Context context = WelreTorApplication.getInstance();
        // Each change below is made to a row the dump writes again, so the second sync shows
        // whether the local flag is kept or overwritten.
        new NotificationsManager(context).markNotificationAsRead("n1");
        ContentValues applied = new ContentValues();
        applied.put(FilterTable.FilterColumns.IS_APPLIED, 1);
        context.getContentResolver().update(FilterTable.CONTENT_URI, applied, "filter_id = ?", new String[]{"t1"});
        final boolean[] completed = new boolean[1];
        // Completing a survey finishes asynchronously; waiting for its callback keeps the second
        // sync from racing it.
        UpdateSurveyTask.completeSurvey("sv1", null, () -> completed[0] = true);
        mSession.app.runUntil(() -> completed[0], ApiSession.TIMEOUT);

        // The second sync also reports a single success.
        assertEquals(Collections.singletonList(3), sync());
        assertEquals(Collections.singletonList("1"), column(NotificationsTable.CONTENT_URI, "notification_is_hidden"));
        assertEquals(Collections.singletonList("1"), column(FilterTable.buildFilterByListID("agenda"), "filer_is_applied"));
        assertEquals(Collections.singletonList("1"), column(SurveyTable.GLOBAL_SURVEY_URI, "survey_reference.complete"));
    }

    @Test
    public void aDumpThatCannotBeFetchedReportsAnErrorAndStoresNothing() {
        Backend.stop();

        // With no server, the fetch fails: 2 is the onError marker, and no poll row is stored.
        assertEquals(Collections.singletonList(2), sync());
        assertEquals(Collections.emptyList(), column(PollTable.GLOBAL_POLL_URI, "poll_name"));
    }

    /** Fetches the dump as joining an event does; answers the results after "running". */
    private List<Integer> sync() {
        final List<Integer> results = new ArrayList<>();
        // onRunning adds nothing, so the list only ever holds the outcome.
        DataDumpFetcher.fetchDump(new SyncStatusUpdaterFragment.OnFinishedCallback() {
            @Override
            public void onRunning() {
            }

            @Override
            public void onSuccess(Bundle resultData) {
                results.add(3);
            }

            @Override
            public void onError(Bundle resultData) {
                results.add(2);
            }
        });
        // Only onSuccess or onError ends the wait; if the timeout passes first, the list comes
        // back empty and the caller's assertion fails.
        mSession.app.runUntil(() -> !results.isEmpty(), ApiSession.TIMEOUT);
        return results;
    }

    private static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        // The URI decides selection and order. Only the one column is projected, and flags and
        // numbers come back as text such as "1".
        try (Cursor cursor = WelreTorApplication.getInstance().getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
