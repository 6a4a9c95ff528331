package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

/**
 * Removes the offline files of an event that is being left: downloads still under way are
 * cancelled, and the files already downloaded are deleted.
 */
public class DownloadedFileCleaner {

    private final Context mContext;

    public DownloadedFileCleaner(Context context) {
        mContext = context;
    }

    /**
     * DownloadManager lists only this app's downloads, so every one that has not ended is ours
     * to cancel.
     */
    public void cancelAllPendingDownloads() {
        DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // The statuses are bit flags, so one query matches all three states. Successful and failed
        // downloads are not touched.
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PAUSED);
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        try {
            int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
            while (cursor.moveToNext()) {
                // remove() both stops the download and deletes any partial file it left.
                downloadManager.remove(cursor.getLong(idColumn));
            }
        } finally {
            cursor.close();
        }
    }

    public void deleteAllDownloadedFiles() {
        // This is null when external storage is not available, and then nothing is deleted.
        File externalFiles = mContext.getExternalFilesDir(null);
        if (externalFiles != null) {
            deleteRecursively(new File(externalFiles, DownloadFileUtils.getDownloadFolderName(mContext)));
        }
    }

    /**
     * Children are deleted before their folder, because File.delete removes only empty
     * directories. listFiles is null for a plain file or a missing path. A failed delete is
     * ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
