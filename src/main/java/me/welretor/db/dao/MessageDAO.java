package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.channels.Message;
import me.welretor.db.tables.channnel.MessageTable;

/**
 * Writes chat messages to the provider.
 */
public class MessageDAO {

    /**
     * Stores the messages in one bulk insert; a message already stored under the same room and
     * index is replaced.
     */
    public void cacheAll(Context context, List<Message> messages) {
        // One entry per message, in list order; an empty list still makes one bulkInsert call with
        // an empty array.
        ContentValues[] values = new ContentValues[messages.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = messages.get(i).getContentValues();
        }
        context.getContentResolver().bulkInsert(MessageTable.CONTENT_URI, values);
    }

    /**
     * Builds the update that moves a sent message from its provisional index to the server's
     * index and marks it sent.
     */
    public ArrayList<ContentProviderOperation> updateMessageIndex(String roomId, int index, int newIndex) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The old index is bound as text and matched only inside the room the URI names; if no
        // message has it, nothing changes. Returned as a list so callers can join it to one batch.
        operations.add(ContentProviderOperation.newUpdate(MessageTable.buildMessageForRoomIdUri(roomId))
                .withSelection(MessageTable.MessageColumns.INDEX + " = ?", new String[]{Integer.toString(index)})
                .withValue(MessageTable.MessageColumns.INDEX, newIndex)
                .withValue(MessageTable.MessageColumns.STATUS, 0)
                .build());
        return operations;
    }

    /**
     * Builds the update of one message's send status.
     */
    public ArrayList<ContentProviderOperation> updateMessageSendStatus(String roomId, int index, int status) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Same selection as the index update; the status value is stored exactly as passed.
        operations.add(ContentProviderOperation.newUpdate(MessageTable.buildMessageForRoomIdUri(roomId))
                .withSelection(MessageTable.MessageColumns.INDEX + " = ?", new String[]{Integer.toString(index)})
                .withValue(MessageTable.MessageColumns.STATUS, status)
                .build());
        return operations;
    }
}
