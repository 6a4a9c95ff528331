package me.welretor.db.dao;

import static me.welretor.db.dao.Rows.column;
import static me.welretor.db.dao.Rows.resolver;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.welretor.R;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.ui.channels.DirectMessagingFragment;

/**
 * Chat messages as the chat server sends them, stored through MessageDAO and read back as the chat
 * screens' loaders read them for BaseChatAdapter, which takes its columns by position.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatProviderTest {

    /**
     * Two messages of one room; the room id is not in the JSON and serverMessages sets it on each
     * message.
     */
    private static final String SERVER_MESSAGES = "[{\"Index\":1,\"UserId\":\"u1\",\"Type\":\"TEXT\",\"Data\":{\"body\":\"Hello\"},"
            + "\"Created\":\"2030-05-01T10:00:00+0000\"},{\"Index\":2,\"UserId\":\"u2\",\"Type\":\"TEXT\",\"Data\":{\"body\":\"Hi back\"},"
            + "\"Created\":\"2030-05-01T10:01:00+0000\"}]";

    /**
     * Parses a fresh list on every call, so each room gets its own Message objects.
     */
    private static List<Message> serverMessages(int roomId) {
        List<Message> messages = BaseJsonParser.getGson().fromJson(SERVER_MESSAGES, new TypeToken<List<Message>>() {}.getType());
        for (Message message : messages) {
            message.setRoom_id(roomId);
        }
        return messages;
    }

    @Test
    public void roomMessagesReachTheChatListWithSenderTimeTextAndStatusWhereItReadsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same server messages are cached for rooms 7 and 8, so the same indexes exist in both
        // rooms and every query and update below must be narrowed by room.
        new MessageDAO().cacheAll(context, serverMessages(7));
        new MessageDAO().cacheAll(context, serverMessages(8));
        // Reads the private projection the direct messaging screen queries with, so the column
        // positions checked below are the screen's own.
        Field field = DirectMessagingFragment.class.getDeclaredField("MESSAGE_PROJECTION");
        field.setAccessible(true);
        String[] projection = (String[]) field.get(null);

        // Newest first, as the chat loaders sort; columns 4 to 7 as BaseChatAdapter reads them.
        Cursor cursor = resolver().query(MessageTable.buildMessageForRoomIdUri("7"), projection, null, null, "message_index DESC");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("u2", cursor.getString(4));
        // The Created time of message 2, 2030-05-01T10:01:00+0000, in milliseconds since the
        // epoch: 1903824000 s for the day plus 36060 s for 10:01.
        assertEquals(1903860060000L, cursor.getLong(5));
        assertEquals("Hi back", cursor.getString(6));
        // Messages cached from the server have status 0.
        assertEquals(0, cursor.getInt(7));
        // Column 1 holds the room id.
        assertEquals(7, cursor.getInt(1));
        cursor.close();

        // A send that failed is marked, and the message read back for the resend keeps its text.
        String authority = context.getString(R.string.provider_authority);
        // Sets status 1 on one message of room 7; the query below selects that message by this
        // status.
        resolver().applyBatch(authority, new MessageDAO().updateMessageSendStatus("7", 2, 1));
        cursor = resolver().query(MessageTable.buildMessageForRoomIdUri("7"), projection, "status = 1", null, null);
        cursor.moveToFirst();
        // The Message built from the cursor must carry the body back for the resend.
        assertEquals("Hi back", new Message(cursor).getData().getBody());
        cursor.close();

        // Once sent, the message moves to the server's index and counts as sent.
        resolver().applyBatch(authority, new MessageDAO().updateMessageIndex("7", 2, 42));
        // Index 2 is now 42, and room 7 still holds two rows.
        assertEquals(Arrays.asList("1", "42"), column(MessageTable.buildMessageForRoomIdUri("7"), "message_index"));
        // The message marked with status 1 reads 0 again once its index is updated.
        assertEquals(Arrays.asList("0", "0"), column(MessageTable.buildMessageForRoomIdUri("7"), "status"));

        // Leaving a room deletes its messages only.
        resolver().delete(MessageTable.buildMessageForRoomIdUri("7"), null, null);
        // Deleting by the room URI leaves room 7 without rows.
        assertEquals(Collections.emptyList(), column(MessageTable.buildMessageForRoomIdUri("7"), "body"));
        // Room 8 still holds both messages cached for it.
        assertEquals(Arrays.asList("Hello", "Hi back"), column(MessageTable.buildMessageForRoomIdUri("8"), "body"));
    }
}
