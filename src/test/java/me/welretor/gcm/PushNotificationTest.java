/*
 * Drives the signed-in app end to end against a local Backend that the class starts once and stops
 * at the end, with AgendaEvent forgetting apps from earlier tests before the first test and after
 * each. A push is delivered as a broadcast of the receive action carrying the payload under
 * GcmUtils.EXTRA_MESSAGE. The resulting notifications are read through Robolectric's shadow
 * NotificationManager, and a tap is simulated by sending the notification's content intent. The
 * first test also checks the device registration the backend received.
 */
package me.welretor.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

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
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        // Also cleared here, before the first test, so no app left by an earlier class carries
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
    public void theDeviceRegistersForPushAndAPushedMessageOpensItsRoute() {
        AgendaEvent agenda = new AgendaEvent();
        // The returned id makes up the route of the push below.
        String keynote = agenda.addSession("Opening keynote", "2030-05-01T09:00:00Z", "2030-05-01T11:00:00Z", null);
        AppDriver app = agenda.event.signIn();
        app.runUntilSettled(5000);

        // Runs the app until the backend holds at least one device, with SignedInApp.TIMEOUT as
        // the limit.
        app.runUntil(() -> agenda.held("Devices").size() > 0, SignedInApp.TIMEOUT);
        String registrationId = StateManager.getPushRegistrationId(app.current());
        JsonArray devices = agenda.held("Devices");
        // Exactly one device, with the array shown if not.
        assertEquals(devices.toString(), 1, devices.size());
        JsonObject device = devices.get(0).getAsJsonObject();
        // The registration id the app stored is the one it sent, tied to the signed-in user.
        assertEquals(registrationId, device.get("RegistrationId").getAsString());
        assertEquals(agenda.event.userId, device.get("UserId").getAsString());

        push("{\"pushNotificationType\": 0, \"title\": \"Room change\", \"aps\": \"The keynote moved to Hall B\","
                + " \"route\": \"dd://item/" + keynote + "\"}");
        // Lets the broadcast be handled before the notification is read.
        app.idle();
        Notification shown = onlyNotification();
        assertEquals("Room change", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The keynote moved to Hall B", shown.extras.getString(Notification.EXTRA_TEXT));

        openNotification(app, shown);
        app.runUntil(ItemDetailsFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(SignedInApp.TIMEOUT);
        // The route's item id leads to the keynote's details screen.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Opening keynote"));
    }

    /**
     * A push without a route nor a post opens the app's start flow; one with no payload shows nothing;
     * a refresh push (type 7) only refreshes the event's data, silently.
     */
    @Test
    public void aPushWithoutRouteOpensTheAppAndARefreshPushShowsNothing() {
        AgendaEvent agenda = new AgendaEvent();
        AppDriver app = agenda.event.signIn();
        app.runUntilSettled(5000);

        Context context = RuntimeEnvironment.getApplication();
        // A broadcast with no payload: together with the refresh push below, it must leave no
        // notification.
        context.sendBroadcast(new Intent(GoogleCloudMessaging.RECEIVE_ACTION));
        push("{\"pushNotificationType\": 7, \"applicationId\": \"" + agenda.event.eventId + "\"}");
        app.idle();
        assertTrue(notifications().isEmpty());

        push("{\"pushNotificationType\": 1, \"aps\": \"Doors open at nine\"}");
        app.idle();
        Notification shown = onlyNotification();
        // With no title in the payload, the notification falls back to the app's own title.
        assertEquals("WelreTor", shown.extras.getString(Notification.EXTRA_TITLE));
        // Without a route the tap starts OnboardingFlowActivity, read from the saved intent of the
        // shadowed PendingIntent.
        assertEquals(OnboardingFlowActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The push service delivers a message to the app as a broadcast with its payload. */
    private static void push(String payload) {
        Intent message = new Intent(GoogleCloudMessaging.RECEIVE_ACTION);
        message.putExtra(GcmUtils.EXTRA_MESSAGE, payload);
        RuntimeEnvironment.getApplication().sendBroadcast(message);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Fails unless exactly one notification is showing.
     */
    private static Notification onlyNotification() {
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    /** A tap on the notification: its intent starts the screen, which the app then shows. */
    private static void openNotification(AppDriver app, Notification notification) {
        try {
            // CanceledException becomes unchecked so the helper needs no throws clause; idle then
            // lets the started screen run.
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        app.idle();
    }
}
