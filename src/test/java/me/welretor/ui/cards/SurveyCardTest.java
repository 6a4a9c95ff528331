/*
 * Checks a session's survey card: surveys tied to the keynote through ItemIds are listed in the
 * order given, a global survey is not listed, opening one marks it started in the app's
 * SurveyReferenceTable, and after coming back the started survey moves first. The started check
 * queries the content provider directly, so it reads the app's local record, not the backend.
 * Dropping singletons after each test gives every test's app its own.
 */
package me.welretor.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/**
 * A session's surveys (SurveyCardFragment): listed on the session, not yet started ones by name, a
 * started one first (UpdateSurveyTask keeps it as started).
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyCardTest {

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
    public void aSessionsSurveysAreListedOnItAndAStartedOneComesFirst() {
        AgendaEvent agenda = new AgendaEvent();
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        // One JSON array adds all three surveys; s3 has no ItemIds and is global, so it must not
        // appear on the session.
        agenda.event.addData("Surveys", "[{\"Id\": \"s1\", \"Name\": \"Keynote feedback\", \"ItemIds\": [\"" + keynote + "\"]},"
                + " {\"Id\": \"s2\", \"Name\": \"Speaker feedback\", \"ItemIds\": [\"" + keynote + "\"]},"
                + " {\"Id\": \"s3\", \"Name\": \"Event survey\", \"IsGlobal\": true}]");
        AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Opening keynote");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.indexOf("Keynote feedback") >= 0
                && texts.indexOf("Keynote feedback") < texts.indexOf("Speaker feedback"));
        assertFalse(texts.contains("Event survey"));

        AgendaEvent.clickText(app.current(), "Speaker feedback");
        StartSurveyFragmentActivity survey = app.runUntil(StartSurveyFragmentActivity.class, SignedInApp.TIMEOUT);
        // Polls until the provider marks s2 as started for the keynote; s1 was never opened and
        // must stay unstarted.
        app.runUntil(() -> started("s2", keynote), SignedInApp.TIMEOUT);
        assertFalse(started("s1", keynote));

        // Finishing the survey brings the details activity back; comeBack then pauses and resumes
        // it, as a return from the survey would, before its texts are read.
        survey.finish();
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        AgendaEvent.comeBack(app);
        texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.indexOf("Speaker feedback") >= 0
                && texts.indexOf("Speaker feedback") < texts.indexOf("Keynote feedback"));
    }

    /** Whether the app keeps the session's survey as started. */
    private static boolean started(String surveyId, String itemId) {
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                SurveyReferenceTable.CONTENT_URI, null, "survey_id = ? AND item_id = ?", new String[]{surveyId, itemId}, null)) {
            int column = cursor.getColumnIndexOrThrow(SurveyReferenceTable.SurveyReferenceColumns.STARTED);
            // False when there is no row for this survey and session, or when its STARTED value is
            // anything but 1.
            return cursor.moveToFirst() && cursor.getInt(column) == 1;
        }
    }
}
