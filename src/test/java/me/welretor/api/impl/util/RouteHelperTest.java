/*
 * Checks RouteHelper in two ways. One drives a signed-in app, where a route's intent, or a link
 * tapped in a web page, must bring up the named activity and, for some routes, a text loaded from
 * the backend. The other parses route strings straight into Route models. Each test gets a fresh
 * backend started with 8089, the port the tests' links point at. Opened screens are matched by
 * simple class name and then finished, so every route starts again from the main screen.
 */
package me.welretor.api.impl.util;

import static me.welretor.activity.MainScreen.TIMEOUT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.api.ApiSession;
import me.welretor.model.Route;
import me.welretor.model.Route.RouteType;
import me.welretor.ui.LegacyWebsiteFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;

/**
 * Routes: an app link ("dd://item/12", a web page, a plugin) opens the screen it names, and a
 * broken one the error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteHelperTest {

    @Before
    public void startBackend() throws Exception {
        // No @BeforeClass forgets singletons here, so it is done before each start as well as
        // after each stop.
        ApiSession.forgetNetworkSingletons();
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void aLinkInAPageOpensItsScreenAndABrokenLinkTheErrorScreen() {
        SignedInApp event = SignedInApp.create();
        // The item's id is assigned by the server, so the routes below are built from it.
        String item = id(event, "Items", "{\"Name\": \"Keynote\"}");
        // The Guide tab opens a URL-encoded page that the backend serves under /webapp, with jssdk
        // enabled.
        MainScreen.grid(event, "Guide", "dd://web?url=http%3A%2F%2F127.0.0.1%3A8089%2Fwebapp%2Fguide&jssdk=true");
        final AppDriver app = event.signIn();
        final Activity main = app.current();
        MainScreen.tapTab(app, "Guide");
        LegacyWebsiteFragment guide = MainScreen.runUntilShown(app, LegacyWebsiteFragment.class);
        WebView page = (WebView) guide.getView().findViewById(R.id.website_webView);

        // The person taps a link to a session in the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dd://item/" + item));
        app.runUntil(ItemDetailsFragmentActivity.class, TIMEOUT);
        app.runUntil(() -> app.visibleTexts().contains("Keynote"), TIMEOUT);
        app.current().finish();
        // Returning to the main screen first lets the next link start from the same state.
        app.runUntil(() -> app.current() == main, TIMEOUT);

        // A survey link without its survey is broken: the error screen shows it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "dd://survey/0");
        app.runUntil(MicroAppErrorFragmentActivity.class, TIMEOUT);
        // Pending work is run so that the error screen's texts are set before they are read.
        app.idle();
        // The error screen shows both its message and the offending route.
        assertTrue(app.visibleTexts().containsAll(Arrays.asList("This screen is not set up correctly.", "dd://survey/0")));
    }

    @Test
    public void eachRouteOpensTheScreenItNames() {
        SignedInApp event = SignedInApp.create();
        String item = id(event, "Items", "{\"Name\": \"Keynote\"}");
        final AppDriver app = event.signIn();
        final Activity main = app.current();
        // Each row holds the route, the simple name of the activity it must open, and an optional
        // text that must then show.
        String[][] opened = {
                {"dd://web?url=http%3A%2F%2F127.0.0.1%3A8089%2Fwebapp%2Fx&jssdk=true", "TabFragmentActivity"},
                {"http://127.0.0.1:8089/webapp/plugin#plugin", "ReactPluginFragmentActivity"},
                {"https://127.0.0.1:8089/Templates/EventBadge.aspx", "AttendeeBadgeFragmentActivity"},
                {"dd://survey/5", "StartSurveyFragmentActivity"},
                {"dd://poll/6", "PollFragmentActivity"},
                {"dd://agenda/7", "AgendaListFragmentActivity"},
                {"dd://item/" + item, "ItemDetailsFragmentActivity", "Keynote"},
                {"dd://profile/" + event.userId, "ProfileDisplayFragmentActivity", "Ada Lovelace"},
                {"dd://checkin/12", "CheckinCommentsFragmentActivity"},
                {"dd://activity/12", "CheckinCommentsFragmentActivity"},
                {"dd://activityfeed", "ActivityFeedFragmentActivity"},
                {"dd://topicinfo/4", "FileLinksListFragmentActivity"},
                {"dd://update", "UpdateFragmentActivity"},
                {"dd://hashtag/fun", "HashtagFeedFragmentActivity", "#fun"},
                {"dd://about", "AboutConfirmationFragmentActivity"},
                {"dd://leaderboard", "LeaderboardActivity"},
                {"dd://friends", "ConnectionsFragmentActivity"},
                {"dd://leads", "LeadListFragmentActivity"},
                {"dd://users", "UsersFragmentActivity", "Ada Lovelace"},
                {"dd://topic/4", "ItemsWithDescriptionFragmentActivity"},
                {"dd://photofeed", "PhotoFeedFragmentActivity"},
                {"dd://favorites", "BookmarksFragmentActivity"},
                {"dd://messages", "ChannelsRoomListActivity"},
                {"dd://channels", "TopicListActivity"},
                {"dd://channels/33", "MessagingActivity"},
                {"dd://error", "MicroAppErrorFragmentActivity"}};
        for (final String[] route : opened) {
            // The route's intent is started from the main screen, as the app would start it.
            main.startActivity(RouteHelper.getIntentFromRoute(route[0], main, null));
            app.runUntil(() -> app.current().getClass().getSimpleName().equals(route[1]), TIMEOUT);
            if (route.length > 2) {
                // The optional text is loaded from the backend, so it is waited for separately
                // from the screen.
                app.runUntil(() -> app.visibleTexts().contains(route[2]), TIMEOUT);
            }
            app.current().finish();
            // Every route is finished and the test waits for the main screen, so each route is
            // checked from the same start.
            app.runUntil(() -> app.current() == main, TIMEOUT);
        }

        // Screens whose hosts other jobs stand in for (maps, camera, beacons) or that leave at once.
        String[][] named = {
                {"http://127.0.0.1:8089/webapp/page", "TabFragmentActivity"},
                {"dd://map/" + item, "MapsActivity"},
                {"dd://qrcodescanner", "QRCodeActivity"},
                {"dd://showup/" + item, "ShowupAndShowItemActionActivity"},
                {"dd://meetings", "MeetingTabActivity"},
                {"dd://meetings/44", "MeetingDetailsFragmentActivity"}};
        for (String[] route : named) {
            Intent intent = RouteHelper.getIntentFromRoute(route[0], main, null);
            // Only the intent's target is checked; these screens are not started. The replaceAll
            // keeps the part after the last dot, so "me.welretor.ui.MapsActivity" becomes
            // "MapsActivity". The route serves as the failure message.
            assertEquals(route[0], route[1], intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
    }

    @Test
    public void routesAreParsedByTheirSchemeHostAndPathAndAnythingElseIsAnError() {
        Route survey = RouteHelper.getRouteModelFromRoute("dd://survey/5/9");
        assertEquals(RouteType.SURVEY, survey.getType());
        assertEquals("5", survey.getSurveyId());
        // The path segments after "survey" give the survey id and then the item id.
        assertEquals("9", survey.getItemId());
        // An item id of "0" is read as no item, so the result is null.
        assertNull(RouteHelper.getRouteModelFromRoute("dd://survey/5/0").getItemId());
        // A survey needs its id and never a v2 one; "tt" links, host-less and unknown ones are errors.
        for (String broken : new String[]{"dd://survey/0", "dd://survey/v2-5", "tt://item/3", "dd:item", "", null, "dd://nowhere/1"}) {
            // Empty and null routes must also come back as ERROR rather than throwing. The route
            // itself is the failure message.
            assertEquals(broken, RouteType.ERROR, RouteHelper.getRouteModelFromRoute(broken).getType());
        }

        // The host matches regardless of case, since "Channels" still yields the room.
        assertEquals("33", RouteHelper.getRouteModelFromRoute("dd://Channels/33").getRoomId());
        // The singular host "meeting" maps to MEETINGS as well.
        Route meeting = RouteHelper.getRouteModelFromRoute("dd://meeting/44");
        assertEquals(RouteType.MEETINGS, meeting.getType());
        assertEquals("44", meeting.getMeetingId());
        // The query string is dropped from the item id.
        assertEquals("12", RouteHelper.getRouteModelFromRoute("dd://item/12?source=push").getItemId());

        // A web link keeps the whole link; a plugin ends in "#plugin".
        Route web = RouteHelper.getRouteModelFromRoute("https://example.com/a?b=c");
        assertEquals(RouteType.WEB, web.getType());
        assertEquals("https://example.com/a?b=c", web.getItemId());
        assertEquals(RouteType.REACT, RouteHelper.getRouteModelFromRoute("https://example.com/p#plugin").getType());

        // A blank room opens the channel list.
        Context context = RuntimeEnvironment.getApplication();
        // A room id that decodes to a blank opens the channel list rather than a room.
        assertTrue(RouteHelper.getIntentFromRoute("dd://channels/%20", context, null).getComponent().getClassName().endsWith("TopicListActivity"));
        // A web link opened from the app replaces the screens above an earlier one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, RouteHelper.getIntentFromRoute("https://example.com", context, null).getFlags());
    }

    private static String id(SignedInApp event, String collection, String json) {
        // addData answers the created records as an array; this returns the first one's
        // server-assigned Id.
        return event.addData(collection, json).getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
    }
}
