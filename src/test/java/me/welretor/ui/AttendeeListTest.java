/*
 * Checks the attendee list: every joined attendee and the signed-in one are listed, a profile's
 * company shows, and a toolbar search narrows the list. The search helper finds the toolbar's
 * GlobalSearchView in the current window, opens its input if it is hidden and types the query.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;

@RunWith(RobolectricTestRunner.class)
public class AttendeeListTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theAttendeeListShowsEveryoneAndTheSearchNarrowsIt() {
        PeopleEvent people = new PeopleEvent();
        // The company given in the profile is expected to show in the list.
        people.join("Grace", "Hopper").profile("{\"Company\": \"Navy\"}");
        people.join("Alan", "Turing");
        AppDriver app = people.signIn();

        PeopleEvent.tap(app.current(), "People");
        app.runUntilSettled(10000);
        List<String> texts = app.visibleTexts();
        // The signed-in attendee is expected in the list together with the joined attendees.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Grace Hopper", "Navy", "Alan Turing", "Ada Lovelace")));

        // The lower-case query must still match the capitalised last name, so the search is
        // expected to ignore case.
        search(app, "hop");
        texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Grace Hopper"));
        assertFalse(texts.toString(), texts.contains("Alan Turing"));
    }

    /** Opens the search field of the toolbar and types the query. */
    static void search(AppDriver app, String query) {
        BaseListFragment.GlobalSearchView searchView = findSearchView(app.current().getWindow().getDecorView());
        if (!searchView.isInputVisible()) {
            // Child 1 is clicked only while the input is hidden, so a field that is already open
            // is left as it is.
            searchView.getChildAt(1).performClick();
        }
        ((EditText) searchView.getChildAt(0)).setText(query);
        // Settling lets the list refilter before the caller reads the texts.
        app.runUntilSettled(5000);
    }

    /**
     * This searches depth-first in child order and returns the first match, or null if there is
     * none. A null result makes search throw NullPointerException at isInputVisible.
     */
    private static BaseListFragment.GlobalSearchView findSearchView(View view) {
        if (view instanceof BaseListFragment.GlobalSearchView) {
            return (BaseListFragment.GlobalSearchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BaseListFragment.GlobalSearchView found = findSearchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
