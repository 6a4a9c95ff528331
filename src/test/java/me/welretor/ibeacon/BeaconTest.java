/*
 * Drives a signed-in app through beacon scenarios against a local test backend. Each test seeds
 * the event's BeaconMessages data and signs in, then uses BeaconRadio to switch on the simulated
 * radio, run the beacon job and report the beacon as found. It then reads what the app posted from
 * Robolectric's notification manager. The backend starts once for the class and stops after it.
 * Earlier apps and the BeaconManager singleton are forgotten before the first test and after each
 * one.
 */
package me.welretor.ibeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

    /**
     * The proximity UUID both tests use; every message below pairs it with major 1 and minor 2,
     * the same values the tests pass to nearBeacon.
     */
    private static final String HALL_A = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @BeforeClass
    public static void startBackend() throws Exception {
        // One server on port 8089 serves both tests, so each test builds its own AgendaEvent data
        // instead of relying on what an earlier test left.
        Backend.start(8089);
        forgetEarlierApps();
    }

    @After
    public void forgetApp() {
        forgetEarlierApps();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static void forgetEarlierApps() {
        AgendaEvent.forgetEarlierApps();
        // nearBeacon calls every monitoring and ranging notifier the manager holds, so dropping
        // the manager keeps one test's notifiers from being called in the next.
        AppDriver.forgetSingletons(BeaconManager.class);
    }

    @Test
    public void nearABeaconItsMessageShowsOnceAndOpensItsLink() {
        AgendaEvent agenda = new AgendaEvent();
        // The returned session id goes into the message's ActionButtonLink, so the notification's
        // tap leads to this session.
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T11:00:00Z", null);
        // SecondsToTrigger 0 lets the first sighting show the message.
        agenda.event.addData("BeaconMessages", "{\"Id\": 7, \"BeaconId\": \"" + HALL_A + "\", \"MajorId\": 1, \"MinorId\": 2,"
                + " \"SecondsToTrigger\": 0, \"Title\": \"Welcome to Hall A\", \"Body\": \"The keynote starts here at nine\","
                + " \"ActionButtonLink\": \"dd://item/" + keynote + "\"}");
        AppDriver app = agenda.event.signIn();
        // The sync must settle and the radio be on before the job runs; true from runBeaconJob
        // means onStartJob asked to keep running.
        app.runUntilSettled(5000);
        BeaconRadio.switchOn();
        assertTrue(BeaconRadio.runBeaconJob());
        app.runUntilSettled(5000);

        // idle() runs the main looper, so any notification the notifiers cause is posted before
        // the list is read.
        BeaconRadio.nearBeacon(HALL_A, 1, 2);
        app.idle();
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Welcome to Hall A", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The keynote starts here at nine", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        // After clearing the list, a second sighting of the same beacon must post nothing, which
        // shows message 7 is shown only once.
        notificationManager().cancelAll();
        BeaconRadio.nearBeacon(HALL_A, 1, 2);
        app.idle();
        assertTrue(notifications().isEmpty());

        try {
            // The notification's contentIntent still works after cancelAll, since only the shown
            // notifications were removed.
            shown.get(0).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        // Waits for the details screen to start, then lets it load so the session name is on
        // screen.
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(SignedInApp.TIMEOUT);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Opening keynote"));
    }

    /**
     * Bluetooth turned off stops the beacon job and turned on schedules it; with beacon
     * notifications turned off the job does not run. A message shows once the beacon has stayed
     * in range for its seconds, and never outside its time window.
     */
    @Test
    public void theBeaconJobFollowsBluetoothAndAMessageWaitsItsTimeInRange() {
        AgendaEvent agenda = new AgendaEvent();
        // Message 8 needs 3 seconds in range; message 9 triggers at once but its window closed in
        // 2020, so it must never show.
        agenda.event.addData("BeaconMessages", "[{\"Id\": 8, \"BeaconId\": \"" + HALL_A + "\", \"MajorId\": 1, \"MinorId\": 2,"
                + " \"SecondsToTrigger\": 3, \"Title\": \"Stay a while\", \"Body\": \"Coffee is served in Hall A\"},"
                + " {\"Id\": 9, \"BeaconId\": \"" + HALL_A + "\", \"MajorId\": 1, \"MinorId\": 2, \"SecondsToTrigger\": 0,"
                + " \"Title\": \"Last year's offer\", \"Body\": \"Gone\", \"StartTime\": \"2020-01-01T00:00:00Z\","
                + " \"EndTime\": \"2020-01-02T00:00:00Z\"}]");
        AppDriver app = agenda.event.signIn();
        app.runUntilSettled(5000);

        // A STATE_OFF broadcast, as the system sends, must leave no pending job; switchOn sends
        // STATE_ON, which must schedule it again.
        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        off.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        RuntimeEnvironment.getApplication().sendBroadcast(off);
        app.idle();
        assertNull(BeaconRadio.pendingJob());
        BeaconRadio.switchOn();
        app.idle();
        assertNotNull(BeaconRadio.pendingJob());

        StateManager.setBeaconNotification(app.current(), false);
        assertFalse(BeaconRadio.runBeaconJob());
        StateManager.setBeaconNotification(app.current(), true);
        assertTrue(BeaconRadio.runBeaconJob());
        app.runUntilSettled(5000);

        // The scans' times are the device's clock, which runs as the real one does.
        List<String> titles = new ArrayList<>();
        // Sightings fall at about 0 s, 1.0 s and, after the final sleep, 3.2 s (1000 + 2200 ms),
        // so only the last is past message 8's 3 seconds.
        for (long wait : new long[]{1000, 2200}) {
            BeaconRadio.nearBeacon(HALL_A, 1, 2);
            app.idle();
            titles.add(notifications().isEmpty() ? null : notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
            sleep(wait);
        }
        BeaconRadio.nearBeacon(HALL_A, 1, 2);
        app.idle();
        // Both early sightings posted nothing, so null is recorded twice; the single notification
        // afterwards also shows message 9 stayed out.
        assertEquals("[null, null]", titles.toString());
        assertEquals(1, notifications().size());
        assertEquals("Stay a while", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The shadow lists only the notifications currently posted, which is why cancelAll empties it.
     */
    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }
}
