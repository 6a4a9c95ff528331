package me.welretor.model;

import android.database.Cursor;

import me.welretor.db.tables.ItemFileTable.ItemFileColumns;

/**
 * A file attached to an item, as sent by the server and as stored in the item file table. The
 * download fields say whether a copy has been downloaded for offline use.
 */
public class ItemFile {

    private String id;
    private String name;
    private String url;

    /**
     * The DownloadManager reference of the offline copy.
     */
    public long downloadId;
    public boolean isDownloaded;

    /**
     * Reads an item file row by column name.
     */
    public ItemFile(Cursor cursor) {
        // Every column must be in the cursor, because getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing one.
        this.id = cursor.getString(cursor.getColumnIndexOrThrow(ItemFileColumns.ITEM_FILE_ID));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(ItemFileColumns.NAME));
        this.url = cursor.getString(cursor.getColumnIndexOrThrow(ItemFileColumns.URL));
        this.downloadId = cursor.getLong(cursor.getColumnIndexOrThrow(ItemFileColumns.DOWNLOAD_ID));
        // Only a stored 1 counts as downloaded; any other value reads as not downloaded.
        this.isDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow(ItemFileColumns.IS_DOWNLOADED)) == 1;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
