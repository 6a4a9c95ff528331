package me.welretor.ui.channels;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;

import de.greenrobot.event.EventBus;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.ui.agenda.AgendaEvent;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared fixture of the chat jobs: an event (SignedInApp) whose tabs are "Channels" and
 * "Messages", with a second attendee, Grace Hopper, who is in the event before the signed-in
 * attendee comes and talks to the chat API straight over HTTP, as her own app would.
 */
public class ChatEvent {

    public static final long TIMEOUT = SignedInApp.TIMEOUT;
    /**
     * One client is shared by every fixture.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    public final SignedInApp event;
    public final String otherId;
    private final String mOtherToken;

    public ChatEvent() {
        event = SignedInApp.create();
        // These two grid entries make the "Channels" and "Messages" tabs the helpers tap.
        SignedInApp.post("/organiser/events/" + event.eventId + "/grid", "["
                + "{\"Title\": \"Channels\", \"Url\": {\"Android\": \"dd://channels\"}},"
                + "{\"Title\": \"Messages\", \"Url\": {\"Android\": \"dd://messages\"}}]");
        // The random suffix keeps each fixture's email unique on the backend.
        String email = "grace-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        JsonObject attendee = new JsonObject();
        attendee.addProperty("EmailAddress", email);
        attendee.addProperty("Password", SignedInApp.PASSWORD);
        attendee.addProperty("FirstName", "Grace");
        attendee.addProperty("LastName", "Hopper");
        otherId = SignedInApp.post("/organiser/events/" + event.eventId + "/attendees", attendee.toString())
                .getAsJsonObject().get("Id").getAsString();
        // Password grant for the other attendee; the bearer token it answers signs every asOther
        // call.
        RequestBody grant = new FormBody.Builder().add("grant_type", "password").add("client_id", "welretor-android")
                .add("username", email).add("password", SignedInApp.PASSWORD).build();
        mOtherToken = JsonParser.parseString(send(new Request.Builder().url(SignedInApp.BACKEND + "/identity/connect/token")
                .post(grant).build())).getAsJsonObject().get("access_token").getAsString();
        // The other attendee joins the application as a user before any chat call.
        asOther("POST", "/v2/applications/" + event.eventId + "/users", "{}");
    }

    /**
     * Run after each test: closes the app's chat socket and drops what the app left in static
     * fields (the singletons AgendaEvent names, the messaging manager, the event bus with the
     * screens registered on it), so that the next test's app starts afresh.
     */
    public static void forgetEarlierApps() {
        // Private static fields are reached by name; a renamed field throws, and the error is
        // rethrown as IllegalStateException.
        try {
            Field socket = WebSocketManager.class.getDeclaredField("sInstance");
            socket.setAccessible(true);
            // Closed only when a socket was ever made.
            if (socket.get(null) != null) {
                ((WebSocketManager) socket.get(null)).closeSocket();
            }
            Field messaging = MessagingManager.class.getDeclaredField("mInstance");
            messaging.setAccessible(true);
            messaging.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With the default bus dropped, getDefault builds a new one, so screens registered by
            // the earlier app get no more events.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // AgendaEvent's own singletons are dropped last.
        AgendaEvent.forgetEarlierApps();
    }

    /** An organiser's topic channel with the given members; answers its id. */
    public String addTopic(String title, String... members) {
        JsonObject room = new JsonObject();
        room.addProperty("Type", "TOPIC");
        room.addProperty("Title", title);
        JsonArray memberIds = new JsonArray();
        // With no members given, the room gets an empty Members array.
        for (String member : members) {
            memberIds.add(member);
        }
        room.add("Members", memberIds);
        return event.addData("Rooms", room.toString()).getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
    }

    /** The other attendee's call to the API (path from the server root); answers the envelope's value. */
    public JsonElement asOther(String method, String path, String json) {
        // applicationid joins with "&" when the path already has a query, otherwise with "?".
        String url = SignedInApp.BACKEND + path + (path.contains("?") ? "&" : "?") + "applicationid=" + event.eventId;
        // A null json sends no body, which GET needs because OkHttp refuses a body on GET.
        RequestBody body = json == null ? null : RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder().url(url).header("Authorization", "Bearer " + mOtherToken)
                .method(method, body).build();
        // The API wraps every answer in an envelope whose payload is under "Value".
        return JsonParser.parseString(send(request)).getAsJsonObject().get("Value");
    }

    /** The other attendee writes in a room; answers the message's index. */
    public int otherSays(String roomId, String text) {
        return asOther("POST", "/chat/rooms/" + roomId + "/messages", "{\"Type\": \"TEXT\", \"Data\": {\"body\": \"" + text + "\"}}")
                .getAsJsonObject().get("Index").getAsInt();
    }

    /** The event's rooms as the server holds them; with a type, the first room of that type. */
    public JsonObject serverRoom(String type) {
        // The first room of the type in the server's order wins; null when there is none, which
        // openChatWithOther waits past.
        for (JsonElement room : SignedInApp.get("/organiser/events/" + event.eventId + "/data/Rooms").getAsJsonArray()) {
            if (type.equals(room.getAsJsonObject().get("Type").getAsString())) {
                return room.getAsJsonObject();
            }
        }
        return null;
    }

    /** The messages the server holds for a room, as "user id: text". */
    public String serverMessages(String roomId) {
        StringBuilder messages = new StringBuilder();
        for (JsonElement message : asOther("GET", "/chat/rooms/" + roomId + "/messages", null).getAsJsonArray()) {
            JsonObject fields = message.getAsJsonObject();
            // Messages are joined with ", "; an empty room gives "", which the tests compare
            // against.
            messages.append(messages.length() > 0 ? ", " : "").append(fields.get("UserId").getAsString()).append(": ")
                    .append(fields.getAsJsonObject("Data").get("body").getAsString());
        }
        return messages.toString();
    }

    /** From the main screen: Messages, the new message button, and Grace in the attendee list. */
    public MessagingActivity openChatWithOther(AppDriver app) {
        tapWhenShown(app, "Messages");
        app.current().findViewById(R.id.button_floating_action).performClick();
        tapWhenShown(app, "Grace Hopper");
        MessagingActivity chat = app.runUntil(MessagingActivity.class, TIMEOUT);
        // The room is made on the server as the chat opens, so the method waits for both the room
        // and the input.
        app.runUntil(() -> serverRoom("GROUP") != null && chat.findViewById(R.id.input_msg_text).isEnabled(), TIMEOUT);
        return chat;
    }

    /** Types the text in the open chat and taps send. */
    public static void write(AppDriver app, String text) {
        ((EditText) app.current().findViewById(R.id.input_msg_text)).setText(text);
        app.current().findViewById(R.id.message_post_button).performClick();
    }

    /** Works until the text is shown on the current screen, then taps it. */
    public static void tapWhenShown(AppDriver app, String text) {
        app.runUntil(() -> app.visibleTexts().contains(text), TIMEOUT);
        tap(app.current(), text);
        // Lets the tap's screen change run before the caller goes on.
        app.idle();
    }

    /**
     * Taps the shown text as a person would: a row of a list through the list, anything else
     * through its nearest clickable view.
     */
    public static void tap(Activity activity, String text) {
        // Depth-first over shown views only; the first match wins.
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on " + activity);
        }
        // A row's text has no click of its own; the row is clicked through its list so that the
        // list's item click listener runs.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = (View) view.getParent();
        }
        // If no clickable ancestor is found, the topmost view reached is clicked.
        view.performClick();
    }

    private static View find(View view, String text) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return null;
        }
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

    private static String send(Request request) {
        try (Response response = HTTP.newCall(request).execute()) {
            // The body is read before the status is checked, so a failure carries the server's
            // answer.
            String answer = response.body().string();
            if (!response.isSuccessful()) {
                throw new IllegalStateException(request.url() + ": " + response.code() + " " + answer);
            }
            return answer;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
