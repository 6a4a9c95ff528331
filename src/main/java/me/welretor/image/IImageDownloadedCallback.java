package me.welretor.image;

import android.net.Uri;

/**
 * Told, on the main thread, the media store Uri of an image once it has been downloaded and
 * indexed.
 */
public interface IImageDownloadedCallback {

    void imageDownloaded(Uri downloadedImageUri);
}
