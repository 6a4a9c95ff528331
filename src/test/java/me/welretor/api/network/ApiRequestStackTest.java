package me.welretor.api.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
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
import me.welretor.api.ApiSession.Outcome;
import me.welretor.api.ServerApi;
import me.welretor.api.SigningMethod;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Admin;

/**
 * The identity service's sign-in and the stack EventQueueManager uses with
 * R.bool.identity_service_authentication: the stored access token as bearer token, and on a
 * rejected token one refresh with the stored refresh token before the call is retried.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestStackTest {

    /**
     * A TypeToken keeps the List<Admin> type argument, which a class literal cannot carry.
     */
    private static final Type EVENTS = new TypeToken<List<Admin>>() {}.getType();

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
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void signInThenARejectedTokenIsRefreshedOnceAndTheCallRetried() {
        SignedInApp event = SignedInApp.create();
        ApiSession session = new ApiSession(event);
        // Null means the identity service did not refuse the sign-in.
        assertNull(session.signIn(SignedInApp.PASSWORD));
        assertEquals(event.email, session.globalUser.getEmailAddress());
        CountingStore store = new CountingStore();
        // The counting store reads the same shared preferences the sign-in wrote, so it starts
        // with the signed-in credential.
        IdentityCredential signedIn = store.get();
        assertTrue(signedIn.getAccessToken().length() > 0);

        // An access token the server no longer takes (expired); the refresh token stays.
        store.store(new IdentityCredential("expired-token", null));
        // A queue of its own on the counting store, so a refresh is handed to this store and
        // counted.
        Outcome<List<Admin>> events = ApiSession.get(queue(store), applicationsUrl(), SigningMethod.GLOBAL_USER_PASSWORD_TOKEN, EVENTS);

        assertEquals(event.eventId, events.value(session.app).get(0).getId());
        // Exactly one update: a single refresh, with no second refresh for the retried call.
        assertEquals(1, store.updates);
        IdentityCredential refreshed = store.get();
        assertNotEquals("expired-token", refreshed.getAccessToken());
        // The refresh also hands out a new refresh token.
        assertNotEquals(signedIn.getRefreshToken(), refreshed.getRefreshToken());
    }

    @Test
    public void aWrongPasswordAndASignedOutTokenReachTheErrorCallbacks() {
        SignedInApp event = SignedInApp.create();
        ApiSession session = new ApiSession(event);
        ResponseException refused = session.signIn("wrong-password");
        // The identity service's code for a wrong e-mail or password.
        assertEquals(2500, refused.getErrorCode());
        assertNull(session.globalUser);
        // The store answers an empty access token, not null, when none is kept.
        assertEquals("", new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).get().getAccessToken());

        // Signing out revokes the refresh token and the access tokens issued with it.
        assertNull(session.signIn(SignedInApp.PASSWORD));
        final String[] revoked = new String[1];
        // The call below waits until the revocation answered, so it runs against revoked tokens.
        ServerApi.logoutIS(new IdentityRequestCallback<String>() {
            @Override
            public void onResponse(String answer) {
                revoked[0] = answer;
            }
        });
        session.app.runUntil(() -> revoked[0] != null, ApiSession.TIMEOUT);

        // The refresh is refused too, so the call fails with the server's error and nothing is stored.
        CountingStore store = new CountingStore();
        // This new store reads the same preferences and so holds the signed-out tokens.
        Outcome<List<Admin>> events = ApiSession.get(queue(store), applicationsUrl(), SigningMethod.GLOBAL_USER_PASSWORD_TOKEN, EVENTS);
        ResponseException error = events.error(session.app);
        assertEquals(401, error.getErrorCode());
        assertEquals("Not signed in", error.getMessage());
        // A refused refresh stores nothing.
        assertEquals(0, store.updates);
    }

    /** A queue on ApiRequestStack, as EventQueueManager makes it for the identity service. */
    private static RequestQueue queue(IdentityCredentialStore store) {
        // Volley makes and starts the queue with ApiRequestStack as its HTTP stack.
        return Volley.newRequestQueue(WelreTorApplication.getInstance(), new ApiRequestStack(store, serviceInfo()));
    }

    private static ServiceInfo serviceInfo() {
        return ServerApi.getProvider().getServiceInfo();
    }

    private static String applicationsUrl() {
        return serviceInfo().getApiV2Url() + "/applications";
    }

    /** The app's credential store, counting the refreshed credentials it is handed. */
    private static class CountingStore extends SharedPrefIdentityCrendentialStore {
        int updates;

        CountingStore() {
            super(WelreTorApplication.getInstance());
        }

        @Override
        public synchronized void update(IdentityCredential identityCredential) {
            updates++;
            super.update(identityCredential);
        }
    }
}
