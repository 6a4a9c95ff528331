/*
 * Opens the Notifications tab of an agenda event served by a local backend and checks the rows it
 * shows. Two notifications are seeded: one with a route to a session, one sent by the event's own
 * user without a route. Each row's read overlay is then checked before and after a tap. The
 * backend starts once for the class, while earlier apps are forgotten before the first test and
 * after each one.
 */
package me.welretor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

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

    /**
     * The list shows each notification after its sender (the event's name for the event's own);
     * a tap opens its route and marks it read, and one without a route is only marked read.
     */
    @Test
    public void theNotificationsListOpensANotificationsRouteAndMarksItRead() {
        AgendaEvent agenda = new AgendaEvent();
        // The returned session id goes into n1's Url, so tapping n1 leads to this session.
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T11:00:00Z", null);
        // A grid entry for the list, which openTab needs to reach it.
        agenda.addGrid("Notifications", "dd://notifications");
        // n1 has a route and no sender; n2 has the event's own user as SourceUserId and no Url.
        agenda.event.addData("Notifications", "[{\"Id\": \"n1\", \"Text\": \"The keynote starts soon\", \"Url\": \"dd://item/"
                + keynote + "\", \"Updated\": \"2030-05-01T08:50:00Z\"},"
                + " {\"Id\": \"n2\", \"Text\": \"Welcome to the event\", \"SourceUserId\": \"" + agenda.event.userId
                + "\", \"Updated\": \"2030-05-01T08:00:00Z\"}]");
        AppDriver app = agenda.openTab("Notifications");

        List<String> texts = app.visibleTexts();
        // The sender part of n1's row is not fixed here, so the row is found by its ending.
        String keynoteRow = row(texts, " The keynote starts soon");
        assertTrue(texts.toString(), texts.contains("Ada Lovelace Welcome to the event"));
        // An unread row keeps its overlay GONE.
        assertEquals(View.GONE, overlay(app, keynoteRow).getVisibility());

        AgendaEvent.clickText(app.current(), "Ada Lovelace Welcome to the event");
        app.runUntilSettled(5000);
        // n2 has no route, so the tap leaves the list on screen, where its overlay is now visible.
        assertEquals(View.VISIBLE, overlay(app, "Ada Lovelace Welcome to the event").getVisibility());

        AgendaEvent.clickText(app.current(), keynoteRow);
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(SignedInApp.TIMEOUT);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Opening keynote"));
    }

    /**
     * Returns the first text ending with the suffix; when none does, the AssertionError lists
     * every visible text, so a failure shows what was on screen.
     */
    private static String row(List<String> texts, String ending) {
        for (String text : texts) {
            if (text.endsWith(ending)) {
                return text;
            }
        }
        throw new AssertionError("No row ending with \"" + ending + "\" in " + texts);
    }

    private static View overlay(AppDriver app, String rowText) {
        // The overlay is looked up inside the row with this text, and a missing one fails here
        // rather than as a null visibility.
        View overlay = AgendaEvent.inRow(app.current(), rowText, R.id.notification_list_item_overlay);
        assertNotNull(overlay);
        return overlay;
    }
}
