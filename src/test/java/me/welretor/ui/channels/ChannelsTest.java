/*
 * Each test builds a ChatEvent, whose event already holds Grace and the Channels and Messages grid
 * entries, signs Ada in through it and drives the app by tapping shown texts and waiting with
 * runUntil. It then checks both the screen and the server's side, through serverRoom,
 * serverMessages or the Blocked collection. The backend is started before each test and stopped
 * after it, once ChatEvent.forgetEarlierApps has dropped the app's static singletons.
 * openChatListening and SocketListener wait on the EventBus for the chat socket to open, so
 * Grace's messages are pushed to Ada.
 */
package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import de.greenrobot.event.EventBus;
import me.welretor.AppDriver;
import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.events.WebSocketEvent;
import me.welretor.util.ChannelUnreadMessageHandler;

/**
 * The messaging jobs as the signed-in attendee, Ada, runs them from the main screen, with Grace
 * (ChatEvent) on the other side: topic channels, a session's channel, direct messages, sending,
 * receiving over the web socket and blocking.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    /**
     * Taken from ChatEvent, which takes it from SignedInApp, so every wait here uses the same
     * limit as the fixture's own waits.
     */
    private static final long TIMEOUT = ChatEvent.TIMEOUT;

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        // Runs before the backend stops, so the chat socket is closed and the static state is
        // cleared while the server is still up.
        ChatEvent.forgetEarlierApps();
        Backend.stop();
    }

    @Test
    public void topicChannelsAreListedReadAlongAndJoined() {
        ChatEvent chat = new ChatEvent();
        // Grace is the only member, so Ada sees the channel as "1 member" and must join before she
        // can write.
        String lobby = chat.addTopic("Lobby", chat.otherId);
        // Grace posts before Ada signs in, so the message is already on the server when Ada, not
        // yet a member, opens the channel.
        chat.otherSays(lobby, "Welcome all");
        AppDriver app = chat.event.signIn();

        ChatEvent.tapWhenShown(app, "Channels");
        app.runUntil(() -> app.visibleTexts().contains("Lobby"), TIMEOUT);
        assertTrue(app.visibleTexts().contains("1 member"));
        ChatEvent.tapWhenShown(app, "Lobby");
        app.runUntil(() -> app.visibleTexts().contains("Welcome all"), TIMEOUT);
        assertFalse(app.current().findViewById(R.id.input_msg_text).isEnabled());

        ChatEvent.tapWhenShown(app, "Join");
        app.runUntil(() -> !app.visibleTexts().contains("Join"), TIMEOUT);
        // The comparison is on the exact JSON text: Grace, made a member by addTopic, comes first
        // and Ada's join is expected at the end, e.g. ["<grace>","<ada>"].
        assertEquals("[\"" + chat.otherId + "\",\"" + chat.event.userId + "\"]", chat.serverRoom("TOPIC").get("Members").toString());
        assertTrue(app.current().findViewById(R.id.input_msg_text).isEnabled());
    }

    @Test
    public void aSessionsChannelIsOpenedFromTheSessionAndJoined() {
        ChatEvent chat = new ChatEvent();
        // addData answers the stored records as an array; element 0 carries the Id the server gave
        // the new list, which the item below uses as its ListId.
        String list = chat.event.addData("Lists", "{\"Name\": \"Sessions\"}").getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
        String keynote = chat.event.addData("Items", "{\"Name\": \"Keynote\", \"ListId\": \"" + list + "\","
                + " \"StartDate\": \"2030-05-01T10:00:00Z\", \"EndDate\": \"2030-05-01T11:00:00Z\"}")
                .getAsJsonArray().get(0).getAsJsonObject().get("Id").getAsString();
        SignedInApp.post("/organiser/events/" + chat.event.eventId + "/grid",
                "{\"Title\": \"Keynote\", \"Url\": {\"Android\": \"dd://item/" + keynote + "\"}}");
        AppDriver app = chat.event.signIn();

        ChatEvent.tapWhenShown(app, "More");
        ChatEvent.tapWhenShown(app, "Keynote");
        ChatEvent.tapWhenShown(app, "Chat");
        // The server opens the session's channel on the first request; the screen then shows it.
        app.runUntil(() -> app.current() instanceof MessagingActivity && app.visibleTexts().contains("Join"), TIMEOUT);
        // serverRoom answers the first SESSION room, or null if there is none; the test expects
        // the Chat tap to have made exactly this one.
        JsonObject room = chat.serverRoom("SESSION");
        assertEquals(keynote, room.get("SessionId").getAsString());
        assertEquals("Keynote", room.get("Title").getAsString());
        assertTrue(app.visibleTexts().contains("Keynote"));

        ChatEvent.tapWhenShown(app, "Join");
        // The server's member list is checked first, then the input, which is enabled only once
        // the app has seen the join.
        app.runUntil(() -> chat.serverRoom("SESSION").get("Members").toString().contains(chat.event.userId), TIMEOUT);
        app.runUntil(() -> app.current().findViewById(R.id.input_msg_text).isEnabled(), TIMEOUT);
    }

    @Test
    public void aDirectMessageRoomIsMadeWithAnotherAttendeeAndListed() {
        ChatEvent chat = new ChatEvent();
        AppDriver app = chat.event.signIn();
        ChatEvent.tapWhenShown(app, "Messages");
        // Before any room exists the room list shows this empty text.
        assertTrue(app.visibleTexts().contains("No Messages"));

        chat.openChatWithOther(app);
        assertTrue(app.visibleTexts().contains("Grace Hopper"));
        // Here Ada, who opened the room, comes before Grace in the stored member list.
        assertEquals("[\"" + chat.event.userId + "\",\"" + chat.otherId + "\"]", chat.serverRoom("GROUP").get("Members").toString());

        // Back through the attendee list to the room list, which now holds the room with Grace.
        app.current().onBackPressed();
        // Lets the first back press finish, leaving the attendee list on top before the second
        // press returns to the main tabs.
        app.idle();
        app.current().onBackPressed();
        app.runUntil(MainTabActivity.class, TIMEOUT);
        app.runUntil(() -> app.visibleTexts().contains("Grace Hopper"), TIMEOUT);
        assertFalse(app.visibleTexts().contains("No Messages"));
        // A draft left in the room (saved as the room was left) is there to send.
        ChannelStateManager.setEditTextStateForRoomId(app.current(), chat.serverRoom("GROUP").get("Id").getAsString(), "See you at lunch");
        ChatEvent.tapWhenShown(app, "Grace Hopper");
        app.runUntil(() -> app.current() instanceof MessagingActivity
                && app.current().findViewById(R.id.input_msg_text).isEnabled(), TIMEOUT);
        assertEquals("See you at lunch", ((EditText) app.current().findViewById(R.id.input_msg_text)).getText().toString());
        // A non-blank draft enables send on its own, with no typing.
        assertTrue(app.current().findViewById(R.id.message_post_button).isEnabled());
    }

    @Test
    public void aMessageSentShowsInTheChatAndReachesTheServer() {
        ChatEvent chat = new ChatEvent();
        AppDriver app = chat.event.signIn();
        chat.openChatWithOther(app);
        String room = chat.serverRoom("GROUP").get("Id").getAsString();

        ChatEvent.write(app, "Hello Grace");
        app.runUntil(() -> app.visibleTexts().contains("Hello Grace"), TIMEOUT);
        // A sent message clears the input.
        assertEquals("", ((EditText) app.current().findViewById(R.id.input_msg_text)).getText().toString());
        // The screen can show the message before the server holds it, so the server is awaited
        // separately; serverMessages formats it as "<ada id>: Hello Grace".
        app.runUntil(() -> !chat.serverMessages(room).isEmpty(), TIMEOUT);
        assertEquals(chat.event.userId + ": Hello Grace", chat.serverMessages(room));
    }

    @Test
    public void aMessageFromAnotherAttendeeArrivesOverTheWebSocket() {
        ChatEvent chat = new ChatEvent();
        AppDriver app = chat.event.signIn();
        // The socket must be open and subscribed before Grace posts, or her message would not be
        // pushed to this chat.
        String room = openChatListening(chat, app);
        ChannelUnreadMessageHandler unread = new ChannelUnreadMessageHandler(app.current());
        // The handler reads the app's unread counts; nothing is unread before Grace writes.
        assertEquals(0, unread.getAllChannelUnreadMessageCount());

        chat.otherSays(room, "Hi Ada");
        app.runUntil(() -> app.visibleTexts().contains("Hi Ada"), TIMEOUT);
        // One message from Grace gives a total of 1 and an entry of 1 for this room's id.
        assertEquals(1, unread.getAllChannelUnreadMessageCount());
        assertEquals(1, unread.getRoomUnreadMessageMap().get(room).getUnreadMessage());
    }

    @Test
    public void theSenderIsBlockedAndUnblockedFromTheProfileCard() {
        ChatEvent chat = new ChatEvent();
        AppDriver app = chat.event.signIn();
        String room = openChatListening(chat, app);
        chat.otherSays(room, "Hi Ada");
        app.runUntil(() -> app.visibleTexts().contains("Hi Ada"), TIMEOUT);

        RecyclerView messages = (RecyclerView) app.current().findViewById(R.id.chat_view_messages);
        // Grace's message is the only one in the chat, so position 0 holds her profile picture.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_profile_pic_view).performClick();
        app.idle();
        Dialog card = ShadowDialog.getLatestDialog();
        TextView name = (TextView) card.findViewById(R.id.profile_name);
        // The card fills in the name after it is shown, so the test waits for it before using the
        // card.
        app.runUntil(() -> "Grace Hopper".equals(name.getText().toString()), TIMEOUT);
        // Blocking asks for confirmation; the positive button of that alert carries the block out.
        card.findViewById(R.id.block).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        TextView block = (TextView) card.findViewById(R.id.block_button_text);
        // The label changes as soon as the click is handled, before the server's Blocked data is
        // checked.
        assertEquals("Blocked", block.getText().toString());
        app.runUntil(() -> blocked(chat).contains(chat.otherId), TIMEOUT);

        // Unblocking has no confirmation dialog: the label turns back at once and the server list
        // is then awaited until empty.
        card.findViewById(R.id.block).performClick();
        assertEquals("Block", block.getText().toString());
        app.runUntil(() -> blocked(chat).equals("[]"), TIMEOUT);
    }

    /** What the server holds as blocked in the event. */
    private static String blocked(ChatEvent chat) {
        // The Blocked collection as JSON text, so callers test it with contains or against "[]".
        return SignedInApp.get("/organiser/events/" + chat.event.eventId + "/data/Blocked").toString();
    }

    /**
     * Opens the chat with Grace and works until its web socket is open and subscribed, so that the
     * server announces Grace's messages to it; answers the room's id.
     */
    static String openChatListening(ChatEvent chat, AppDriver app) {
        SocketListener socket = new SocketListener();
        // Registered before the chat opens so that the open event cannot be missed, and
        // unregistered once it was heard.
        EventBus.getDefault().register(socket);
        chat.openChatWithOther(app);
        app.runUntil(() -> socket.opened, TIMEOUT);
        EventBus.getDefault().unregister(socket);
        // The subscription went out as the socket opened; give the server a moment to read it.
        try {
            // A fixed 300 ms pause; if interrupted, the thread's interrupt flag is set again.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return chat.serverRoom("GROUP").get("Id").getAsString();
    }

    /** Hears the opening of the chat's web socket, which WebSocketManager posts on the EventBus. */
    public static class SocketListener {
        /**
         * Volatile so the runUntil check sees a write made on whatever thread posts the event.
         */
        volatile boolean opened;

        public void onEvent(WebSocketEvent event) {
            // The OR keeps the flag true once the open state was seen, whatever events follow.
            opened |= event.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_OPENED;
        }
    }
}
