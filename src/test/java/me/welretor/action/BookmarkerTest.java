/*
 * Tests bookmarking a session from its agenda row. Each test builds a fresh event with AgendaEvent
 * and opens its Agenda tab. The backend runs once for the class, and earlier apps are forgotten
 * before the first test and after each one, so no test sees another's app. One test checks the
 * Favorites record on the server and the Bookmarks list; the other checks the reminder alarm and
 * the notification it posts.
 */
package me.welretor.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.ui.agenda.AgendaEvent;

@RunWith(RobolectricTestRunner.class)
public class BookmarkerTest {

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
    public void aSessionBookmarkedInTheAgendaIsKeptOnTheServerAndListedInBookmarks() {
        AgendaEvent agenda = new AgendaEvent();
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        agenda.addGrid("Bookmarks", "dd://favorites");
        AppDriver app = agenda.openTab("Agenda");

        AgendaEvent.inRow(app.current(), "Opening keynote", R.id.agenda_list_bookmark_button).performClick();
        // The bookmark reaches the server only after the click returns, so the app is worked until
        // the backend holds exactly one favourite before it is read.
        app.runUntil(() -> agenda.held("Favorites").size() == 1, 20000);
        // The favourite refers to the session by the id that addSession returned.
        assertEquals(keynote, agenda.held("Favorites").get(0).getAsJsonObject().get("ItemId").getAsString());

        AgendaEvent.clickText(app.current(), "Bookmarks");
        app.runUntilSettled(10000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Opening keynote"));
    }

    @Test
    public void aBookmarkedSessionsReminderIsSetAndShowsANotificationWhenItFires() {
        // This event turns session notifications on so that bookmarking sets a reminder; the first
        // test leaves them off and checks no alarm.
        AgendaEvent agenda = new AgendaEvent("SESSION_NOTIFICATIONS_ENABLED", "true");
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");

        AgendaEvent.inRow(app.current(), "Opening keynote", R.id.agenda_list_bookmark_button).performClick();
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        app.runUntil(() -> alarms.peekNextScheduledAlarm() != null, 20000);
        // 1903856400000 ms is the session's 2030-05-01T09:00:00Z start; minus 600000 ms, ten
        // minutes, gives the expected trigger of 1903855800000.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Ten minutes before the start.
        assertEquals(1903856400000L - 600000L, alarm.getTriggerAtMs());

        try {
            // Sending the alarm's PendingIntent by hand fires it without waiting for its trigger
            // time; a cancelled intent fails the test with the cause attached.
            alarm.operation.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until exactly one notification is posted, then checks that its title is the
        // session's name and that it offers at least one action.
        app.runUntil(() -> shadowOf(notifications).size() == 1, 10000);
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Opening keynote", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(reminder.actions.length == 0);
    }
}
