package me.welretor.ui.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.cache.channels.MessagingManager;

/**
 * The rules the messaging jobs rest on: what may be sent, a send the server refuses (marked,
 * and sent again by a tap), a channel whose posting the organiser turned off, and a join or block
 * the server refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {

    private static final long TIMEOUT = ChatEvent.TIMEOUT;

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        // Runs before the backend stops, so the app's chat socket is closed while its server still
        // runs.
        ChatEvent.forgetEarlierApps();
        Backend.stop();
    }

    @Test
    public void aBlankMessageCannotBeSentAndARefusedOneIsSentAgainByATap() {
        ChatEvent chat = new ChatEvent();
        AppDriver app = chat.event.signIn();
        chat.openChatWithOther(app);
        EditText input = (EditText) app.current().findViewById(R.id.input_msg_text);
        // Whitespace alone counts as blank, so the send button stays disabled.
        input.setText("   ");
        assertFalse(app.current().findViewById(R.id.message_post_button).isEnabled());
        input.setText("Hi");
        assertTrue(app.current().findViewById(R.id.message_post_button).isEnabled());

        // The organiser takes Ada out of the room: the server refuses her message.
        JsonObject room = chat.serverRoom("GROUP");
        String roomId = room.get("Id").getAsString();
        // Only the server's room is changed; the open chat is not told and still lets the message
        // go out.
        room.add("Members", JsonParser.parseString("[\"" + chat.otherId + "\"]"));
        chat.event.addData("Rooms", room.toString());
        ChatEvent.write(app, "Are you there?");
        // A refused message shows as its text, a newline, then the send error; the tap below needs
        // this exact string.
        String failed = "Are you there?\n" + app.current().getString(R.string.send_message_error);
        app.runUntil(() -> app.visibleTexts().contains(failed), TIMEOUT);
        // An empty string means the server holds no message for the room.
        assertEquals("", chat.serverMessages(roomId));

        // Back in the room, a tap on the failed message sends it again.
        room.add("Members", JsonParser.parseString("[\"" + chat.event.userId + "\", \"" + chat.otherId + "\"]"));
        chat.event.addData("Rooms", room.toString());
        ChatEvent.tap(app.current(), failed);
        app.runUntil(() -> app.visibleTexts().contains("Are you there?"), TIMEOUT);
        // The server holds exactly one message, so the refused try left nothing behind.
        assertEquals(chat.event.userId + ": Are you there?", chat.serverMessages(roomId));
    }

    @Test
    public void aChannelWithPostingTurnedOffRefusesTheMessageAndIsRemoved() {
        ChatEvent chat = new ChatEvent();
        String lobby = chat.addTopic("Lobby", chat.event.userId);
        AppDriver app = chat.event.signIn();
        ChatEvent.tapWhenShown(app, "Channels");
        ChatEvent.tapWhenShown(app, "Lobby");
        app.runUntil(() -> app.current() instanceof MessagingActivity
                && app.current().findViewById(R.id.input_msg_text).isEnabled(), TIMEOUT);

        // Posting is turned off on the server only; the chat's input stays enabled, so the send
        // goes out and is refused.
        chat.event.addData("Rooms", "{\"Id\": \"" + lobby + "\", \"Type\": \"TOPIC\", \"Title\": \"Lobby\", \"Members\": [\""
                + chat.event.userId + "\"], \"IsDisabled\": true}");
        ChatEvent.write(app, "Anyone here?");
        app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, TIMEOUT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.current().getString(R.string.disabled_channel_post_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", chat.serverMessages(lobby));

        // OK leaves the chat; the channel is gone from the list.
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // "Nothing here." is the empty channel list; Lobby was the only channel.
        app.runUntil(() -> !(app.current() instanceof MessagingActivity) && app.visibleTexts().contains("Nothing here."), TIMEOUT);
        assertFalse(app.visibleTexts().contains("Lobby"));
    }

    @Test
    public void aJoinOrBlockTheServerRefusesIsUndone() {
        ChatEvent chat = new ChatEvent();
        // With no members, the signed-in attendee is offered Join.
        String lobby = chat.addTopic("Lobby");
        AppDriver app = chat.event.signIn();
        ChatEvent.tapWhenShown(app, "Channels");
        ChatEvent.tapWhenShown(app, "Lobby");
        app.runUntil(() -> app.visibleTexts().contains("Join"), TIMEOUT);

        // The organiser closes the channel to Ada meanwhile: the join fails and can be tried again.
        chat.event.addData("Rooms", "{\"Id\": \"" + lobby + "\", \"Type\": \"GROUP\", \"Title\": \"Lobby\", \"Members\": [\""
                + chat.otherId + "\"]}");
        ChatEvent.tapWhenShown(app, "Join");
        app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, TIMEOUT);
        assertEquals(app.current().getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(app.visibleTexts().contains("Join"));
        assertTrue(app.current().findViewById(R.id.topic_join_button).isEnabled());
        // The server's member list is unchanged, so the join did not go through.
        assertEquals("[\"" + chat.otherId + "\"]", chat.serverRoom("GROUP").get("Members").toString());

        // A user the server does not know is blocked at once on the device, and unblocked when the
        // server refuses.
        MessagingManager messaging = MessagingManager.getInstance(app.current());
        messaging.addBlockedUser(new ChannelBlockedUser("404404", new Date()));
        // The block applies on the device at once, before the server answers; the wait below
        // covers the undo.
        assertTrue(messaging.isUserBlocked("404404"));
        app.runUntil(() -> !messaging.isUserBlocked("404404"), TIMEOUT);
    }
}
