/*
 * Tests a reminder alarm for an event with session notifications on and one session starting at
 * 2030-05-01T09:00:00Z. The first test bookmarks from the agenda row, clears the alarm, and sends
 * BOOT_COMPLETED to check that the alarm is set again; it then removes the bookmark. The second
 * test sets and removes the reminder with the button on the session's own screen. Both tests check
 * the alarm through the AlarmManager shadow and the Favorites records the backend holds.
 */
package me.welretor.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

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
import me.welretor.SignedInApp;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.agenda.AgendaEvent;

/**
 * A bookmarked session's reminder beyond its setting and firing (BookmarkerTest): set again by
 * AgendaAlarmSetter when the device restarts, and cancelled with the bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaAlarmTest {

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
    public void aReminderIsSetAgainAfterARestartAndCancelledWithItsBookmark() {
        AgendaEvent agenda = new AgendaEvent("SESSION_NOTIFICATIONS_ENABLED", "true");
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(manager);

        AgendaEvent.inRow(app.current(), "Opening keynote", R.id.agenda_list_bookmark_button).performClick();
        app.runUntil(() -> alarms.peekNextScheduledAlarm() != null, SignedInApp.TIMEOUT);
        // The device restarts: its alarms are gone until the app sets them again.
        manager.cancel(alarms.peekNextScheduledAlarm().operation);
        assertNull(alarms.peekNextScheduledAlarm());
        // The broadcast reaches whatever the app registers for BOOT_COMPLETED; the wait below
        // gives it time to set the alarm again.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.runUntil(() -> alarms.peekNextScheduledAlarm() != null, SignedInApp.TIMEOUT);
        // The restored alarm keeps the original trigger: 1903856400000 ms, the 09:00 UTC start,
        // minus 600000 ms gives 1903855800000.
        assertEquals(1903856400000L - 600000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // A second tap on the same button removes the bookmark, so both the alarm and the server's
        // favourite must disappear.
        AgendaEvent.inRow(app.current(), "Opening keynote", R.id.agenda_list_bookmark_button).performClick();
        app.runUntil(() -> alarms.peekNextScheduledAlarm() == null, SignedInApp.TIMEOUT);
        app.runUntil(() -> agenda.held("Favorites").size() == 0, SignedInApp.TIMEOUT);
    }

    @Test
    public void theSessionScreensAgendaButtonSetsAndRemovesTheReminder() {
        AgendaEvent agenda = new AgendaEvent("SESSION_NOTIFICATIONS_ENABLED", "true");
        agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z", null);
        AppDriver app = agenda.openTab("Agenda");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Tapping the session's title opens its details activity.
        AgendaEvent.clickText(app.current(), "Opening keynote");
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        // Settling lets the details screen finish loading, so the Add to my agenda button is there
        // to click.
        app.runUntilSettled(10000);

        AgendaEvent.clickText(app.current(), "Add to my agenda");
        app.runUntil(() -> alarms.peekNextScheduledAlarm() != null, SignedInApp.TIMEOUT);
        // Same trigger as when bookmarking from the agenda row: ten minutes before the start.
        assertEquals(1903856400000L - 600000L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        app.runUntil(() -> agenda.held("Favorites").size() == 1, SignedInApp.TIMEOUT);

        // The button's label switches to Remove from my agenda only after the bookmark is stored,
        // so the test waits for the label before clicking it.
        app.runUntil(() -> app.visibleTexts().contains("Remove from my agenda"), SignedInApp.TIMEOUT);
        AgendaEvent.clickText(app.current(), "Remove from my agenda");
        // Removing the reminder must clear the alarm and also delete the favourite on the server.
        app.runUntil(() -> alarms.peekNextScheduledAlarm() == null, SignedInApp.TIMEOUT);
        app.runUntil(() -> agenda.held("Favorites").size() == 0, SignedInApp.TIMEOUT);
    }
}
