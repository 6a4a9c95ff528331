package me.welretor.ui;

import static me.welretor.activity.MainScreen.TIMEOUT;
import static me.welretor.activity.MainScreen.runUntilShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainScreen;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.ApiSession;
import me.welretor.network.CustomHeadersWebResponse;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.moremenu.MoreMenuFragment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Web micro apps and web pages: the event's own pages with the signed-in user's token and the
 * script bridge, links in pages and in a session's description, and web links handed to the
 * browser. The WebView is Robolectric's, which loads nothing: the tests read what it was asked
 * to load and call its client as the engine would on a tap or an image.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void startBackend() throws Exception {
        // Each test builds its network clients afresh against the backend it just started.
        ApiSession.forgetNetworkSingletons();
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        // Clears what AgendaEvent left, so the next test starts as the first did.
        AgendaEvent.forgetEarlierApps();
    }

    @Test
    public void aWebMicroAppLoadsTheEventsPageWithTheUsersTokenAndSignsItsScriptsCalls() throws Exception {
        SignedInApp event = SignedInApp.create();
        // The page address is URL-encoded, so its own "?" and "/" stay inside the url parameter.
        MainScreen.grid(event, "Guide", "dd://web?jssdk=true&url=" + URLEncoder.encode("https://guide.eventapp.example/home", "UTF-8"));
        AppDriver app = event.signIn();
        MainScreen.tapTab(app, "Guide");
        final WebView page = page(app);

        // The event's own pages get the event's id and the user's token.
        assertEquals("https://guide.eventapp.example/home?applicationid=" + event.eventId, shadowOf(page).getLastLoadedUrl());
        String authorization = shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization");
        // The token is checked by using it: the backend's /me must answer with the signed-in
        // user's email.
        assertEquals(event.email, call(SignedInApp.BACKEND + "/identity/api/me", authorization).get("EmailAddress").getAsString());

        // Once loaded, the page's script asks for the user, and for a signed call to the API.
        String url = shadowOf(page).getLastLoadedUrl();
        // Started and finished are called in the order the engine calls them.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        ((LegacyWebsiteFragment.CurrentUserJSI) shadowOf(page).getJavascriptInterface("AndroidCurrentUser")).getCurrentUser();
        app.idle();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("javascript:DD.Events.getCurrentUserCallback({")
                && shadowOf(page).getLastLoadedUrl().contains("\"lastName\":\"Lovelace\""));
        ((LegacyWebsiteFragment.SignApiJSI) shadowOf(page).getJavascriptInterface("AndroidSignApi")).sign("/applications/" + event.eventId, "");
        app.idle();
        // The callback's two quoted arguments are the signed URL and its Authorization value.
        Matcher callback = Pattern.compile("javascript:DD\\.Events\\.getSignedAPICallback\\('(.*)','(.*)'\\)").matcher(shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl(), callback.matches());
        // The signature holds only if the backend accepts that exact URL with that exact header.
        JsonObject answer = call(callback.group(1), callback.group(2));
        assertEquals(event.eventId, answer.getAsJsonArray("Value").get(0).getAsJsonObject().get("Id").getAsString());
    }

    @Test
    public void linksInAPageGoToTheirAppsAndWebLinksToTheBrowser() throws Exception {
        // Installed first, so web links and the viewer have an app to go to.
        installBrowser();
        SignedInApp event = SignedInApp.create();
        String slides = "http://127.0.0.1:8089/files/slides.pdf";
        // "Broken" asks for the script bridge but gives no url.
        MainScreen.grid(event, "Guide", "dd://web?url=http%3A%2F%2F127.0.0.1%3A8089%2Fwebapp%2Fguide&jssdk=true",
                "Site", "http://127.0.0.1:8089/webapp/site", "Slides", "dd://web?externalBrowser=true&url=" + URLEncoder.encode(slides, "UTF-8"), "Broken", "dd://web?jssdk=true");
        final AppDriver app = event.signIn();
        final Activity main = app.current();
        MainScreen.tapTab(app, "Guide");
        WebView page = page(app);
        // Other sites' pages get no token.
        assertEquals("http://127.0.0.1:8089/webapp/guide", shadowOf(page).getLastLoadedUrl());
        // Null means no extra headers at all, not an empty Authorization.
        assertNull(shadowOf(page).getLastAdditionalHttpHeaders());
        // Nor do their scripts get signed calls to the API.
        shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        ((LegacyWebsiteFragment.SignApiJSI) shadowOf(page).getJavascriptInterface("AndroidSignApi")).sign("/applications/" + event.eventId, "");
        app.idle();
        // Still the page's own URL: no callback was loaded, so the call was not signed.
        assertEquals("http://127.0.0.1:8089/webapp/guide", shadowOf(page).getLastLoadedUrl());

        WebViewClient links = shadowOf(page).getWebViewClient();
        // True means the app handled the link and the web view does not load it.
        assertTrue(links.shouldOverrideUrlLoading(page, "mailto:info@example.com?subject=Hello"));
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // A phone link goes to the phone app, and says so where there is none.
        links.shouldOverrideUrlLoading(page, "tel:+3312345678");
        // No app views tel: links yet, so nothing starts and a toast says so.
        assertNull(nextStarted());
        assertEquals("Unable to open the link.", ShadowToast.getTextOfLatestToast());
        installPhoneApp();
        links.shouldOverrideUrlLoading(page, "tel:+3312345678");
        // Once an app views tel: links, the number is sent to it unchanged.
        assertEquals("tel:+3312345678", nextStarted().getDataString());
        // An embedded video opens as a video link, for the video app.
        links.shouldOverrideUrlLoading(page, "https://www.youtube.com/embed/kOIz0el5dME");
        // The embed address is rewritten to the short video link with the same id.
        assertEquals("https://youtu.be/kOIz0el5dME", nextStarted().getDataString());
        // Any other page stays in the web view.
        links.shouldOverrideUrlLoading(page, "http://127.0.0.1:8089/webapp/next");
        // Returning false leaves the load to the web view, so no app starts.
        assertNull(nextStarted());
        assertEquals("http://127.0.0.1:8089/webapp/next", shadowOf(page).getLastLoadedUrl());

        // A web link on the bar goes to the browser, and the first tab shows again.
        MainScreen.tab(main, "Site").performClick();
        // Runs the click's posted work before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://127.0.0.1:8089/webapp/site", site.getDataString());
        // After handing the link to the browser, the first tab, the activity feed, shows again.
        runUntilShown(app, ActivityFeedFragment.class);

        // A PDF goes to the document viewer, here in the default browser as the link asks.
        MainScreen.tapTab(app, "More");
        runUntilShown(app, MoreMenuFragment.class);
        MainScreen.tapMoreEntry(app, "Slides");
        Intent viewer = nextStarted();
        // The PDF address is URL-encoded into the viewer's url parameter.
        assertEquals("https://docs.google.com/a/company.example/gview?embedded=true&url=" + URLEncoder.encode(slides, "UTF-8"), viewer.getDataString());
        // The viewer goes to the default browser by package, not through a chooser.
        assertEquals("org.example.browser", viewer.getPackage());
        app.runUntil(() -> app.current() == main, TIMEOUT);

        // A harmless mistake: a script web app without its url says so and closes.
        MainScreen.tapMoreEntry(app, "Broken");
        app.runUntil(() -> app.current() == main, TIMEOUT);
        assertEquals("Unable to open the link.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSessionsDescriptionOpensItsLinksAndLoadsThePlatformsFilesWithTheUsersToken() throws Exception {
        AgendaEvent agenda = new AgendaEvent();
        SignedInApp event = agenda.event;
        SignedInApp.post("/organiser/bundles/" + SignedInApp.BUNDLE_ID,
                "{\"Name\": \"WelreTor\", \"HasSessionTimeout\": false, \"AreAssetsProxied\": true}");
        agenda.addSession("Keynote", "2030-05-01T09:00:00Z", "2030-05-01T10:00:00Z",
                "\"Description\": \"<p>Opening talk, <a href='https://example.com/more'>more</a></p>\"");
        final AppDriver app = agenda.openTab("Agenda");
        AgendaEvent.openSession(app, "Keynote");
        ItemDetailsWebView description = (ItemDetailsWebView) app.current().findViewById(R.id.collapsable_about_web_card_web_view);
        // The description is HTML data loaded with a base URL, not a page address.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Opening talk"));

        // A web link opens its own screen, which hands the link on.
        final String[] clicked = new String[1];
        description.setUrlListener(url -> clicked[0] = url);
        assertTrue(description.getWebViewClient().shouldOverrideUrlLoading(description, "https://example.com/more"));
        Intent link = nextStarted();
        assertEquals(TabFragmentActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.com/more", link.getStringExtra("url"));
        assertEquals("https://example.com/more", clicked[0]);

        // With the assets proxied, the platform's files are fetched with the user's token, over
        // https only; others as they are.
        WebResourceRequest banner = request("https://files.welretor.me/banner.png");
        // Intercepting a platform file also adds the user's headers to this request's own header
        // map.
        WebResourceResponse image = description.getWebViewClient().shouldInterceptRequest(description, banner);
        assertTrue(image instanceof CustomHeadersWebResponse);
        // Plain http is not intercepted, even on the platform's host; null lets the engine load it
        // itself.
        assertNull(description.getWebViewClient().shouldInterceptRequest(description, request("http://files.welretor.me/banner.png")));
        // Files from other hosts are loaded as they are, without the token.
        assertNull(description.getWebViewClient().shouldInterceptRequest(description, request("http://127.0.0.1:8089/webapp/logo.png")));
        // Such a response sends its request, with those headers, on the first read; a failed one
        // reads as an empty page.
        Map<String, String> headers = banner.getRequestHeaders();
        InputStream me = new CustomHeadersWebResponse(SignedInApp.BACKEND + "/identity/api/me", headers).getData();
        assertTrue(IOUtils.toString(me, StandardCharsets.UTF_8).contains(event.email));
        // A request that cannot connect gives an empty stream, so the first read returns -1.
        assertEquals(-1, new CustomHeadersWebResponse("http://127.0.0.1:1/banner.png", headers).getData().read());
    }

    /** The web view of the web page shown, once it was asked to load. */
    private static WebView page(AppDriver app) {
        LegacyWebsiteFragment fragment = runUntilShown(app, LegacyWebsiteFragment.class);
        final WebView page = (WebView) fragment.getView().findViewById(R.id.website_webView);
        // The load may come after the fragment shows, so the URL is waited for.
        app.runUntil(() -> shadowOf(page).getLastLoadedUrl() != null, TIMEOUT);
        return page;
    }

    private static Intent nextStarted() {
        // Each call takes the next started intent off the list; null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A stand-in for the device's browser: an app that views web links, without custom tabs, and
     * is the default one.
     */
    private static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Links start implicit VIEW intents, which match only filters with these categories.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** A stand-in for the device's phone app: an app that views phone numbers. */
    private static void installPhoneApp() {
        ComponentName phone = new ComponentName("org.example.phone", "org.example.phone.Dialer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(phone);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        packages.addIntentFilterForActivity(phone, filter);
    }

    /** A request of the web view's engine, for a page's image. */
    private static WebResourceRequest request(final String url) {
        // The same mutable map is returned on every call, so headers added by the client can be
        // read back.
        final Map<String, String> headers = new HashMap<>();
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                // Not the main frame, as for an image inside a page.
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return headers;
            }
        };
    }

    /** What the backend answers to a call with this Authorization header. */
    private static JsonObject call(String url, String authorization) throws IOException {
        Request request = new Request.Builder().url(url).header("Authorization", authorization).build();
        // The response is closed after reading; a body that is not a JSON object makes the parse
        // fail.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
