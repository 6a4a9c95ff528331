package me.welretor.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the media scanner, which Robolectric only records: each file is added to the
 * media store (MediaStoreStandIn) and the callback hears its new content URI, on a thread of the
 * scanner's own, as on a device.
 */
@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(final Context context, final String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        // The scan runs on a new thread, so the callback arrives off the calling thread and a test
        // must wait for it.
        new Thread(() -> {
            for (String path : paths) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // The mimeTypes argument is ignored, and every path is inserted as an image,
                // whatever its type.
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // A null callback is allowed; the file is still inserted.
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }
}
