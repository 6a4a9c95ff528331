package me.welretor.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Stand-in for a device's image providers, which Robolectric lacks: the media store
 * (MediaStore.Images, authority "media": one row and one file per image, by content URI, with
 * the "_data" path, "_display_name" and "orientation" columns) and a photos app whose picked
 * images are read through its own provider. Rows are added by insert, as MediaStore.insertImage
 * and the media scanner do. An image's content is read and written as a stream of its file
 * (the content resolver's streams, as the JVM cannot close Robolectric's file descriptors).
 */
public class MediaStoreStandIn extends ContentProvider {

    public static final String PHOTOS_AUTHORITY = "com.google.android.apps.photos.content";

    private final Map<Uri, File> mFiles = new LinkedHashMap<>();
    private int mNextId = 1;

    /** Registers the media store's provider. */
    public static MediaStoreStandIn installMediaStore() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** Registers a photos app's provider, which holds the given JPEG as a picked image; answers its URI. */
    public static Uri installPhotosAppWith(byte[] jpeg) {
        MediaStoreStandIn photos = Robolectric.setupContentProvider(MediaStoreStandIn.class, PHOTOS_AUTHORITY);
        Uri uri = Uri.parse("content://" + PHOTOS_AUTHORITY + "/-1/1/content%3A%2F%2Fmedia%2Fexternal%2Fimages%2Fmedia%2F77/ORIGINAL/NONE/1");
        File file = new File(photos.getContext().getCacheDir(), "photos-app-picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        photos.keep(uri, file);
        return uri;
    }

    /** How many images the provider holds. */
    public synchronized int count() {
        return mFiles.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A new image; its file is the "_data" given (a scanned file) or a new one. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int id = mNextId++;
        String path = values == null ? null : values.getAsString(MediaStore.Images.Media.DATA);
        Uri row = ContentUris.withAppendedId(uri, id);
        keep(row, path != null ? new File(path) : new File(getContext().getCacheDir(), "media-" + id + ".jpg"));
        return row;
    }

    private void keep(Uri uri, final File file) {
        mFiles.put(uri, file);
        Shadows.shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                return null;
            }
        });
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** The image the URI names, or those of the table whose "_data" is the one selection argument. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Uri, File> image : mFiles.entrySet()) {
            if (matches(image, uri, selection, selectionArgs)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    if (MediaStore.Images.Media.DATA.equals(projection[i])) {
                        row[i] = image.getValue().getPath();
                    } else if (MediaStore.Images.Media.DISPLAY_NAME.equals(projection[i])) {
                        row[i] = image.getValue().getName();
                    } else if (MediaStore.Images.ImageColumns.ORIENTATION.equals(projection[i])) {
                        row[i] = 0;
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (Iterator<Map.Entry<Uri, File>> images = mFiles.entrySet().iterator(); images.hasNext(); ) {
            if (matches(images.next(), uri, selection, selectionArgs)) {
                images.remove();
                count++;
            }
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    private static boolean matches(Map.Entry<Uri, File> image, Uri uri, String selection, String[] selectionArgs) {
        if (image.getKey().equals(uri)) {
            return true;
        }
        return selection != null && image.getKey().toString().startsWith(uri.toString() + "/")
                && image.getValue().getPath().equals(selectionArgs[0]);
    }
}
