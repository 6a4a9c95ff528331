/*
 * Drives the app through sign-in against a backend started once for the class on port 8089. One
 * test runs the whole sign-in and checks the main tab screen and the stored user id. The other
 * walks the email and password screens step by step to check their error paths.
 * AgendaEvent.forgetEarlierApps runs once before the first test and again after each test.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.splashscreen.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
    public void signingInReachesTheMainScreen() {
        SignedInApp event = SignedInApp.create();
        AppDriver app = event.signIn();

        assertEquals(MainTabActivity.class, app.current().getClass());
        List<String> texts = app.visibleTexts();
        // The failure message is the full list of visible texts, so a failed check shows what the
        // screen held.
        assertTrue(texts.toString(), texts.contains("Notifications") && texts.contains("More"));
        // The user id that StateManager reads for the current activity must be the one
        // SignedInApp.create() made for the event.
        assertEquals(event.userId, StateManager.getUserId(app.current()));
    }

    @Test
    public void theEmailIsCheckedAndAWrongPasswordIsShownAsAnError() {
        SignedInApp event = SignedInApp.create();
        // The app is launched from the splash screen and not through signIn(), so the test stops
        // at the email screen and can inspect it.
        event.app.launch(SplashScreenActivity.class);
        SigninEnterEmailActivity emailScreen = event.waitFor(SigninEnterEmailActivity.class);
        // An empty field cannot be sent; an address that is not one is refused.
        assertFalse(emailScreen.findViewById(R.id.submit_button).isEnabled());
        ((EditText) emailScreen.findViewById(R.id.signin_email_edit_text)).setText("ada at example");
        // "ada at example" has no '@', so the click must show the validation message and not
        // advance.
        emailScreen.findViewById(R.id.submit_button).performClick();
        assertTrue(event.app.visibleTexts().contains("Enter a valid email address."));
        // The email screen is still current, so the refused address did not lead to the password
        // screen.
        assertEquals(emailScreen, event.app.current());

        // The refused email screen is finished before event.enterEmail() goes through the email
        // step again.
        event.app.current().finish();
        event.enterEmail();
        SigninEnterPasswordActivity passwordScreen = event.enterPassword("wrong password");
        // The error view is not visible at once, so the test runs the driver until it is shown, up
        // to SignedInApp.TIMEOUT.
        event.app.runUntil(() -> passwordScreen.findViewById(R.id.error_message).isShown(), SignedInApp.TIMEOUT);
        assertEquals(passwordScreen, event.app.current());
        assertTrue(event.app.visibleTexts().contains("Enter a valid password."));
        // A refused password leaves no global user stored.
        assertEquals(null, StateManager.getGlobalUser(passwordScreen));
    }
}
