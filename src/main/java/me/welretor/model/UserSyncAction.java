package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import me.welretor.db.tables.UserSyncTable.UserSyncColumns;

/**
 * One action of the signed-in user (a like, a favorite, a poll answer, ...) as kept in the user
 * sync table. The mapping id is what the action is about, for example the item id of a favorite;
 * the metadata holds an extra value such as the chosen poll option.
 */
public class UserSyncAction {

    private UserAction type;
    private String mappingId;
    private String metadata;
    private boolean isWaitlisted;

    /**
     * Leaves type null. Set a type before calling getContentValues, which dereferences it.
     */
    public UserSyncAction() {
    }

    /**
     * Reads a user_sync row by column name. The type column holds the UserAction ordinal. A
     * projection without metadata or is_waitlisted leaves those at null and false.
     */
    public UserSyncAction(Cursor cursor) {
        // An ordinal outside UserAction's range throws ArrayIndexOutOfBoundsException; for
        // example, 7 fails with the seven kinds. The type and mapping_id columns are required.
        this.type = UserAction.values()[cursor.getInt(cursor.getColumnIndexOrThrow(UserSyncColumns.TYPE))];
        this.mappingId = cursor.getString(cursor.getColumnIndexOrThrow(UserSyncColumns.MAPPING_ID));
        int metadataIndex = cursor.getColumnIndex(UserSyncColumns.METADATA);
        if (metadataIndex != -1) {
            this.metadata = cursor.getString(metadataIndex);
        }
        int waitlistedIndex = cursor.getColumnIndex(UserSyncColumns.IS_WAITLISTED);
        if (waitlistedIndex != -1) {
            // Only exactly 1 counts as waitlisted; 0, 2 or any other value reads as false.
            this.isWaitlisted = cursor.getInt(waitlistedIndex) == 1;
        }
    }

    /**
     * The row for the user sync table; the type is stored as its ordinal, as the table's delete
     * selection expects.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        // A null type throws NullPointerException here.
        values.put(UserSyncColumns.TYPE, type.ordinal());
        values.put(UserSyncColumns.MAPPING_ID, mappingId);
        // A null metadata is stored as an explicit NULL.
        values.put(UserSyncColumns.METADATA, metadata);
        // Stored as 1 or 0, the same encoding the cursor constructor reads back.
        values.put(UserSyncColumns.IS_WAITLISTED, isWaitlisted ? 1 : 0);
        return values;
    }

    public UserAction getType() {
        return type;
    }

    public void setType(UserAction type) {
        this.type = type;
    }

    public String getMappingId() {
        return mappingId;
    }

    public void setMappingId(String mappingId) {
        this.mappingId = mappingId;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public boolean getIsWaitlisted() {
        return isWaitlisted;
    }

    public void setIsWaitlisted(boolean isWaitlisted) {
        this.isWaitlisted = isWaitlisted;
    }
}
