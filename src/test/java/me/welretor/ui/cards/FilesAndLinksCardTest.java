/*
 * Checks a session's files-and-links card: with four files, the card shows only some of them plus
 * a "View all 4" entry, the full list screen shows every file, and tapping one starts the app's
 * web page screen with that file's URL. Each file's DisplayOrder is its index in names, which sets
 * the order the card and list follow.
 */
package me.welretor.ui.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.ui.UrlFragment;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class FilesAndLinksCardTest {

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
    public void aSessionsFilesShowOnItsCardAndAllInTheirListWhereOneOpens() {
        AgendaEvent agenda = new AgendaEvent();
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        String[] names = {"Slides", "Paper", "Video", "Code"};
        // Slides at order 0 and Video at 2 are expected on the card, while Code at 3 is the one it
        // leaves out.
        for (int i = 0; i < names.length; i++) {
            agenda.event.addData("ItemFiles", "{\"Name\": \"" + names[i] + "\", \"Url\": \"https://example.com/" + names[i]
                    + "\", \"ItemId\": \"" + keynote + "\", \"DisplayOrder\": " + i + "}");
        }
        AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Opening keynote");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Slides") && texts.contains("Video") && !texts.contains("Code"));

        // The entry's text counts all four files, not just those the card shows.
        AgendaEvent.clickText(app.current(), "View all 4 Files and links");
        app.runUntil(SessionFileLinksListFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(SignedInApp.TIMEOUT);
        texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Code"));

        AgendaEvent.clickText(app.current(), "Code");
        // peekNextStartedActivity reads the intent the click started without taking it off the
        // queue.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // The link opens in the app's web page screen.
        assertEquals(UrlFragment.class.getName(), opened.getStringExtra("fragmentClass"));
        assertEquals("https://example.com/Code", opened.getStringExtra("url"));
    }
}
