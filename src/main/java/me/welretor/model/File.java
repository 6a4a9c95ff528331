package me.welretor.model;

import android.database.Cursor;

import me.welretor.db.tables.FileTable.FileColumns;

/**
 * A file link of a list, as stored in the file table. The download fields say whether a copy has
 * been downloaded for offline use.
 */
public class File {

    private String id;
    private String name;
    private String url;

    /**
     * The DownloadManager reference of the offline copy.
     */
    public long downloadId;
    public boolean isDownloaded;

    /**
     * Reads a file row by column name.
     */
    public File(Cursor cursor) {
        // Every column must be in the cursor, because getColumnIndexOrThrow throws
        // IllegalArgumentException for a missing one.
        this.id = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.FILE_ID));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.NAME));
        this.url = cursor.getString(cursor.getColumnIndexOrThrow(FileColumns.URL));
        this.downloadId = cursor.getLong(cursor.getColumnIndexOrThrow(FileColumns.DOWNLOAD_ID));
        // The flag is stored as an integer. Only 1 counts as downloaded and any other value as
        // not.
        this.isDownloaded = cursor.getInt(cursor.getColumnIndexOrThrow(FileColumns.IS_DOWNLOADED)) == 1;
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
