/*
 * Robolectric tests of the event picker reached from Settings, against a local backend that is
 * started once per class while the app state is forgotten after each test. Each test signs in to
 * an event whose main screen has a Settings entry, opens Settings and its "Switch event" picker,
 * and waits until the picker's list has rows. One test switches to a second event the attendee was
 * invited to, then checks that the stored event config and the item table now hold only the new
 * event. The other signs out, first declining and then confirming the dialog, and checks that the
 * local user and data are gone and that the identity service rejects the old access token. Item
 * names are read straight from the app's content provider.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.activity.MainScreen;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.agenda.AgendaEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Leaving an event from the event picker of the settings: for another event, or signing out. */
@RunWith(RobolectricTestRunner.class)
public class EventPickerTest {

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
    public void switchingToAnotherEventReplacesTheOldEventsData() {
        SignedInApp first = SignedInApp.create();
        first.addData("Items", "{\"Name\": \"Old keynote\"}");
        // A second event with its own item, used only in the test that switches events.
        SignedInApp second = SignedInApp.create();
        second.addData("Items", "{\"Name\": \"New keynote\"}");
        signInWithSettings(first);
        // Meanwhile the attendee is invited to a second event too.
        SignedInApp.post("/organiser/events/" + second.eventId + "/attendees", "{\"EmailAddress\": \"" + first.email + "\"}");
        SignInEventPickerActivity picker = openPicker(first);
        Context context = picker.getApplicationContext();
        // Before switching, the first event's item is in the local database.
        assertTrue(itemNames(context).contains("Old keynote"));

        tapOtherEvent(picker);
        first.finishSignIn();

        assertEquals(second.eventId, EventConfigManager.getInstance(context).getEventConfig().getId());
        // Only the new event's item is left, so the switch has replaced the old data rather than
        // adding to it.
        assertEquals("[New keynote]", itemNames(context).toString());
    }

    @Test
    public void signingOutAsksFirstThenClearsTheUsersDataAndTheSession() throws Exception {
        SignedInApp event = SignedInApp.create();
        event.addData("Items", "{\"Name\": \"Keynote\"}");
        signInWithSettings(event);
        SignInEventPickerActivity picker = openPicker(event);
        Context context = picker.getApplicationContext();
        // Read before signing out, so the token can be tried against the identity service
        // afterwards.
        String accessToken = new SharedPrefIdentityCrendentialStore(context).get().getAccessToken();

        // "No" keeps everything as it was.
        shadowOf(picker).clickMenuItem(R.id.menu_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs pending work so that the dialog's dismissal has taken effect before the screen is
        // checked.
        event.app.idle();
        assertEquals(picker, event.app.current());
        assertTrue(StateManager.isLoggedIn(context));

        shadowOf(picker).clickMenuItem(R.id.menu_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SigninEnterEmailActivity emailScreen = event.waitFor(SigninEnterEmailActivity.class);
        // The email screen opens with an empty field, so the signed-out user's address is not
        // filled in.
        assertEquals("", ((EditText) emailScreen.findViewById(R.id.signin_email_edit_text)).getText().toString());
        assertFalse(StateManager.isLoggedIn(context));
        assertNull(StateManager.getGlobalUser(context));
        assertTrue(itemNames(context).isEmpty());
        // The identity service no longer takes the session's token.
        Request me = new Request.Builder().url(SignedInApp.BACKEND + "/identity/api/me")
                .header("Authorization", "Bearer " + accessToken).build();
        // The identity service answers 401 to the old token, so signing out ended the session on
        // the server and not only on the device.
        try (Response answer = new OkHttpClient().newCall(me).execute()) {
            assertEquals(401, answer.code());
        }
    }

    /** Signs in to an event whose main screen offers Settings. */
    private static void signInWithSettings(SignedInApp event) {
        MainScreen.grid(event, "Settings", "dd://settings");
        event.signIn().runUntilSettled(5000);
    }

    /** From the main screen: opens Settings and its "Switch event". */
    private static SignInEventPickerActivity openPicker(SignedInApp event) {
        AppDriver app = event.app;
        AgendaEvent.clickText(app.current(), "Settings");
        app.runUntil(DDPreferencesFragmentActivity.class, SignedInApp.TIMEOUT);
        app.runUntilSettled(5000);
        PeopleEvent.tap(app.current(), "Switch event");
        SignInEventPickerActivity picker = event.waitFor(SignInEventPickerActivity.class);
        // The event list loads asynchronously; waiting for a first row keeps tapOtherEvent from
        // finding an empty list.
        app.runUntil(() -> ((ListView) picker.findViewById(R.id.signin_event_list)).getChildCount() > 0, SignedInApp.TIMEOUT);
        return picker;
    }

    /** Taps the row of the event not chosen (its row has no mark); the row's own listener picks it. */
    private static void tapOtherEvent(Activity picker) {
        ListView list = picker.findViewById(R.id.signin_event_list);
        // Only rows laid out on screen are checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View mark = row.findViewById(R.id.signin_current_event_indicator_view);
            // A row whose current-event mark is present but not visible belongs to an event other
            // than the current one; rows without a mark view are skipped.
            if (mark != null && mark.getVisibility() != View.VISIBLE) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("No other event in the picker");
    }

    private static List<String> itemNames(Context context) {
        List<String> names = new ArrayList<>();
        // Queries every row of the item table through the app's content provider;
        // try-with-resources closes the cursor even when an assertion fails.
        try (Cursor cursor = context.getContentResolver().query(ItemTable.CONTENT_URI, null, null, null, null)) {
            // Throws if the table has no "name" column, rather than reading a wrong one.
            int column = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(column));
            }
        }
        return names;
    }
}
