/*
 * A Robolectric test that runs a session note from start to finish against a local backend, which
 * is started once for the class while the app state is forgotten after each test. The test adds a
 * session to an agenda, opens it, writes a note in the note editor and saves it, then returns and
 * checks that the note text is on the session's card. It then shares the note through the bottom
 * sheet's email action and reads the newest mail from the organiser outbox to check its kind,
 * recipient and content. Two helpers locate rows and views inside dialogs by type and label.
 */
package me.welretor.ui.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class NoteCardTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        // Also cleared before the first test, so no app left by an earlier test class carries
        // over.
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
    public void aNoteWrittenOnASessionIsShownOnItsCardAndEmailedToTheUser() {
        AgendaEvent agenda = new AgendaEvent();
        // The session dates are fixed far ahead, so the session is not in the past whenever the
        // test runs.
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Opening keynote");

        AgendaEvent.clickText(app.current(), "Edit");
        NewNoteActivity editor = app.runUntil(NewNoteActivity.class, SignedInApp.TIMEOUT);
        ((EditText) editor.findViewById(R.id.new_note_content)).setText("Ask about compilers");
        shadowOf(editor).clickMenuItem(R.id.done);
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        AgendaEvent.comeBack(app);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Ask about compilers"));

        AgendaEvent.clickText(app.current(), "Share");
        clickSheetItem(ShadowDialog.getLatestDialog(), "Email to " + agenda.event.email);
        // The mail is sent asynchronously; this polls until the outbox holds at least one entry,
        // and the newest entry, at the end, is then read.
        app.runUntil(() -> SignedInApp.get("/organiser/outbox").getAsJsonArray().size() > 0, SignedInApp.TIMEOUT);
        JsonArray outbox = SignedInApp.get("/organiser/outbox").getAsJsonArray();
        JsonObject mail = outbox.get(outbox.size() - 1).getAsJsonObject();
        assertEquals("Notes", mail.get("Kind").getAsString());
        assertEquals(agenda.event.email, mail.get("To").getAsString());
        assertTrue(mail.toString(), mail.getAsJsonObject("Content").get("Notes").getAsString().contains("Ask about compilers"));
    }

    /** Taps the row of a bottom sheet (a list of actions) that shows the text. */
    static void clickSheetItem(Dialog sheet, String text) {
        // Finds the first AbsListView anywhere in the dialog's view tree.
        AbsListView list = find(sheet.getWindow().getDecorView(), AbsListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            // Asks the adapter to build each row afresh instead of reading the list's children, so
            // rows that are not laid out can be matched too; the label is the first TextView found
            // depth-first in the row.
            View row = list.getAdapter().getView(i, null, list);
            TextView label = find(row, TextView.class);
            if (label != null && text.equals(label.getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Fails the test when no row's label equals the text exactly.
        throw new AssertionError("No " + text + " in the sheet");
    }

    /**
     * A depth-first, pre-order search that returns the view itself when it matches, otherwise the
     * first match among its descendants, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
