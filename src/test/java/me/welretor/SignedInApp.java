package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;

import me.welretor.activity.MainTabActivity;
import me.welretor.api.ApiDoNotCallManagerImpl;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity;
import me.welretor.ui.onboarding.AutomaticLoginActivity;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;
import me.welretor.ui.onboarding.SigninEnterPasswordActivity;
import me.welretor.ui.splashscreen.SplashScreenActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.util.ReflectionHelpers;

/**
 * Shared fixture for job tests, against the running backend replacement (Backend.start(8089) in
 * the test class): create() has an organiser make the app bundle, an event with an assets package
 * and an invited attendee with a password; the test may add event data before signIn(), which
 * runs the app from its launcher through the sign-in screens (email, password, the event, its
 * download, the profile) to the main screen.
 *
 * <pre>
 * SignedInApp event = SignedInApp.create();
 * event.addData("Items", "[{\"Id\": \"1\", \"Name\": \"Keynote\"}]");
 * AppDriver app = event.signIn();
 * </pre>
 */
public class SignedInApp {

    /**
     * Must match the port the test class starts the backend on.
     */
    public static final String BACKEND = "http://127.0.0.1:8089";
    public static final String BUNDLE_ID = "welretor";
    public static final String PASSWORD = "secret-password";
    /**
     * The wall-clock milliseconds each waitFor allows before failing.
     */
    public static final long TIMEOUT = 30000;

    private static final OkHttpClient HTTP = new OkHttpClient();

    public final String eventId;
    /** The attendee's user id, the same in the identity service and in the event. */
    public final String userId;
    public final String email;
    public final AppDriver app = new AppDriver();

    public SignedInApp(String eventId, String userId, String email) {
        this.eventId = eventId;
        this.userId = userId;
        this.email = email;
    }

    /**
     * A new event and its own attendee; settings are the event configuration's settings as name
     * and value pairs, e.g. create("ENABLE_OFFLINE_FILES_DOWNLOAD", "true").
     */
    public static SignedInApp create(String... settings) {
        // The bundle is posted on every create, before the event that names it.
        post("/organiser/bundles/" + BUNDLE_ID, "{\"Name\": \"WelreTor\", \"HasSessionTimeout\": false}");
        JsonObject event = new JsonObject();
        // A random suffix keeps event names and emails apart across tests sharing one backend.
        event.addProperty("Name", "Event " + UUID.randomUUID().toString().substring(0, 8));
        event.addProperty("BundleId", BUNDLE_ID);
        JsonObject configuration = JsonParser.parseString("{\"Grid\": [], \"Colors\": [], \"Settings\": {}}").getAsJsonObject();
        // Settings are taken in pairs. A trailing name with no value is left out.
        for (int i = 0; i + 1 < settings.length; i += 2) {
            configuration.getAsJsonObject("Settings").addProperty(settings[i], settings[i + 1]);
        }
        event.add("Configuration", configuration);
        String eventId = post("/organiser/events", event.toString()).getAsJsonObject().get("Id").getAsString();
        // The assets package is uploaded before sign-in, because the app downloads it during
        // sign-in.
        send("/organiser/events/" + eventId + "/assets", RequestBody.create(MediaType.parse("application/zip"), assetsZip()));
        String email = "attendee-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject attendee = new JsonObject();
        attendee.addProperty("EmailAddress", email);
        attendee.addProperty("Password", PASSWORD);
        attendee.addProperty("FirstName", "Ada");
        attendee.addProperty("LastName", "Lovelace");
        String userId = post("/organiser/events/" + eventId + "/attendees", attendee.toString())
                .getAsJsonObject().get("Id").getAsString();
        return new SignedInApp(eventId, userId, email);
    }

    /** Adds organiser data to the event: one entry or a JSON list; answers the entries. */
    public JsonElement addData(String collection, String json) {
        return post("/organiser/events/" + eventId + "/data/" + collection, json);
    }

    /** Runs the app from its launcher through sign-in to the main screen. */
    public AppDriver signIn() {
        enterEmail();
        enterPassword(PASSWORD);
        return finishSignIn();
    }

    /**
     * Starts the app as a new process would and enters the attendee's email; answers the screen
     * that offers a login link or the password.
     */
    public AutomaticLoginActivity enterEmail() {
        // These are reset before the launch, since the splash screen is the first to use them.
        AppDriver.forgetSingletons(EventQueueManager.class, WebSocketManager.class, EventConfigManager.class,
                ApiDoNotCallManagerImpl.class);
        // The singletons an earlier test's app made keep that app; this one makes its own. A new
        // process also has its own event bus, with only the application on it.
        AgendaEvent.forgetEarlierApps();
        // Makes a fresh default bus and registers the application on it again, as a new process
        // would.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        EventBus.getDefault().register(WelreTorApplication.getInstance());
        // Starting from the splash screen takes the test through every screen a real start shows.
        app.launch(SplashScreenActivity.class);
        SigninEnterEmailActivity emailScreen = waitFor(SigninEnterEmailActivity.class);
        ((EditText) emailScreen.findViewById(R.id.signin_email_edit_text)).setText(email);
        emailScreen.findViewById(R.id.submit_button).performClick();
        return waitFor(AutomaticLoginActivity.class);
    }

    /** From the screen enterEmail() reached: picks the password and signs in with the one given. */
    public SigninEnterPasswordActivity enterPassword(String password) {
        app.current().findViewById(R.id.enter_password_text_view).performClick();
        SigninEnterPasswordActivity passwordScreen = waitFor(SigninEnterPasswordActivity.class);
        ((EditText) passwordScreen.findViewById(R.id.signin_password_edit_text)).setText(password);
        passwordScreen.findViewById(R.id.submit_button).performClick();
        // Returns right after submitting, without waiting, so the caller decides which screen to
        // expect next.
        return passwordScreen;
    }

    /** Once signed in: the event is picked and downloaded, the profile kept as it is. */
    public AppDriver finishSignIn() {
        // Manual creation skips the LinkedIn import, and done keeps the profile as it is.
        waitFor(LinkedInProfileActivity.class).findViewById(R.id.manual_create_textview).performClick();
        shadowOf(waitFor(CreateProfileActivity.class)).clickMenuItem(R.id.action_done);
        waitFor(MainTabActivity.class);
        return app;
    }

    /**
     * Works until a screen of exactly the given class shows (screens such as CreateProfileActivity
     * extend MainTabActivity), following the screens started on the way,
     * with the app's clock going on as the real time does (a splash screen's minimum time, an
     * animation's end).
     */
    public <T extends Activity> T waitFor(Class<T> screen) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Compared by exact class, because an instance check would stop early at a screen that
        // extends the one sought.
        while (app.current() == null || app.current().getClass() != screen) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Did not reach " + screen.getSimpleName() + "; at " + app.current());
            }
            app.idle();
            // Advances the app's clock too, so timed steps such as the splash screen's minimum
            // time come due.
            app.passTime(50);
        }
        return screen.cast(app.current());
    }

    /** The event's assets package: a zip with one navigation icon. */
    private static byte[] assetsZip() {
        // A 4 by 4 blue PNG is enough for the app to load a navigation icon from.
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("grid/agenda.png"));
            icon.compress(Bitmap.CompressFormat.PNG, 100, zip);
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** An organiser call with a JSON body; answers the envelope's value. */
    public static JsonElement post(String path, String json) {
        return send(path, RequestBody.create(MediaType.parse("application/json"), json));
    }

    /** A GET from the backend (e.g. "/organiser/outbox"); answers the envelope's value. */
    public static JsonElement get(String path) {
        return send(path, null);
    }

    private static JsonElement send(String path, RequestBody body) {
        Request.Builder request = new Request.Builder().url(BACKEND + path);
        // A null body makes the request a GET.
        if (body != null) {
            request.post(body);
        }
        try (Response response = HTTP.newCall(request.build()).execute()) {
            // The body is read before the status check, so a failure message carries the backend's
            // answer.
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(path + ": " + response.code() + " " + answer);
            }
            // The backend wraps each answer in an envelope. Only its Value is returned, or null
            // when there is none.
            return JsonParser.parseString(answer).getAsJsonObject().get("Value");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
