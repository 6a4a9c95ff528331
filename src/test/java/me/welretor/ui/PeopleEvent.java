package me.welretor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.util.ReflectionHelpers;

/**
 * Shared fixture of the attendee and profile jobs: an event (SignedInApp) whose bottom bar has
 * "People" (dd://users) and "Me" (dd://profile), and whose more menu has the other entries
 * given; other attendees join it from their own devices (plain calls to the backend
 * replacement) before the attendee signs in.
 */
public class PeopleEvent {

    /**
     * One client serves every call of the fixture, for all attendees.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public final SignedInApp event;

    /**
     * People and Me are added first so they take the bottom bar. Later grid entries go to the more
     * menu.
     */
    public PeopleEvent(String... settings) {
        event = SignedInApp.create(settings);
        grid("People", "dd://users");
        grid("Me", "dd://profile");
    }

    /** Adds an entry to the event's grid, after the ones the bottom bar shows. */
    public PeopleEvent grid(String title, String url) {
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid",
                "{\"Title\": \"" + title + "\", \"Url\": {\"Android\": \"" + url + "\"}}");
        return this;
    }

    /** Invites another person, who signs in and joins the event. */
    public Attendee join(String firstName, String lastName) {
        // Eight random characters keep addresses unique, so the same name may join twice in a
        // test.
        String email = firstName.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject attendee = new JsonObject();
        attendee.addProperty("EmailAddress", email);
        attendee.addProperty("Password", SignedInApp.PASSWORD);
        attendee.addProperty("FirstName", firstName);
        attendee.addProperty("LastName", lastName);
        // The organiser registers the person first, with the shared test password they then sign
        // in with.
        SignedInApp.post("/organiser/events/" + event.eventId + "/attendees", attendee.toString());
        // A password grant at the identity server gives the person's own bearer token.
        RequestBody form = new FormBody.Builder().add("grant_type", "password").add("client_id", "welretor-android")
                .add("username", email).add("password", SignedInApp.PASSWORD).build();
        String token = call(new Request.Builder().url(SignedInApp.BACKEND + "/identity/connect/token").post(form))
                .getAsJsonObject().get("access_token").getAsString();
        Attendee other = new Attendee(token);
        other.email = email;
        // Joining answers a list of event users. The first entry's Id is the person's.
        other.userId = other.send("POST", "/v2/applications/" + event.eventId + "/users", "{}")
                .getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
        return other;
    }

    /**
     * Signs the attendee in to the main screen, with the app's caches of follows and its job
     * queue made anew for this test's app (see AppDriver.forgetSingletons).
     */
    public AppDriver signIn() {
        enterPassword();
        return event.finishSignIn();
    }

    /** Signs the app's attendee out, and the other person in as on their own device. */
    public AppDriver signInAs(Attendee other) {
        WelreTorApplication.getInstance().setLoggedOut(false);
        // The previous user's follow cache and job queue are dropped before the other person signs
        // in.
        ReflectionHelpers.setStaticField(UserContextCacheImpl.class, "mInstance", null);
        AppDriver.forgetSingletons(ApiJobManager.class);
        return new SignedInApp(event.eventId, other.userId, other.email).signIn();
    }

    /** As signIn, up to the screen that offers to import or create the profile. */
    public AppDriver enterPassword() {
        // The same resets as signInAs, so the cache and job queue belong to this test's app.
        ReflectionHelpers.setStaticField(UserContextCacheImpl.class, "mInstance", null);
        AppDriver.forgetSingletons(ApiJobManager.class);
        event.enterEmail();
        event.enterPassword(SignedInApp.PASSWORD);
        return event.app;
    }

    /** The event user as the server holds it now. */
    public JsonObject serverUser(Attendee asSeenBy, String userId) {
        // Reads through another attendee's token. A missing user fails the test rather than
        // answering null.
        for (JsonElement user : asSeenBy.send("GET", "/v2/users", null).getAsJsonArray()) {
            if (userId.equals(user.getAsJsonObject().get("Id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new AssertionError("No user " + userId);
    }

    /**
     * Taps the shown text as a person would: a row of a list is picked through its list, anything
     * else through its first clickable parent.
     */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + activity);
        }
        // Climbs from the text to the first ancestor whose parent is a list, so a text deep in a
        // row still picks the whole row.
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Otherwise the nearest clickable ancestor gets the click, or the root if none is
        // clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The follow button on the row of the person with the given name. */
    public static View followButton(View root, String name) {
        View view = find(root, name);
        // Climbs until a view holds the follow button, which is the person's row.
        while (view.findViewById(R.id.user_list_item_follow_button) == null) {
            view = (View) view.getParent();
        }
        return view.findViewById(R.id.user_list_item_follow_button);
    }

    /** The shown view with the given text, or null. */
    public static View find(View view, String text) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match. A part of it is not enough.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Another person at the event, signed in on their own device. */
    public class Attendee {
        public String userId;
        public String email;
        private final String mToken;

        Attendee(String token) {
            mToken = token;
        }

        /** Sets fields of the person's profile ({"Company": "...", "Title": "..."}). */
        public Attendee profile(String json) {
            send("PUT", "/v2/users/" + userId, json);
            return this;
        }

        /** Uploads a photo (a small PNG) as the person's profile image. */
        public Attendee photo() {
            // An 8 by 8 red image, enough to be a valid PNG.
            Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            String url = SignedInApp.BACKEND + "/v2/users/me/image?applicationid=" + event.eventId;
            call(new Request.Builder().url(url).header("Authorization", "Bearer " + mToken)
                    .post(RequestBody.create(MediaType.parse("image/png"), png.toByteArray())));
            return this;
        }

        public Attendee follow(String otherUserId) {
            send("POST", "/v2/users/me/following/" + otherUserId, "{}");
            return this;
        }

        /** An event call with the person's token; answers the envelope's value. */
        public JsonElement send(String method, String path, String json) {
            // applicationid is appended with "?", so the path must carry no query of its own.
            String url = SignedInApp.BACKEND + path + "?applicationid=" + event.eventId;
            // A null json sends no body, as GET needs.
            RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
            return call(new Request.Builder().url(url).header("Authorization", "Bearer " + mToken).method(method, body))
                    .getAsJsonObject().get("Value");
        }
    }

    private static JsonElement call(Request.Builder request) {
        try (Response response = HTTP.newCall(request.build()).execute()) {
            // The body is read before the status check, so a failure names both code and body.
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(response.code() + " " + answer);
            }
            return JsonParser.parseString(answer);
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
