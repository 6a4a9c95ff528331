package me.welretor.api.network;

import static org.junit.Assert.assertEquals;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.SignedInApp;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiSession;
import me.welretor.api.ServerApi;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.model.Admin;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The stack EventQueueManager uses without the identity service, and RequestExecutor's signed
 * URLs: OAuth signatures from the bundle credentials, with the token pair the signing method
 * names (the event user's or the global user's), in the query string.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthStackTest {

    /**
     * Drops network singletons that a test class run earlier in the same JVM may have left, so
     * this class builds its own against this backend.
     */
    @BeforeClass
    public static void forgetEarlierApps() {
        ApiSession.forgetNetworkSingletons();
    }

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        // Each test starts its own backend, so singletons built against the stopped one are
        // dropped along with it.
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void eachCallIsSignedWithTheTokenItsSigningMethodNamesAndKeepsItsQuery() throws Exception {
        SignedInApp event = SignedInApp.create();
        ApiSession session = new ApiSession(event).join();
        ServiceInfo info = ServerApi.getProvider().getServiceInfo();
        // A queue of its own, signing with the bundle credentials through OAuthStack rather than
        // through the app's queue.
        RequestQueue queue = Volley.newRequestQueue(WelreTorApplication.getInstance(),
                new OAuthStack(info.getBundleId(), info.getBundleSecret()));

        // The event user's token; the call's own query reaches the server with the OAuth parameters.
        String availabilityUrl = info.getExhibitorApiUrl() + "/attendees/availability?userid=" + session.user.getId() + "&slotduration=30";
        ApiSession.Outcome<JsonObject> availability = ApiSession.get(queue, availabilityUrl, SigningMethod.USER_PASSWORD_TOKEN, JsonObject.class);
        assertEquals(session.user.getId(), availability.value(session.app).get("UserId").getAsString());
        assertEquals("30", availability.value(session.app).get("SlotDuration").getAsString());

        // Without an event user only the global user's token signs.
        WelreTorApplication.getInstance().setLoggedIn(null, null);
        // The same call now gets 401, yet the global user's token still signs the next call:
        // clearing the logged-in user leaves the global token in place.
        ApiSession.Outcome<JsonObject> unsigned = ApiSession.get(queue, availabilityUrl, SigningMethod.USER_PASSWORD_TOKEN, JsonObject.class);
        assertEquals(401, unsigned.error(session.app).getErrorCode());
        ApiSession.Outcome<List<Admin>> events = ApiSession.get(queue, info.getApiV2Url() + "/applications",
                SigningMethod.GLOBAL_USER_PASSWORD_TOKEN, new TypeToken<List<Admin>>() {}.getType());
        assertEquals(event.eventId, events.value(session.app).get(0).getId());

        // RequestExecutor signs a URL the same way, with the global user's token, for a web view.
        String signed = ServerApi.signWithOauth(info.getApiV2Url() + "/applications");
        // A plain OkHttp client adds no signing, so a successful answer shows that the OAuth
        // parameters travel in the URL itself.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(signed).build()).execute()) {
            JsonArray value = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("Value");
            assertEquals(event.eventId, value.get(0).getAsJsonObject().get("Id").getAsString());
        }
    }
}
