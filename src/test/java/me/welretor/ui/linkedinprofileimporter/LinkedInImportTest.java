/*
 * Drives sign-in with a LinkedIn profile import through Robolectric against the backend, which
 * serves LinkedIn's sign-in page. Because the WebView loads nothing here, allowOnPage fetches the
 * page the WebOAuthActivity last asked for with a plain OkHttp client and returns the Allow link's
 * target. The test hands that target to the WebView's client as if the page had navigated there.
 * Setup creates an event with the Facebook and LinkedIn plugins, has Grace join, and grants
 * storage permissions. serverUser then reads the signed-in user's record on the server through
 * Grace's device.
 */
package me.welretor.ui.linkedinprofileimporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.PeopleEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Importing the profile from LinkedIn while signing in. LinkedIn's sign-in page is the backend
 * replacement's stand-in; what a browser engine does with it (following its "Allow" link to the
 * app's callback) is done here, as Robolectric's WebView loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkedInImportTest {

    /**
     * Shared by every test, and used only to fetch the sign-in page, whose link the test then
     * hands to the app itself.
     */
    private static final OkHttpClient BROWSER = new OkHttpClient();

    private PeopleEvent people;
    /** Another attendee, through whose device the server's users are seen. */
    private PeopleEvent.Attendee grace;

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
        // The SOCIAL_NETWORKS setting lists the plugins, LinkedIn's among them, that the event
        // offers.
        people = new PeopleEvent("SOCIAL_NETWORKS", "FacebookPlugin,LinkedInPlugin");
        grace = people.join("Grace", "Hopper");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void importingTheProfileFromLinkedInConnectsTheAccount() throws Exception {
        AppDriver app = people.enterPassword();
        // After enterPassword the app reaches LinkedInProfileActivity, whose button opens the
        // OAuth page.
        people.event.waitFor(LinkedInProfileActivity.class).findViewById(R.id.linkedin_button).performClick();
        WebView page = people.event.waitFor(WebOAuthActivity.class).findViewById(R.id.webOAuthView);
        // Calling shouldOverrideUrlLoading with the Allow target does what a browser does on
        // following the link: the app's client sees its callback URL and completes the import.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allowOnPage(shadowOf(page).getLastLoadedUrl()));

        CreateProfileActivity form = people.event.waitFor(CreateProfileActivity.class);
        app.runUntilSettled(3000);
        // The form shows the connection and is prefilled from the LinkedIn profile the backend
        // returns.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Connected to LinkedIn"));
        assertEquals("Ada", ((TextView) form.findViewById(R.id.first_name_editText)).getText().toString());
        // Done submits the profile; after that the server user carries a LinkedInId and the app's
        // state records the import.
        shadowOf(form).clickMenuItem(R.id.action_done);
        people.event.waitFor(MainTabActivity.class);
        assertTrue(serverUser().has("LinkedInId"));
        assertTrue(StateManager.isImportFromLinkedin(app.current()));
    }

    /**
     * A redirect whose state is not the one the app sent is refused, and the form stays as it
     * was; the import button connects later; switching LinkedIn off disconnects it on the server.
     */
    @Test
    public void aForgedRedirectIsRefusedAndTheSwitchDisconnects() throws Exception {
        AppDriver app = people.enterPassword();
        people.event.waitFor(LinkedInProfileActivity.class).findViewById(R.id.linkedin_button).performClick();
        WebOAuthActivity web = people.event.waitFor(WebOAuthActivity.class);
        WebView page = web.findViewById(R.id.webOAuthView);
        String allow = allowOnPage(shadowOf(page).getLastLoadedUrl());
        // Inserting 1 before the state's value makes it differ from the state the app sent, as a
        // forged callback would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allow.replace("state=", "state=1"));
        people.event.waitFor(CreateProfileActivity.class);
        app.runUntilSettled(3000);
        // The refused redirect still lands on the form, but it shows the import button instead of
        // the connection, and the server holds no LinkedInId.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Import LinkedIn Profile"));
        assertFalse(serverUser().has("LinkedInId"));

        PeopleEvent.tap(app.current(), "Import LinkedIn Profile");
        // The button starts a fresh OAuth round in a new activity, so the page is looked up again
        // rather than reused.
        page = people.event.waitFor(WebOAuthActivity.class).findViewById(R.id.webOAuthView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allowOnPage(shadowOf(page).getLastLoadedUrl()));
        people.event.waitFor(CreateProfileActivity.class);
        app.runUntil(() -> app.visibleTexts().contains("Connected to LinkedIn"), 10000);
        assertTrue(serverUser().has("LinkedInId"));

        ((Switch) app.current().findViewById(R.id.linkedin_switch)).setChecked(false);
        // Switching off asks for confirmation first; idle runs the main looper so the dialog
        // exists before it is fetched.
        app.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect LinkedIn", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server record loses LinkedInId, and the form offers the import again, only after the
        // confirmation is accepted.
        app.runUntil(() -> !serverUser().has("LinkedInId"), 10000);
        app.runUntil(() -> app.visibleTexts().contains("Import LinkedIn Profile"), 10000);
    }

    private JsonObject serverUser() {
        // The signed-in attendee's record, read through Grace's device.
        return people.serverUser(grace, people.event.userId);
    }

    /** What a person does on LinkedIn's page: answers where its "Allow" link leads. */
    private static String allowOnPage(String url) throws Exception {
        // try-with-resources closes the response. The regex takes the href of the anchor whose id
        // is allow, and &amp; is unescaped because the href is HTML-encoded.
        try (Response page = BROWSER.newCall(new Request.Builder().url(url).build()).execute()) {
            Matcher allow = Pattern.compile("<a id=\"allow\" href=\"([^\"]*)\"").matcher(page.body().string());
            // The assertion names the URL, so a page without an Allow link fails saying which page
            // it was.
            assertTrue(url, allow.find());
            return allow.group(1).replace("&amp;", "&");
        }
    }
}
