/*
 * Robolectric tests of single sign-on in a build where the sso_login flag is forced true, run
 * against a local backend that is started once per class. Since the WebView loads nothing, a
 * redirect-free HTTP client acts as the browser: it fetches the authorize page that the activity
 * loaded, posts the email and password form, and takes the callback URL from the redirect's
 * Location header. That URL is handed to the WebView's client just as a browser would report the
 * navigation, after which the app finishes signing in. The second test covers backing out of the
 * page and a callback carrying a code the service never gave, each of which returns a "Sign-in
 * failed." toast and leaves no user stored.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import backend.Backend;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.splashscreen.SplashScreenActivity;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Single sign-on through the identity service's sign-in page, in a build made for it
 * (R.bool.sso_login). The page is the backend replacement's; what a browser engine does with it
 * (sending the form, following the redirect to the app's callback) is done here, as Robolectric's
 * WebView loads nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SSOLoginTest.SsoBuild.class)
public class SSOLoginTest {

    /**
     * Redirects are not followed, so the authorize response keeps its Location header pointing to
     * the app callback, which the test needs instead of fetching it.
     */
    private static final OkHttpClient BROWSER = new OkHttpClient.Builder().followRedirects(false).build();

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
    public void signingInOnTheWebPageReachesTheMainScreen() throws Exception {
        SignedInApp event = SignedInApp.create();
        event.app.launch(SplashScreenActivity.class);
        WebView page = event.waitFor(WebOAuthActivity.class).findViewById(R.id.webOAuthView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The activity loads the identity service's authorize URL with the app's client id.
        assertTrue(url, url.startsWith(SignedInApp.BACKEND + "/identity/oauth/authorize?client_id=welretor-android"));

        String callback = signInOnPage(url, event.email, SignedInApp.PASSWORD);
        // Reports the redirect to the page's WebViewClient, as a browser engine would when
        // following it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);

        assertEquals(MainTabActivity.class, event.finishSignIn().current().getClass());
        assertEquals(event.userId, StateManager.getGlobalUser(event.app.current()).getId());
    }

    @Test
    public void leavingThePageOrABadCodeEndsTheSignIn() throws Exception {
        SignedInApp event = SignedInApp.create();
        event.app.launch(SplashScreenActivity.class);
        WebOAuthActivity web = event.waitFor(WebOAuthActivity.class);
        web.onBackPressed();
        // Backing out of the page returns to the splash screen.
        event.app.runUntil(() -> event.app.current() instanceof SplashScreenActivity, SignedInApp.TIMEOUT);
        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());

        // A code the identity service did not give is refused.
        event.app.launch(SplashScreenActivity.class);
        WebView page = event.waitFor(WebOAuthActivity.class).findViewById(R.id.webOAuthView);
        // Cleared so that the wait below sees only the toast for the made-up code.
        ShadowToast.reset();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, WebOAuthActivity.IS_ANDROID_AUTH_CALLBACK + "?code=made-up");
        event.app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, SignedInApp.TIMEOUT);
        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, StateManager.getGlobalUser(web));
    }

    /** What a browser does on the sign-in page: sends its form and answers where it redirects to. */
    private static String signInOnPage(String url, String email, String password) throws Exception {
        try (Response page = BROWSER.newCall(new Request.Builder().url(url).build()).execute()) {
            // The page's form posts to the same authorize path that the POST below is sent to.
            assertTrue(page.body().string().contains("<form method=\"post\" action=\"/identity/oauth/authorize\">"));
        }
        FormBody form = new FormBody.Builder()
                .add("redirect_uri", Uri.parse(url).getQueryParameter("redirect_uri"))
                .add("email", email)
                .add("password", password)
                .build();
        Request send = new Request.Builder().url(SignedInApp.BACKEND + "/identity/oauth/authorize").post(form).build();
        try (Response answer = BROWSER.newCall(send).execute()) {
            // The sign-in must answer with a 3xx redirect; its Location header is the callback URL
            // with the code.
            assertTrue(answer.isRedirect());
            return answer.header("Location");
        }
    }

    /** A build of the app that signs in on the web: R.bool.sso_login is true. */
    @Implements(Resources.class)
    public static class SsoBuild extends ShadowResources {
        /**
         * The Resources instance that this shadow stands in for.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Answers true for sso_login without reaching the real method; every other id goes to
            // the real Resources.getBoolean.
            return id == R.bool.sso_login || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }
}
