/*
 * Encodes local images as JPEG bytes and sends them to the server, either as check-in photos or as
 * the user's profile photo, one photo at a time. A factory method sets one kind flag, and that
 * flag picks how the image is decoded and which ServerApi call sends it. Contact photos are
 * decoded from a content URI, and the rest are sampled from a file. upload drives the loop: it
 * notifies the listener once, then for each URI gets the bytes, sends them, optionally deletes the
 * MediaStore row and advances the photo counter. After a full run the URI list is cleared, so a
 * second call sends nothing.
 */
package me.welretor.api.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.image.ImageResizerUtil;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class ImageUploader {

    private static final String TAG = ImageUploader.class.getSimpleName();

    /**
     * The id passed to the check-in upload. Profile and contact uploads ignore it.
     */
    private String mCheckinId;
    /**
     * Holds the caller's list itself, not a copy, so upload clears the caller's list too.
     */
    private ArrayList<Uri> mImageUris = new ArrayList<>();
    /**
     * Zero-based index of the photo being sent, used for the "n of N" notification text.
     */
    private int mCurrentlyUploadingPhoto = 0;
    private boolean mIsCheckinPhoto = false;
    private boolean mIsProfilePhoto = false;
    private boolean mIsContactPhoto = false;

    /**
     * Private, so instances come only from the factory methods, each of which sets one kind flag.
     */
    private ImageUploader() {
    }

    public static ImageUploader getCheckinPhotoUploader(String checkinId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = getBaseImageUploader(checkinId, imageUris);
        uploader.mIsCheckinPhoto = true;
        return uploader;
    }

    public static ImageUploader getContactPhotoUploader(String checkinId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = getBaseImageUploader(checkinId, imageUris);
        uploader.mIsContactPhoto = true;
        return uploader;
    }

    public static ImageUploader getProfilePhotoUploader(String checkinId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = getBaseImageUploader(checkinId, imageUris);
        uploader.mIsProfilePhoto = true;
        return uploader;
    }

    public boolean upload(Context context, boolean deleteFilesWhenCompleted, ImageUploadNotificationListener notificationListener) {
        // The application context is what the response callbacks in uploadPhoto capture, not the
        // service or job passed in.
        context = context.getApplicationContext();
        if (notificationListener != null) {
            // The notification is sent once, before the loop, so its text shows photo 1 even while
            // later photos are sent.
            notificationListener.updateNotification(getContentText(context), getTickerText(context));
        }

        for (Uri uri : mImageUris) {
            byte[] encodedData = getImageBytes(context, uri);

            // The first image that yields no bytes stops the run with false. Earlier photos are
            // already sent, and the list and counter are left as they are.
            if (encodedData == null || encodedData.length == 0) {
                return false;
            } else {
                uploadPhoto(context, mCheckinId, encodedData);
                if (deleteFilesWhenCompleted) {
                    try {
                        // Removes the MediaStore row whose DATA column equals the URI path.
                        // Failures are logged and do not stop the loop.
                        context.getContentResolver().delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?",
                                new String[]{uri.getPath()});
                    } catch (Exception e) {
                        DDLog.e(TAG, e.getLocalizedMessage(), e);
                    }
                }
            }
            mCurrentlyUploadingPhoto++;
        }
        // Reached only when every image was encoded and handed to uploadPhoto. The true result
        // does not depend on the server callbacks.
        mImageUris.clear();
        return true;
    }

    private static ImageUploader getBaseImageUploader(String checkinId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = new ImageUploader();
        uploader.mCheckinId = checkinId;
        uploader.mImageUris = imageUris;
        return uploader;
    }


    private byte[] getImageBytes(Context context, Uri imageUri) {
        byte[] encodedData;
        try {
            // The target size for sampled decoding comes from integer resources.
            int reqWidth = context.getResources().getInteger(
                    R.integer.upload_image_width);
            int reqHeight = context.getResources().getInteger(
                    R.integer.upload_image_height);
            Uri uri = Utils.getRealPathFromURI(context, imageUri);
            // Falls back to the URI's own path when no real path is found. The same name is used
            // later to read the orientation.
            String filename = uri == null ? imageUri.getPath() : uri.toString();

            Bitmap bitmap;
            if (mIsContactPhoto) {
                // Contact photos are read through the content resolver at full size and are not
                // sampled to the target size.
                bitmap = loadContactPhotoThumbnail(context, imageUri.toString());
            } else {
                bitmap = ImageResizerUtil.decodeSampledBitmapFromFile(
                        filename, reqWidth, reqHeight);
            }
            // Runs for contact photos too, using the filename worked out above.
            bitmap = UIUtils.correctImageOrientation(filename, bitmap, true);

            if (bitmap == null) {
                // An empty array signals failure, and upload treats it the same as null.
                encodedData = new byte[0];
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.round(bitmap.getHeight() * bitmap.getHeight() * .9));
                // Quality 100 applies the least compression. The byte count is logged afterwards.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                encodedData = bos.toByteArray();
                DDLog.i(TAG, "Encoded image size: " + encodedData.length);
            }
        } catch (Exception | OutOfMemoryError e) {
            DDLog.e(TAG, e.getLocalizedMessage(), e);
            encodedData = new byte[0];
        }
        return encodedData;

    }

    /**
     * Load a contact photo thumbnail and return it as a Bitmap.
     *
     * @return A thumbnail Bitmap. Returns null if the thumbnail is not found.
     */
    private Bitmap loadContactPhotoThumbnail(Context context, String photoData) {
        AssetFileDescriptor afd = null;
        Bitmap fullImage = null;
        // try-catch block for file not found
        try {
            // Creates an asset file descriptor for the thumbnail file.
            afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(photoData), "r");

            // Gets the file descriptor of the thumbnail image
            FileDescriptor thumbFd = afd.getFileDescriptor();
            if (thumbFd != null) {
                fullImage = BitmapFactory.decodeFileDescriptor(thumbFd, null, null);
            } else {
                // The finally block still closes the descriptor on this early return.
                return fullImage;
            }
        } catch (FileNotFoundException e) {
            DDLog.e(TAG, e.getMessage(), e);
        } finally {
            // Closes the AssetFileDescriptor
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    DDLog.e(TAG, e.getMessage(), e);
                }
            }
        }
        return fullImage;
    }

    private void uploadPhoto(final Context context, String id, byte[] imageBytes) {
        // A contact photo is sent as the profile photo of the user it was picked for.
        try {
            if (mIsCheckinPhoto) {
                // Only the check-in upload sends the item id.
                ServerApi.uploadImage(id, imageBytes,
                        new NetworkRequestCallBack<Image>() {

                            @Override
                            protected void handleResponse(
                                    ApiResponse<Image> response) {
                                Intent intent = new Intent();
                                intent.setAction(ImageUploadService.PHOTO_UPLOADED_ACTION);
                                // Broadcast limited to this app's package, so only its receivers
                                // of this action get the uploaded Image.
                                intent.setPackage(context.getPackageName());
                                // The uploaded Image from the response is the broadcast's payload.
                                intent.putExtra(ImageUploadService.PHOTO_UPLOAD_RESULT_KEY, response.getValue());
                                context.sendBroadcast(intent);
                            }
                        });
            } else if (mIsProfilePhoto || mIsContactPhoto) {
                // The profile upload takes no id, so contact and profile photos go to the same
                // endpoint.
                ServerApi.uploadProfileImage(imageBytes,
                        new NetworkRequestCallBack<Image>() {

                            @Override
                            protected void handleResponse(
                                    ApiResponse<Image> response) {
                                Intent intent = new Intent();
                                intent.setAction(ImageUploadService.PHOTO_UPLOADED_ACTION);
                                intent.putExtra(ImageUploadService.PHOTO_UPLOAD_RESULT_KEY, response.getValue());
                                context.sendBroadcast(intent);
                            }
                        });
            }
        } catch (Exception e) {
            // Exceptions while sending are only logged, and upload still counts the photo as sent.
            DDLog.e(TAG, e.getMessage(), e);
        }
    }

    private String getContentText(Context context) {
        // For example, with 3 URIs and the counter at 0, this asks for photo 1 of 3. A single URI
        // gets the plain text.
        return mImageUris.size() == 1 ?
                context.getString(R.string.uploading_photo_) :
                context.getString(R.string.uploading_photo_blank_of_blank, mCurrentlyUploadingPhoto + 1, mImageUris.size());
    }

    private String getTickerText(Context context) {
        // The plural ticker text is used for more than one URI, and also for an empty list.
        return mImageUris.size() == 1 ?
                context.getString(R.string.uploading_photo_) :
                context.getString(R.string.uploading_photos_);
    }

    /**
     * Lets the running service show progress. upload calls it once per run, before any photo is
     * read.
     */
    public interface ImageUploadNotificationListener {

        void updateNotification(String contentText, String tickerText);
    }

}
