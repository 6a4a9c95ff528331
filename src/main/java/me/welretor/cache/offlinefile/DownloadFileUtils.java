package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Where offline files are downloaded to, and how a downloaded file is opened.
 */
public final class DownloadFileUtils {

    /**
     * The folder, in the app's external files directory, that every offline download goes to;
     * DownloadedFileCleaner empties it.
     */
    private static final String DOWNLOAD_FOLDER_NAME = "offline_files";

    private DownloadFileUtils() {
    }

    /**
     * The context is not used, so every caller gets the same folder name.
     */
    public static String getDownloadFolderName(Context context) {
        return DOWNLOAD_FOLDER_NAME;
    }

    /**
     * Points the intent at the file DownloadManager stored under this id, with the type it
     * recorded, and lets the opening app read it.
     */
    public static void setDataAndTypeOnIntentWithDownloadFileId(Context context, long downloadId, Intent intent) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // DownloadManager gives null here for an id that is not a completed download.
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        String mimeType = downloadManager.getMimeTypeForDownloadedFile(downloadId);
        intent.setDataAndType(uri, mimeType);
        // The grant lets the opening app read a content URI it holds no permission for.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
