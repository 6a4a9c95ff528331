/*
 * Tests the main tab screen built from the event's grid. The backend is started fresh around each
 * test, and network singletons are forgotten on both sides of it. In these tests the first two
 * grid entries become tabs after the fixed Activity and Notifications tabs, and a fifth tab, More,
 * lists the remaining entries in grid order. Screens are identified by the fragment in the root
 * container, or by the activity when none is shown. Tests drive the app through AppDriver and
 * MainScreen, checking tabs, the more menu, Back, tab icons and the app bar.
 */
package me.welretor.activity;

import static me.welretor.activity.MainScreen.TIMEOUT;
import static me.welretor.activity.MainScreen.runUntilShown;
import static me.welretor.activity.MainScreen.shown;
import static me.welretor.activity.MainScreen.tapTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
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
import me.welretor.SignedInApp;
import me.welretor.api.ApiSession;
import me.welretor.bottombar.TabConfig;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.moremenu.MoreMenuFragment;

/**
 * The main screen built from the event's grid: the bottom bar's tabs, the more menu, and the
 * screen each micro app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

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
    public void tabsAndMoreMenuFollowTheEventConfigAndEachMicroAppOpensItsScreen() {
        SignedInApp event = SignedInApp.create();
        // addData answers with the created records as an array; the first record's Id, which the
        // data did not set, links the Keynote entry to it.
        String item = event.addData("Items", "{\"Name\": \"Keynote\"}").getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
        // Each row gives a more-menu title, its Android url, and the simple class name of the
        // screen the entry must open.
        String[][] moreMenu = {
                {"Feed", "dd://universalfeed", "ActivityFeedFragment"},
                {"Agenda", "dd://agenda/5", "MainAgendaFragment"},
                {"Tracks", "dd://agendagroup/5", "SubjectListFragment"},
                {"Subjects", "dd://subjects/3", "SubjectListFragment"},
                {"Badges", "dd://badges", "BadgesFragment"},
                {"Keynote", "dd://item/" + item, "ItemRouterFragment"},
                {"Bookmarks", "dd://favorites", "BookmarksListFragment"},
                {"Friends", "dd://friends", "ConnectionsTabFragment"},
                {"Me", "dd://profile", "ProfileV2Fragment"},
                {"Settings", "dd://settings", "DDPreferencesFragmentActivity"},
                {"Board", "dd://leaderboard", "LeaderBoardFragment"},
                {"Surveys", "dd://survey", "SurveyListFragment"},
                {"Talks", "dd://topic/4", "ListRouterFragment"},
                {"Files", "dd://topicinfo/4", "FileLinksListFragment"},
                {"Check in", "dd://update", "UpdateFragment"},
                {"Photos", "dd://photofeed", "PhotoFeedFragment"},
                {"Alerts", "dd://notifications", "NotificationFragment"},
                {"Polls", "dd://poll", "PollListFragment"},
                {"Channels", "dd://channels", "TopicListFragment"},
                {"Messages", "dd://messages", "ChannelsRoomFragment"},
                {"Meetings", "dd://meetings", "MeetingListFragment"},
                {"Offers", "dd://targetedoffers", "TargetedOfferListFragment"},
                {"Guide", "dd://web?url=http%3A%2F%2F127.0.0.1%3A8089%2Fwebapp%2Fguide&jssdk=true", "LegacyWebsiteFragment"},
                {"Plugin", "http://127.0.0.1:8089/webapp/plugin#plugin", "ReactPluginFragment"},
                {"Badge", "http://127.0.0.1:8089/templates/eventbadge.aspx", "AttendeeBadgeFragment"},
                // A harmless mistake: a micro app the app does not know.
                {"Nowhere", "dd://nowhere", "MicroAppErrorFragment"}};
        // About and People come first so they take the third and fourth tabs, leaving all 26
        // moreMenu rows for the more menu in their order.
        List<String> grid = new ArrayList<>(Arrays.asList("About", "dd://about", "People", "dd://users"));
        for (String[] entry : moreMenu) {
            grid.add(entry[0]);
            grid.add(entry[1]);
        }
        MainScreen.grid(event, grid.toArray(new String[0]));

        final AppDriver app = event.signIn();
        final Activity main = app.current();
        // The activity feed and the notifications come first and the more menu fifth.
        assertEquals(Arrays.asList("Activity", "Notifications", "About", "People", "More"), MainScreen.tabTitles(main));
        assertTrue(shown(main) instanceof ActivityFeedFragment);
        tapTab(app, "About");
        runUntilShown(app, AboutFragment.class);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().get(1).startsWith("Event "));

        tapTab(app, "More");
        runUntilShown(app, MoreMenuFragment.class);
        ListView list = (ListView) app.current().findViewById(R.id.more_menu_list);
        // The menu holds exactly the grid entries that did not fit the bar: 28 entries minus the
        // two tabs gives 26.
        assertEquals(moreMenu.length, list.getAdapter().getCount());
        for (int i = 0; i < moreMenu.length; i++) {
            assertEquals(moreMenu[i][0], ((TabConfig) list.getAdapter().getItem(i)).getTitle());
        }
        // Each entry opens its screen without the bottom bar; Back returns to the more menu.
        for (final String[] entry : moreMenu) {
            MainScreen.tapMoreEntry(app, entry[0]);
            // A new activity must be current and must show the expected screen; screenName falls
            // back to the activity's class, which is how the Settings row's
            // DDPreferencesFragmentActivity can match.
            app.runUntil(() -> app.current() != main && entry[2].equals(screenName(app.current())), TIMEOUT);
            View bar = app.current().findViewById(R.id.bottom_bar);
            // The message names the entry, so a failure shows which screen kept the bottom bar
            // visible.
            assertTrue(entry[0], bar == null || !bar.isShown());
            // Main must be current again before the next entry is tapped, because tapMoreEntry
            // reads its list from the current activity.
            app.current().finish();
            app.runUntil(() -> app.current() == main, TIMEOUT);
        }
    }

    @Test
    public void aTabKeepsItsScreenWhenTappedAgainAndBackGoesToTheFirstTabBeforeLeaving() {
        SignedInApp event = SignedInApp.create();
        // This first post adds Friends with an icon; MainScreen.grid then adds Schedule and Talks,
        // so Friends and Schedule become tabs and Talks goes to the more menu.
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid",
                "{\"Title\": \"Friends\", \"Icon\": \"agenda.png\", \"Url\": {\"Android\": \"dd://friends\"}}");
        MainScreen.grid(event, "Schedule", "dd://topic/4", "Talks", "dd://topic/4");
        final AppDriver app = event.signIn();
        MainTabActivity main = (MainTabActivity) app.current();
        assertEquals(Arrays.asList("Activity", "Notifications", "Friends", "Schedule", "More"), MainScreen.tabTitles(main));

        // The icon comes from the event's downloaded assets; a grid without one shows none.
        final ImageView friendsIcon = (ImageView) MainScreen.tab(main, "Friends").findViewById(R.id.tab_icon);
        // The image loader hands its results over in batches, which come due as time passes.
        app.runUntil(() -> {
            app.passTime(250);
            return friendsIcon.getDrawable() != null;
        }, TIMEOUT);
        assertEquals(null, ((ImageView) MainScreen.tab(main, "Schedule").findViewById(R.id.tab_icon)).getDrawable());

        // A screen of pages: the tab strip shows each page's title and picks the page.
        tapTab(app, "Friends");
        ConnectionsTabFragment friends = runUntilShown(app, ConnectionsTabFragment.class);
        assertTrue(app.visibleTexts().containsAll(Arrays.asList("Following", "Followers")));
        // viewWithText finds the Followers label in the page strip; clicking it selects the second
        // page, position 1.
        viewWithText(friends.getView(), "Followers").performClick();
        app.idle();
        assertEquals(1, friends.getSelectedFragmentPosition());
        // Tapping the tab shown again keeps its screen.
        tapTab(app, "Friends");
        assertSame(friends, shown(main));

        // A topic titled "Schedule" (in any case) opens the agenda view, any other title the list.
        tapTab(app, "Schedule");
        runUntilShown(app, AgendaViewFragment.class);
        tapTab(app, "More");
        MainScreen.runUntilShown(app, MoreMenuFragment.class);
        MainScreen.tapMoreEntry(app, "Talks");
        runUntilShown(app, ListRouterFragment.class);
        // Talks opens in its own activity; finishing it returns to main, still showing the more
        // menu.
        app.current().finish();
        app.runUntil(() -> app.current() == main, TIMEOUT);

        // Back goes to the first tab, and from there leaves the app.
        main.onBackPressed();
        // The first Back does not leave the app: it switches to the Activity tab, and main keeps
        // running.
        Fragment first = runUntilShown(app, ActivityFeedFragment.class);
        assertFalse(main.isFinishing());
        // A second Back from the first tab finishes main without swapping the fragment it shows.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertSame(first, shown(main));
    }

    /**
     * An exhibitor as a tab hides the main bar for its own; the next tab gets the main bar back.
     */
    @Test
    public void theTabAfterAnExhibitorTabShowsTheMainBarAgain() {
        SignedInApp event = SignedInApp.create();
        // The item sits in the Exhibitors list and carries an ExhibitorId, which is what should
        // make the item router show exhibitor details.
        event.addData("Lists", "{\"Id\": \"expo\", \"Name\": \"Exhibitors\"}");
        event.addData("Items", "{\"Id\": \"41\", \"ListId\": \"expo\", \"Name\": \"Kelp Booth\", \"ExhibitorId\": \"kelp\"}");
        MainScreen.grid(event, "Kelp Booth", "dd://item/41", "About", "dd://about");
        final AppDriver app = event.signIn();
        MainTabActivity main = (MainTabActivity) app.current();
        // These views are fetched once, so the same bar and toolbar are checked after each tab
        // switch.
        View bar = main.findViewById(R.id.app_bar);
        Toolbar toolbar = (Toolbar) bar.findViewById(R.id.toolbar);
        tapTab(app, "Kelp Booth");
        final ItemRouterFragment router = runUntilShown(app, ItemRouterFragment.class);
        // The router's inner screen appears after the router itself, so the test waits for the
        // exhibitor details before checking the bar.
        app.runUntil(() -> router.getFragment() instanceof ExhibitorDetailsFragment, TIMEOUT);
        // Settling lets the bar's visibility change finish before it is read.
        app.runUntilSettled(5000);
        assertFalse(bar.isShown());

        tapTab(app, "About");
        runUntilShown(app, AboutFragment.class);
        // Settles again so the bar is read only after the About screen has taken over.
        app.runUntilSettled(5000);
        assertTrue(bar.isShown());
        assertEquals("About", toolbar.getTitle().toString());
    }

    /**
     * For example, main showing AboutFragment gives "AboutFragment", while an activity with no
     * fragment in its root container gives its own class name.
     */
    private static String screenName(Activity activity) {
        Fragment screen = shown(activity);
        return (screen != null ? screen.getClass() : activity.getClass()).getSimpleName();
    }

    /**
     * Depth-first search in child order for the first TextView whose text has the same characters
     * as the given string; it returns null when no view matches. contentEquals lets styled text
     * compare equal.
     */
    private static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
