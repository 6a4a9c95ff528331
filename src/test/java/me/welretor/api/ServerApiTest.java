/*
 * Each test starts the backend, creates an event, and signs its attendee in with ApiSession.join
 * before calling ServerApi. Every call is handed an Outcome as its callback. Outcome's value or
 * error then drives the app until that callback has fired, so each assertion reads what the
 * request actually delivered. The tests cover writes and reads of server data, a photo upload
 * fetched back over plain HTTP, both error callbacks, and a chat message that the app fetches and
 * stores after a web socket announcement.
 */
package me.welretor.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import de.greenrobot.event.EventBus;
import me.welretor.ChannelStateManager;
import me.welretor.SignedInApp;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiSession.Outcome;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.services.ResponseException;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.api.websocket.WebSocketRequest;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.events.WebSocketEvent;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.Image;
import me.welretor.model.SinglePollResponse;
import me.welretor.model.activityfeed.ActivityFeedItem;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The event user's calls through ServerApi as the program wires it (ServiceProvider, the services,
 * ApiRequest, EventQueueManager and the stack it picks), against the backend replacement: one
 * per kind of request the jobs make, and the error callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    @BeforeClass
    public static void forgetEarlierApps() {
        // Drops singletons left by earlier test classes, so that the first test's app also builds
        // its own request queue, web socket and event config.
        ApiSession.forgetNetworkSingletons();
    }

    @Before
    public void startBackend() throws Exception {
        // The backend is started before each test rather than once per class, because a test may
        // stop it partway; the next test then still finds a running server.
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
        // Forgotten after the stop so that the next test's app does not reuse a queue, socket or
        // config made against this test's backend.
        ApiSession.forgetNetworkSingletons();
    }

    @Test
    public void postPutGetAndDeleteChangeWhatTheServerHolds() {
        SignedInApp event = SignedInApp.create();
        // The item must exist before the check-in below names "k1" as its target.
        event.addData("Items", "{\"Id\": \"k1\", \"Name\": \"Keynote\"}");
        ApiSession session = new ApiSession(event).join();

        Outcome<ActivityFeedItem> posted = new Outcome<>();
        // The arguments are the target id, the notes and the tags. The result must name the item
        // as its target and the joined user as its source.
        ServerApi.createCheckin("k1", "Great talk", Arrays.asList("keynote"), posted);
        ActivityFeedItem post = posted.value(session.app);
        assertEquals("Great talk", post.getNotes());
        assertEquals("k1", post.getTarget().getId());
        assertEquals(session.user.getId(), post.getSource().getId());

        Outcome<ActivityFeedItem> read = new Outcome<>();
        // Reading the post back by its activity id shows that the server stored it and did not
        // only echo the request.
        ServerApi.getProvider().getActivityFeedV2Service().getActivityFeedItem(post.getActivityId(), read);
        assertEquals("Great talk", read.value(session.app).getNotes());

        CurrentUserSettings settings = new CurrentUserSettings();
        settings.setAllowMessaging(false);
        settings.setSendToFollowers(true);
        Outcome<Boolean> put = new Outcome<>();
        ServerApi.updateCurrentUserSettings(settings, put);
        // The PUT answers a Boolean, which must be true.
        assertTrue(put.value(session.app));
        Outcome<CurrentUserSettings> got = new Outcome<>();
        ServerApi.getCurrentUserSettings(got);
        assertFalse(got.value(session.app).isAllowMessaging());
        // The second value call on the same Outcome finds the response already kept, so it reads
        // the same settings without another request.
        assertTrue(got.value(session.app).isSendToFollowers());

        Outcome<ActivityFeedItem> deleted = new Outcome<>();
        ServerApi.deleteCheckin(post.getActivityId(), deleted);
        // The delete answers the removed item, so its activity id must match the post's.
        assertEquals(post.getActivityId(), deleted.value(session.app).getActivityId());
        Outcome<ActivityFeedItem> gone = new Outcome<>();
        ServerApi.getProvider().getActivityFeedV2Service().getActivityFeedItem(post.getActivityId(), gone);
        ResponseException error = gone.error(session.app);
        assertEquals(404, error.getErrorCode());
        // After the delete, a read reaches the server-error callback with a 404 whose message
        // names the missing id.
        assertEquals("No such post: " + post.getActivityId(), error.getMessage());
    }

    @Test
    public void aCheckinPhotoGoesUpAsJpegAndTheServerServesIt() throws Exception {
        ApiSession session = new ApiSession(SignedInApp.create()).join();
        Outcome<ActivityFeedItem> posted = new Outcome<>();
        // A null target and null tags make a check-in that is about nothing in the event.
        ServerApi.createCheckin(null, "Our booth", null, posted);
        String activityId = posted.value(session.app).getActivityId();

        // The bytes only need to come back unchanged; the test compares them as a whole.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9};
        Outcome<Image> uploaded = new Outcome<>();
        ServerApi.uploadImage(activityId, jpeg, uploaded);
        String url = uploaded.value(session.app).getUrl();

        // A plain OkHttp client, outside the app's request queue, checks what the server serves at
        // the returned URL. The try block closes the response.
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals("image/jpeg", image.header("Content-Type"));
            assertArrayEquals(jpeg, image.body().bytes());
        }
        Outcome<ActivityFeedItem> read = new Outcome<>();
        ServerApi.getProvider().getActivityFeedV2Service().getActivityFeedItem(activityId, read);
        // The post now lists the upload as its first image.
        assertEquals(url, read.value(session.app).getImages().get(0).getUrl());
    }

    @Test
    public void refusedAndUnreachableCallsReachTheErrorCallbacks() {
        SignedInApp event = SignedInApp.create();
        // The poll "p1" has a single option "o1", so any other option id is refused.
        event.addData("Polls", "{\"Id\": \"p1\", \"Name\": \"Best talk?\", \"Options\": [{\"Id\": \"o1\", \"Name\": \"Keynote\"}]}");
        ApiSession session = new ApiSession(event).join();

        // The server's envelope (message and error code) becomes the ResponseException.
        Outcome<SinglePollResponse> refused = new Outcome<>();
        ServerApi.answerPoll("o9", "p1", refused);
        ResponseException error = refused.error(session.app);
        assertEquals(400, error.getErrorCode());
        assertEquals("No such option: o9", error.getMessage());
        // A refusal goes to handleServerError, which leaves noNetwork false.
        assertFalse(refused.noNetwork);

        // Without a server the call is told there is no network.
        Backend.stop();
        Outcome<SinglePollResponse> unreachable = new Outcome<>();
        // This answer is valid, so the failure can only come from the server being gone. The
        // @After still calls Backend.stop afterwards.
        ServerApi.answerPoll("o1", "p1", unreachable);
        assertEquals(ResponseException.NO_NETWORK_ERROR_CODE, unreachable.error(session.app).getErrorCode());
        assertTrue(unreachable.noNetwork);
    }

    @Test
    public void aMessageAnnouncedOnTheWebSocketIsFetchedFromAfterTheLastOneReceived() throws Exception {
        SignedInApp event = SignedInApp.create();
        String roomId = event.addData("Rooms", "{\"Type\": \"topic\", \"Name\": \"Lobby\"}")
                .getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
        // ChannelService takes the room as an int, while ChannelStateManager and MessageTable take
        // it as a string.
        int room = Integer.parseInt(roomId);
        ApiSession session = new ApiSession(event).join();
        Context context = WelreTorApplication.getInstance();
        ChannelService chat = ChannelService.getInstance(ServerApi.getProvider().getServiceInfo());

        Outcome<Void> joined = new Outcome<>();
        chat.joinRoom(room, joined);
        // The room is joined before any message is sent to it.
        joined.value(session.app);
        Outcome<JsonObject> first = new Outcome<>();
        chat.sendChatMessage(room, chatMessage("Hello"), first);
        assertEquals(1, first.value(session.app).get("Index").getAsInt());
        // As the send job does once the server numbered its message.
        ChannelStateManager.setLastReceivedMessageForRoomId(context, roomId, 1);

        // A copy-on-write list is used because the listener may be called from the socket's thread
        // while runUntil reads the list on the test thread.
        final List<WebSocketManager.WebSocketEvents> socketEvents = new CopyOnWriteArrayList<>();
        Object listener = new SocketListener(socketEvents);
        // The listener is registered before the socket is made, so that the opened event cannot be
        // missed.
        EventBus.getDefault().register(listener);
        WebSocketManager socket = WebSocketManager.getInstance(URI.create(ServerApi.getProvider().getServiceInfo().getApiChatWSSUrl()), context);
        try {
            WebSocketRequest subscription = new WebSocketRequest();
            subscription.mType = WebSocketManager.WebSocketSubscriptionType.CHAT;
            subscription.args = room;
            // The subscription asks for the room's chat announcements, keyed by the room number.
            socket.subscribe(subscription);
            session.app.runUntil(() -> socketEvents.contains(WebSocketManager.WebSocketEvents.WEB_SOCKET_OPENED), ApiSession.TIMEOUT);
            // The subscription frame went out before the event; give the server a moment to read it.
            Thread.sleep(300);

            Outcome<JsonObject> second = new Outcome<>();
            chat.sendChatMessage(room, chatMessage("Anyone at the keynote?"), second);
            // The server numbers messages per room, so the second one gets index 2.
            assertEquals(2, second.value(session.app).get("Index").getAsInt());
            session.app.runUntil(() -> storedMessages(context, roomId).size() > 0, ApiSession.TIMEOUT);
            // Only message 2 is stored. The app fetched from after index 1, the last index
            // recorded above, and message 1 was never stored locally.
            assertEquals(Arrays.asList("2:Anyone at the keynote?"), storedMessages(context, roomId));
        } finally {
            // Closing the socket and unregistering keep later tests from seeing this socket or its
            // events.
            socket.closeSocket();
            EventBus.getDefault().unregister(listener);
        }
    }

    private static JSONObject chatMessage(String text) throws Exception {
        // The shape a text chat message takes: a "Type" and a "Data" object holding the "body".
        return new JSONObject().put("Type", "text").put("Data", new JSONObject().put("body", text));
    }

    /** "index:body" of each message the app stored for the room. */
    private static List<String> storedMessages(Context context, String roomId) {
        List<String> messages = new ArrayList<>();
        // Rows come back in MessageTable's default order. try-with-resources closes the cursor,
        // and a null cursor yields an empty list.
        try (Cursor cursor = context.getContentResolver().query(MessageTable.buildMessageForRoomIdUri(roomId), null,
                null, null, MessageTable.DEFAULT_SORT)) {
            while (cursor != null && cursor.moveToNext()) {
                messages.add(cursor.getInt(cursor.getColumnIndexOrThrow(MessageTable.MessageColumns.INDEX)) + ":"
                        + cursor.getString(cursor.getColumnIndexOrThrow(MessageTable.MessageColumns.DATA)));
            }
        }
        return messages;
    }

    /** Hears the web socket's opening and closing, which WebSocketManager posts on the EventBus. */
    public static class SocketListener {
        /**
         * The same list the test polls in runUntil.
         */
        private final List<WebSocketManager.WebSocketEvents> events;

        SocketListener(List<WebSocketManager.WebSocketEvents> events) {
            this.events = events;
        }

        /**
         * greenrobot's EventBus finds handlers by the public method name onEvent and the event's
         * type.
         */
        public void onEvent(WebSocketEvent event) {
            events.add(event.getState());
        }
    }
}
