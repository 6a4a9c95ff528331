/*
 * Robolectric tests of signing in with an emailed link, run against a local backend that is
 * started once per class while the app state is forgotten after each test. Each test enters the
 * email, asks for a link, and reads that link from the newest mail in the organiser outbox. It
 * then opens the link the way a mail app would, by resolving a browsable VIEW intent through the
 * package manager and launching whichever activity takes it, which must be the splash screen. The
 * second test asks for two links and checks that only the newer one still signs in.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.splashscreen.SplashScreenActivity;

/** Signing in with the link the identity service mails, from the screen that offers it. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticLoginTest {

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
    public void theMailedLinkSignsIn() {
        SignedInApp event = SignedInApp.create();
        event.enterEmail();
        String link = requestLink(event);
        assertTrue(event.app.visibleTexts().contains("We sent a sign-in link to " + event.email + "."));

        openLink(event, link);

        assertEquals(MainTabActivity.class, event.finishSignIn().current().getClass());
        // The globally stored user must be the account the link was mailed for.
        assertEquals(event.userId, StateManager.getGlobalUser(event.app.current()).getId());
    }

    @Test
    public void onlyTheNewestLinkSignsIn() {
        SignedInApp event = SignedInApp.create();
        event.enterEmail();
        String older = requestLink(event);
        // Closing the open-email screen returns to the screen that asks for a link, so a second
        // link can be requested.
        event.app.current().finish();
        event.waitFor(AutomaticLoginActivity.class);
        String newest = requestLink(event);

        // Cleared first so that a toast left from an earlier step cannot satisfy the wait below.
        ShadowToast.reset();
        openLink(event, older);
        // The splash screen's minimum time passes on the app's clock.
        event.app.runUntil(() -> {
            // The app's clock is advanced in 50 ms steps on each poll; without this the splash
            // screen's minimum time would never pass and no toast would show.
            event.app.passTime(50);
            return ShadowToast.getTextOfLatestToast() != null;
        }, SignedInApp.TIMEOUT);
        assertEquals("This sign-in link is not valid.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, StateManager.getGlobalUser(event.app.current()));

        openLink(event, newest);
        assertEquals(MainTabActivity.class, event.finishSignIn().current().getClass());
    }

    /** Asks for a link on the screen after the email; answers the mailed link. */
    private static String requestLink(SignedInApp event) {
        event.app.current().findViewById(R.id.submit_button).performClick();
        event.waitFor(OpenEmailActivity.class);
        JsonElement outbox = SignedInApp.get("/organiser/outbox");
        // The newest mail sits at the end of the outbox.
        JsonObject mail = outbox.getAsJsonArray().get(outbox.getAsJsonArray().size() - 1).getAsJsonObject();
        assertEquals(event.email, mail.get("To").getAsString());
        return mail.get("Link").getAsString();
    }

    /** Opens the link as the mail app does: whichever app's screen takes it. */
    private static void openLink(SignedInApp event, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with flags 0 checks that the manifest sends the link to the splash screen, as
        // a real mail app's intent would be routed.
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashScreenActivity.class.getName(), taker.activityInfo.name);
        // Naming the resolved class makes the intent explicit, so the launch reaches exactly the
        // activity that resolution picked.
        event.app.launch(view.setClassName(taker.activityInfo.packageName, taker.activityInfo.name));
    }
}
