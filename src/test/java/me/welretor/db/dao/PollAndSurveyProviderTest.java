/*
 * Two tests over cached polls and surveys. The first stores polls parsed with the v2 Gson parser
 * through the batch from RemoteContentHandler.parsePolls, then reads the global, per-item and
 * per-id poll URIs, rebuilding a Poll from its row with its options and response counts. The
 * second inserts surveys and their reference rows, writes the user's progress with
 * UpdateSurveyTask run on the calling thread, and checks the order the survey URIs return and the
 * reference rows the task leaves.
 */
package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.insert;
import static me.welretor.db.dao.Rows.resolver;
import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.image.Utils;
import me.welretor.model.Poll;
import me.welretor.model.SurveyReference;
import me.welretor.tasks.UpdateSurveyTask;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The poll URIs of PollTable, on polls as the server sends them, and the survey URIs of SurveyTable
 * and SurveyReferenceTable with the user's progress that UpdateSurveyTask writes.
 */
@RunWith(RobolectricTestRunner.class)
public class PollAndSurveyProviderTest {

    /**
     * p1 Zeta and p2 Alpha have no ItemId; p2 has options o1 Yes and o2 No, 3 responses in all and
     * 2 for o1; p3 belongs to item i1.
     */
    private static final String POLLS = "[{\"Id\":\"p1\",\"Name\":\"Zeta\"},{\"Id\":\"p2\",\"Name\":\"Alpha\",\"Options\":[{\"Id\":\"o1\","
            + "\"Name\":\"Yes\"},{\"Id\":\"o2\",\"Name\":\"No\"}],\"Responses\":{\"Count\":3,\"Options\":[{\"Id\":\"o1\",\"Count\":2}]}},"
            + "{\"Id\":\"p3\",\"Name\":\"Mid\",\"ItemId\":\"i1\"}]";

    @Test
    public void globalPollsAreTheOnesWithoutAnItemAndKeepTheirOptionsAndCounts() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Poll> polls = Utils.createV2GsonParser().fromJson(POLLS, new TypeToken<List<Poll>>() {}.getType());
        resolver().applyBatch(context.getString(R.string.provider_authority),
                new ArrayList<ContentProviderOperation>(new RemoteContentHandler().parsePolls(polls)));

        // p2 before p1 reverses the input and follows the names, Alpha before Zeta; p3 is absent
        // because it has an ItemId.
        assertEquals(Arrays.asList("p2", "p1"), column(PollTable.GLOBAL_POLL_URI, PollTable.PollColumns.POLL_ID));
        assertEquals(Collections.singletonList("p3"), column(PollTable.buildPollForItemIdUri("i1"), PollTable.PollColumns.POLL_ID));
        Cursor cursor = resolver().query(PollTable.buildPollForId("p2"), null, null, null, null);
        // One row although p2 has two options, so its options and counts come back from that
        // single row.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        Poll poll = new Poll(cursor);
        cursor.close();
        assertEquals("No", poll.getOptions().get(1).getName());
        assertEquals(3, poll.getResponses().getCount());
        assertEquals(2, poll.getResponses().getOptions().get(0).getCount());
    }

    /**
     * Marks the survey started and, if asked, completed; Runnable::run runs the task on this
     * thread, so its writes are in place when the call returns.
     */
    private static void progress(String surveyId, String itemId, boolean completed) {
        SurveyReference reference = new SurveyReference();
        reference.setSurveyId(surveyId);
        reference.setItemId(itemId);
        reference.setStarted(true);
        reference.setCompleted(completed);
        new UpdateSurveyTask(RuntimeEnvironment.getApplication(), null).executeOnExecutor(Runnable::run, reference);
    }

    private static List<String> surveys(Uri uri, String column) {
        return column(uri, UtilCursor.ISurveysQuery.PROJECTION, null, null, column);
    }

    @Test
    public void surveysComeWithTheUsersProgressUnfinishedAndStartedFirst() {
        insert(SurveyTable.CONTENT_URI, "survey_id", "s1", "name", "Feedback", "is_global", 1);
        insert(SurveyTable.CONTENT_URI, "survey_id", "s2", "name", "Appetite", "is_global", 1);
        insert(SurveyTable.CONTENT_URI, "survey_id", "s3", "name", "Session rating");
        // Each entry is a mapping id, survey id and item id, none started or completed: s1 has a
        // null item, s2 an empty one, s3 item i1.
        for (String[] ref : new String[][]{{"m1", "s1", null}, {"m2", "s2", ""}, {"m3", "s3", "i1"}}) {
            resolver().insert(SurveyReferenceTable.CONTENT_URI, DDProvider.getContentValuesForSurveyReference(ref[0], ref[1], ref[2], false, false));
        }

        // With no progress yet the two global surveys come by name, Appetite before Feedback; s3
        // is not global.
        assertEquals(Arrays.asList("s2", "s1"), surveys(SurveyTable.GLOBAL_SURVEY_URI, "survey_id"));
        // Starting s1 without finishing it moves it ahead of s2.
        progress("s1", null, false);
        assertEquals(Arrays.asList("s1", "s2"), surveys(SurveyTable.GLOBAL_SURVEY_URI, "survey_id"));
        // Once completed, s1 drops back behind the unfinished s2.
        progress("s1", "", true);
        assertEquals(Arrays.asList("s2", "s1"), surveys(SurveyTable.GLOBAL_SURVEY_URI, "survey_id"));

        // An item's surveys: starting one updates its row and keeps the row's mapping id; a
        // survey started for another item gets a row of its own.
        assertEquals(Collections.singletonList(null), surveys(SurveyTable.buildSurveysForItemIdUri("i1"), "started"));
        progress("s3", "i1", false);
        progress("s1", "i2", false);
        assertEquals(Collections.singletonList("1"), surveys(SurveyTable.buildSurveyForItemUri("i1", "s3"), "started"));
        assertEquals(Collections.singletonList("s3"), column(SurveyReferenceTable.buildMappingIdUri("m3"), "survey_id"));
        assertEquals(Collections.singletonList("s1"), surveys(SurveyTable.buildSurveysForItemIdUri("i2"), "survey_id"));
        // s1 now has two reference rows, the global one with a null item first and the new one for
        // i2.
        assertEquals(Arrays.asList(null, "i2"), column(SurveyReferenceTable.buildSurveyIdUri("s1"), "item_id"));
    }
}
