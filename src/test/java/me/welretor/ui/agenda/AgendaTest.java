/*
 * Drives the agenda tab of a signed-in app under Robolectric against a local backend, checking
 * paging by day, narrowing by a track filter and the full-text search index. Each test builds a
 * fresh event through AgendaEvent and signs in with openTab, then reads the screen through the
 * helpers at the bottom: pager finds the ViewPager inside AgendaViewFragment wherever it sits
 * among nested fragments, and dayTexts collects the shown texts of the current page only. The
 * backend runs once per class, while app singletons are dropped before the first test and after
 * each one, so every test's app builds its own.
 */
package me.welretor.ui.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GlobalSearchFTSTable.GlobalSearchFTSReferenceColumn;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        // Dropping the singletons here too keeps the first test from reusing ones bound to an
        // application made before this class ran.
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

    /** A day's sessions, the other day's after a swipe, then only the sessions of a chosen track. */
    @Test
    public void theAgendaShowsADayAtATimeAndNarrowsToAFilter() {
        AgendaEvent agenda = new AgendaEvent();
        // The keynote's id is kept because the filter below lists it in ItemIds; the other two
        // sessions stay outside that track.
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        agenda.addSession("Coffee talk", "2030-05-01T11:00:00Z", "2030-05-01T11:30:00Z", null);
        // This session starts on the following day, so it belongs on the pager's second page and
        // must be absent from the first.
        agenda.addSession("Closing panel", "2030-05-02T16:00:00Z", "2030-05-02T17:00:00Z", null);
        // ListId ties the filter to the agenda's list so the filter menu offers it; ItemIds
        // holding only the keynote makes it the track's sole member.
        agenda.event.addData("Filters", "{\"ListId\": \"" + agenda.listId + "\", \"Name\": \"Cloud\", \"GroupId\": \"tracks\","
                + " \"GroupName\": \"Tracks\", \"GroupType\": \"SessionTrack\", \"ItemIds\": [\"" + keynote + "\"]}");
        AppDriver app = agenda.openTab("Agenda");

        List<String> day = dayTexts(app);
        assertTrue(day.toString(), day.contains("Opening keynote") && day.contains("Coffee talk"));
        assertFalse(day.toString(), day.contains("Closing panel"));

        // Index 1 is the second day; runUntilSettled lets that page build its rows before dayTexts
        // reads them.
        pager(app).setCurrentItem(1);
        app.runUntilSettled(5000);
        day = dayTexts(app);
        assertTrue(day.toString(), day.contains("Closing panel"));
        assertFalse(day.toString(), day.contains("Opening keynote"));

        // Opens the filter dialog from the options menu; idle runs the main looper so the dialog
        // exists before getLatestDialog reads it.
        shadowOf(app.current()).clickMenuItem(R.id.menu_filter);
        app.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cloud", dialog.getListView().getAdapter().getItem(0));
        // Ticks entry 0, Cloud, by position only, then applies it with the positive button.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntilSettled(10000);

        // Only the keynote matches, so it shows even though the second day was the page in view
        // before filtering, and neither unmatched session remains.
        day = dayTexts(app);
        assertTrue(day.toString(), day.contains("Opening keynote"));
        assertFalse(day.toString(), day.contains("Coffee talk") || day.contains("Closing panel"));
    }

    /**
     * The search index finds a session by the start of a word of its name or description; text in
     * no session finds nothing, and an agenda whose filter matches no session shows its empty text.
     */
    @Test
    public void searchFindsSessionsByWordAndAFilterOfNoSessionEmptiesTheAgenda() {
        AgendaEvent agenda = new AgendaEvent();
        // The description goes in through the extra JSON argument, so "robot" can match a word of
        // the description rather than the name.
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", "\"Description\": \"Robots at work\"");
        agenda.addSession("Coffee talk", "2030-05-01T11:00:00Z", "2030-05-01T11:30:00Z", null);
        agenda.event.addData("Filters", "{\"ListId\": \"" + agenda.listId + "\", \"Name\": \"Empty track\", \"GroupId\": \"tracks\","
                + " \"GroupName\": \"Tracks\", \"GroupType\": \"SessionTrack\", \"ItemIds\": []}");
        AppDriver app = agenda.openTab("Agenda");

        // "keyn" is the start of a word of the name; "zebra" is in no session, giving the empty
        // list's text "[]".
        assertEquals("[Opening keynote]", search(app, "keyn"));
        assertEquals("[Opening keynote]", search(app, "robot"));
        assertEquals("[]", search(app, "zebra"));

        shadowOf(app.current()).clickMenuItem(R.id.menu_filter);
        app.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // "Empty track" is the only filter, so position 0 picks it; with empty ItemIds no session
        // passes and the agenda shows "No Agenda".
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.runUntilSettled(10000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("No Agenda"));
    }

    /** The names of the sessions the search index answers for the query. */
    private static String search(AppDriver app, String query) {
        List<String> names = new ArrayList<>();
        Cursor cursor = app.current().getContentResolver().query(GlobalSearchFTSTable.builSearchUriI(query),
                new String[]{GlobalSearchFTSReferenceColumn.BODY}, null, null, null);
        while (cursor.moveToNext()) {
            // split keeps the text before the first semicolon, or the whole body when it has none.
            names.add(cursor.getString(0).split(";")[0]);
        }
        cursor.close();
        // The list's string form, for example "[Opening keynote]", is what the tests compare.
        return names.toString();
    }

    private static ViewPager pager(AppDriver app) {
        return (ViewPager) agendaView(((FragmentActivity) app.current()).getSupportFragmentManager().getFragments())
                .getView().findViewById(R.id.pager);
    }

    /**
     * Depth-first: each fragment is checked before its children, the first match in that order
     * wins, and null comes back when no fragment at any depth is one.
     */
    private static AgendaViewFragment agendaView(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof AgendaViewFragment) {
                return (AgendaViewFragment) fragment;
            }
            AgendaViewFragment found = agendaView(fragment.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts of the day page the pager shows. */
    private static List<String> dayTexts(AppDriver app) {
        ViewPager pager = pager(app);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        List<String> texts = new ArrayList<>();
        collect(page.getView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The walk descends into every group, but a child of a hidden group is not shown, so its
        // texts are dropped.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
