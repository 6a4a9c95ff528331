package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.util.proxyhelper.ProxyHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The bundle's assets proxy setting: once the app has read it at sign-in, requests for the
 * platform's own files carry the user's token, others none; when the setting is turned off, the
 * application's proxy changes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxySettingTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void proxiedAssetsGetTheUsersTokenOnThePlatformsHostsOnlyUntilTheSettingIsTurnedOff() throws Exception {
        SignedInApp event = SignedInApp.create();
        SignedInApp.post("/organiser/bundles/" + SignedInApp.BUNDLE_ID, "{\"Name\": \"WelreTor\", \"AreAssetsProxied\": true}");
        event.signIn();

        Request file = proxy().createRequestWithNecessaryAuthorization("https://files.welretor.io/slides.pdf");
        Request me = new Request.Builder().url(SignedInApp.BACKEND + "/identity/api/me")
                .header("Authorization", file.header("Authorization")).build();
        try (Response response = new OkHttpClient().newCall(me).execute()) {
            assertEquals(200, response.code());
        }
        assertNull(proxy().createRequestWithNecessaryAuthorization("https://example.com/slides.pdf").header("Authorization"));

        StateManager.setAreAssetsProxied(WelreTorApplication.getInstance(), false);
        assertNull(proxy().createRequestWithNecessaryAuthorization("https://files.welretor.io/slides.pdf").header("Authorization"));
    }

    private static ProxyHelper proxy() {
        return WelreTorApplication.getInstance().mProxyHelperHolder.getProxyHelper();
    }
}
