package me.welretor.api;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.AppDriver;
import me.welretor.EventConfigManager;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ApiRequestBuilder;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequester;
import me.welretor.api.services.ResponseException;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.model.Admin;
import me.welretor.model.GlobalUser;
import me.welretor.model.User;
import me.welretor.onboarding.IdentityAuthenticator;

/**
 * Signs the attendee of a SignedInApp event in through the network layer itself, in the order and
 * with the state the onboarding keeps: IdentityAuthenticator's password grant and the global user
 * (as OnboardingFlowActivity), then ServerApi.linkUser to the event and the event user's token (as
 * DataManager). Calls then go out through ServerApi as the program wires it.
 */
public class ApiSession {

    /**
     * Every wait in these tests uses this bound: sign-in, each Outcome and the socket waits.
     */
    public static final long TIMEOUT = 20000;

    /**
     * Each session has its own driver, and all of its waits run that driver's loop.
     */
    public final AppDriver app = new AppDriver();
    public final SignedInApp event;
    public GlobalUser globalUser;
    public User user;

    public ApiSession(SignedInApp event) {
        this.event = event;
    }

    /**
     * Drops the network singletons an earlier test's app made (see AppDriver.forgetSingletons), so
     * that the next app makes its own request queue, web socket and event config: run before a
     * test class and after each test.
     */
    public static void forgetNetworkSingletons() {
        AppDriver.forgetSingletons(EventQueueManager.class, WebSocketManager.class, EventConfigManager.class);
    }

    /** Signs in at the identity service with the given password; answers the refusal, or null. */
    public ResponseException signIn(String password) {
        final Context context = WelreTorApplication.getInstance();
        // A one-element array, because the anonymous listener can only write to an effectively
        // final local.
        final ResponseException[] error = new ResponseException[1];
        new IdentityAuthenticator(context, new IdentityAuthenticator.AuthenticatorListener() {
            @Override
            public void onAuthenticationSuccess(GlobalUser signedIn) {
                // The username and global user are stored before the field is set. The wait in
                // signIn ends as soon as globalUser is non-null, so the state is already kept by
                // then.
                StateManager.keepUsername(context, signedIn.getUserName());
                StateManager.setGlobalUser(context, signedIn);
                globalUser = signedIn;
            }

            @Override
            public void onAuthenticationError(String email, ResponseException exception) {
                error[0] = exception;
            }
        }).authenticate(event.email, password);
        // Whichever callback comes first ends the wait. On success error[0] stays null, which is
        // what a successful sign-in answers.
        app.runUntil(() -> globalUser != null || error[0] != null, TIMEOUT);
        return error[0];
    }

    /** Signs in and joins the event: the event user's calls are signed from then on. */
    public ApiSession join() {
        // The refusal answered here is dropped; the assert on globalUser reports a failed sign-in
        // instead.
        signIn(SignedInApp.PASSWORD);
        assertNotNull("signed in", globalUser);
        Outcome<List<Admin>> events = new Outcome<>();
        ServerApi.listApplicationsV2(events);
        // The first application listed is taken as the event. An empty list fails here.
        Admin admin = events.value(app).get(0);
        Outcome<List<User>> linked = new Outcome<>();
        ServerApi.linkUser(admin.getId(), linked);
        user = linked.value(app).get(0);
        Context context = WelreTorApplication.getInstance();
        // The current event and the event user's token are stored before the app is marked logged
        // in, so the state is in place when later calls are signed.
        StateManager.setCurrentEvent(context, admin);
        StateManager.keepPasswordToken(context, user.getPasswordToken());
        WelreTorApplication.getInstance().setLoggedIn(user, user.getPasswordToken());
        return this;
    }

    /**
     * Sends a GET through the given queue as ApiRequest.execute does through EventQueueManager's,
     * whose stack R.bool.identity_service_authentication picks; the value is read as the type given.
     */
    public static <V> Outcome<V> get(RequestQueue queue, String url, SigningMethod signingMethod, final Type valueType) {
        Outcome<V> outcome = new Outcome<>();
        ApiRequest<V> request = new ApiRequestBuilder<V>()
                .setMethod(Request.Method.GET)
                .setUrl(url)
                .setSigningMethod(signingMethod)
                .setNetworkRequestCallBack(outcome)
                .setParser(new BaseJsonParser<V>() {
                    @Override
                    public ApiResponse<V> parse(InputStream inputStream) throws ResponseException {
                        // The value type is passed in because V is erased at run time, so the
                        // parser cannot learn it from its own generics.
                        return parseJSON(inputStream, valueType);
                    }
                })
                .build();
        NetworkRequester requester = new NetworkRequester(request);
        // Volley's policy grows each retry's timeout by the multiplier: 50000 ms, then 50000 +
        // 50000 × 2.5 = 175000 ms. request.retryCount sets how many retries there are.
        requester.setRetryPolicy(new DefaultRetryPolicy(50000, request.retryCount, 2500.0f));
        queue.add(requester);
        return outcome;
    }

    /** Keeps what a request's callback is handed: the response, or the error and its kind. */
    public static class Outcome<V> extends NetworkRequestCallBack<V> {
        public ApiResponse<V> response;
        public ResponseException error;
        public boolean noNetwork;

        @Override
        protected void handleResponse(ApiResponse<V> response) {
            this.response = response;
        }

        @Override
        protected void handleServerError(ResponseException exception) {
            error = exception;
        }

        @Override
        protected void handleNoNetwork(ResponseException exception) {
            // The flag keeps "no network" apart from a server refusal. error is still set, so a
            // wait on it ends either way.
            noNetwork = true;
            error = exception;
        }

        /** The response's value, once it came; fails with the error if the call failed. */
        public V value(AppDriver app) {
            app.runUntil(() -> response != null || error != null, TIMEOUT);
            if (error != null) {
                throw new AssertionError("Call failed: " + error.getErrorCode() + " " + error.getMessage(), error);
            }
            // Reached only with a response, because the wait ends on response or error and an
            // error has already thrown.
            return response.getValue();
        }

        /** The error, once it came; fails if the call succeeded. */
        public ResponseException error(AppDriver app) {
            app.runUntil(() -> response != null || error != null, TIMEOUT);
            if (error == null) {
                // Here response is the non-null one, because the wait ended and error is null.
                throw new AssertionError("Call succeeded: " + response.getValue());
            }
            return error;
        }
    }
}
