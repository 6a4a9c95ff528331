/*
 * Seeds one feed post whose activity context lists surveys to complete, then signs in on a tall
 * screen (w360dp-h1200dp) and checks the feed card and the full list. signInWithSurveys builds
 * that post from the given survey JSON strings and waits for the feed to settle. started queries
 * the app's content provider for a survey's reference row to learn whether starting it was
 * recorded. The backend is started and stopped around each test.
 */
package me.welretor.ui.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.ui.FeedEvent;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.agenda.AgendaEvent;

/**
 * The surveys an attendee still has to complete: the feed's card of them
 * (SurveysToCompleteCardActivityInfoView), its full list (SurveysToCompleteListFragment,
 * SurveyToCompleteRowItemView) and starting one, which the app keeps as a survey reference.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysToCompleteTest {

    /**
     * KEYNOTE is tied to item i1 and worth 10 points. EVENT has no item and 0 points, and the card
     * must show no points for it.
     */
    private static final String KEYNOTE = "{\"SurveyId\": \"s1\", \"SurveyName\": \"Keynote feedback\", \"SurveyPoints\": 10,"
            + " \"ItemId\": \"i1\", \"ItemName\": \"Keynote\"}";
    private static final String EVENT = "{\"SurveyId\": \"s2\", \"SurveyName\": \"Event survey\", \"SurveyPoints\": 0}";

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void startingASurveyFromTheFullList() {
        // Four surveys are given, and with that many the card is expected to offer "View all
        // surveys".
        AppDriver app = signInWithSurveys(KEYNOTE, EVENT, "{\"SurveyId\": \"s3\", \"SurveyName\": \"Lunch survey\", \"SurveyPoints\": 5}",
                "{\"SurveyId\": \"s4\", \"SurveyName\": \"Venue survey\", \"SurveyPoints\": 1}");

        AgendaEvent.clickText(app.current(), "View all surveys");
        SurveysToCompleteListFragmentActivity list = app.runUntil(SurveysToCompleteListFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(3000);
        // Venue survey's single point is shown in the singular, "1 pt".
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().containsAll(Arrays.asList("Surveys to Complete", "Venue survey", "1 pt")));
        ListView rows = (ListView) list.findViewById(R.id.surveys_to_complete_list_view);
        // Row 3 is the fourth survey posted, Venue survey, so the list must keep the posted order.
        // The tall screen qualifier makes the ListView lay out all four rows, so getChildAt(3) is
        // not null.
        rows.performItemClick(rows.getChildAt(3), 3, 3);

        StartSurveyFragmentActivity survey = app.runUntil(StartSurveyFragmentActivity.class, SignedInApp.TIMEOUT);
        // The started survey is the tapped row's, passed as the "surveyId" extra.
        assertEquals("s4", survey.getIntent().getStringExtra("surveyId"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void theCardShowsUpToThreeSurveysWithTheirPointsAndStartsOne() {
        AppDriver app = signInWithSurveys(KEYNOTE, EVENT);

        List<String> texts = app.visibleTexts();
        // Two surveys: no "View all"; a survey worth no points shows none.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("2 surveys", "Keynote feedback", "Keynote", "10 pts", "Event survey")));
        assertFalse(texts.contains("View all surveys"));
        assertFalse(texts.contains("0 pts"));

        AgendaEvent.clickText(app.current(), "Keynote feedback");
        app.runUntil(StartSurveyFragmentActivity.class, SignedInApp.TIMEOUT);
        // The reference is written after the activity opens, so the test waits for s1 and then
        // checks that s2 was not marked as started.
        app.runUntil(() -> started("s1"), SignedInApp.TIMEOUT);
        assertFalse(started("s2"));
    }

    private static AppDriver signInWithSurveys(String... surveys) {
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        // The surveys are joined with commas into the post's SurveysToComplete array, in the order
        // given.
        FeedEvent.post(event, "{\"Created\": \"2031-01-01T10:00:00Z\", \"ActivityContext\": {\"SurveysToComplete\": ["
                + String.join(",", surveys) + "]}}");
        AppDriver app = event.signIn();
        app.runUntilSettled(5000);
        return app;
    }

    /** Whether the app keeps the survey as started. */
    private static boolean started(String surveyId) {
        // Try-with-resources closes the cursor even when the column lookup throws.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                SurveyReferenceTable.buildSurveyIdUri(surveyId), null, null, null, null)) {
            int column = cursor.getColumnIndexOrThrow(SurveyReferenceTable.SurveyReferenceColumns.STARTED);
            // With no reference row moveToFirst is false, so a survey never started gives false.
            // STARTED must hold exactly 1.
            return cursor.moveToFirst() && cursor.getInt(column) == 1;
        }
    }
}
