/*
 * Each test builds an ExpoEvent, signs in and opens a grid entry's list from the More menu, then
 * checks the visible texts and the exhibitor pager indicator. Waits use runUntilSettled with
 * explicit limits in milliseconds. The network singletons are forgotten both before the backend
 * starts and after it stops, so no test starts with a client left by an earlier one.
 */
package me.welretor.ui.exhibitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.activity.MainScreen;
import me.welretor.api.ApiSession;
import me.welretor.ui.PeopleEvent;

/**
 * The exhibitor list a grid entry opens (ListRouterFragment, ExhibitorTabPagerFragment), on the
 * exhibitor portal ids (ExhibitorPortalMappingTable) and booth staff (UserExhibitorMappingTable)
 * the event's data brings.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {

    @Before
    public void startBackend() throws Exception {
        ApiSession.forgetNetworkSingletons();
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void theExpoTabListsTheExhibitorsWithATabForTheirCategories() {
        AppDriver app = new ExpoEvent().openList();
        List<String> texts = app.visibleTexts();
        // The list's text rides along as the failure message; "B12" is Acme's booth, "Categories"
        // the filter's group name and "Robotics" its filter name.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Acme Robotics", "B12", "Beta Foods", "Categories", "Robotics")));

        // Filter f1 holds only item 31, Acme, so Beta Foods must drop out of the filtered list.
        PeopleEvent.tap(app.current(), "Robotics");
        app.runUntilSettled(10000);
        texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.contains("Acme Robotics"));
        assertFalse(texts.toString(), texts.contains("Beta Foods"));
    }

    /**
     * A list is an exhibitor list when its items have exhibitor portal ids, and has a tab per
     * filter group; without filters the tab strip stays hidden, and a list of other items opens
     * as the plain list.
     */
    @Test
    public void onlyExhibitorsMakeAnExhibitorListAndOnlyFiltersMakeItsTabs() {
        ExpoEvent expo = new ExpoEvent();
        // hall2's item has an ExhibitorId, the talks item has none, so only Hall 2 should open as
        // an exhibitor list.
        expo.event.addData("Lists", "[{\"Id\": \"hall2\", \"Name\": \"Hall 2\"}, {\"Id\": \"talks\", \"Name\": \"Talks\"}]");
        expo.event.addData("Items", "[{\"Id\": \"x3\", \"ListId\": \"hall2\", \"Name\": \"Gamma Tools\", \"ExhibitorId\": \"gamma\"},"
                + " {\"Id\": \"t1\", \"ListId\": \"talks\", \"Name\": \"Robots and us\"}]");
        expo.people.grid("Hall 2", "dd://topic/hall2").grid("Talks", "dd://topic/talks");
        AppDriver app = expo.openList();
        // The Expo list has filter f1, so its tab strip shows.
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.exhibitor_pager_indicator).getVisibility());

        app.current().onBackPressed();
        app.runUntilSettled(5000);
        MainScreen.tapMoreEntry(app, "Hall 2");
        app.runUntilSettled(10000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Gamma Tools"));
        // No filter names hall2, so the strip is hidden though the list is still an exhibitor
        // list.
        assertEquals(View.GONE, app.current().findViewById(R.id.exhibitor_pager_indicator).getVisibility());

        app.current().onBackPressed();
        app.runUntilSettled(5000);
        MainScreen.tapMoreEntry(app, "Talks");
        app.runUntilSettled(10000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Robots and us"));
        // The talks list opens as the plain list, whose layout has no indicator view at all.
        assertEquals(null, app.current().findViewById(R.id.exhibitor_pager_indicator));
    }
}
