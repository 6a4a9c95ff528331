/*
 * Runs image uploads for check-ins, user profiles and contact photos as an IntentService, so it
 * handles requests one at a time on its worker thread. Static helpers build an intent that holds
 * the item id, the image URIs and a flag for the photo kind, then start the service.
 * onHandleIntent turns the flags into an ImageUploader, runs it and shows a toast with the result.
 * While an upload runs, the service stays in the foreground with a progress notification set from
 * updateNotification, and it leaves the foreground once the upload returns.
 */
package me.welretor.api.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.android_notifications.AppNotificationChannel;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.util.UIUtils;

public class ImageUploadService extends IntentService implements ImageUploader.ImageUploadNotificationListener {

    private static final String TAG = ImageUploadService.class.getSimpleName();

    /**
     * Handed out by onBind, so bound clients can reach this service instance through
     * ImageUploadBinder.
     */
    private final IBinder mBinder = new ImageUploadBinder();

    public static final String SERVICE_NAME = "ImageUploaderService";
    public static final String PHOTO_UPLOADED_ACTION = "me.welretor.photo_uploaded";
    public static final String PHOTO_UPLOAD_RESULT_KEY = "photoUploadResult";
    public static final String IMAGE_URIS_KEY = "imageUris";
    public static final String IS_CHECKIN_KEY = "isCheckinPhoto";
    public static final String IS_PROFILE_PHOTO_KEY = "isProfilePhoto";
    public static final String IS_CONTACT_PHOTO_KEY = "isContactPhoto";
    public static final String ITEM_ID_KEY = "itemId";
    /**
     * A fixed id, so each call to updateNotification replaces the same notification rather than
     * adding another.
     */
    public static final int NOTIFICATION_ID = 2603;

    public ImageUploadService() {
        super(SERVICE_NAME);
    }

    public ImageUploadService(String name) {
        super(name);
    }

    /**
     * Wraps a single URI in a list and reuses the multi-photo path.
     */
    public static void uploadCheckinPhoto(Context context, String checkinId, Uri imageUri) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        uploadCheckinPhotos(context, checkinId, uris);
    }

    public static void uploadCheckinPhotos(Context context, String checkinId, ArrayList<Uri> imageUris) {
        Intent intent = createIntent(context, checkinId, imageUris);
        intent.putExtra(IS_CHECKIN_KEY, true);
        context.startService(intent);
    }

    /**
     * Sets only the profile flag, and the item id here is the user id.
     */
    public static void uploadProfilePhotos(Context context, String userId, Uri imageUri) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(imageUri);
        Intent intent = createIntent(context, userId, uris);
        intent.putExtra(IS_PROFILE_PHOTO_KEY, true);
        context.startService(intent);
    }

    /**
     * Used for syncing contact photos to the server
     *
     * @param photo The contact's photo.
     */
    public static void uploadContactProfilePhoto(Context context, String userId, Uri photo) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(photo);
        Intent intent = createIntent(context, userId, uris);
        intent.putExtra(IS_PROFILE_PHOTO_KEY, true);
        // Both flags are set, and getImageUploader checks the contact flag first, so this becomes
        // a contact uploader.
        intent.putExtra(IS_CONTACT_PHOTO_KEY, true);
        context.startService(intent);
    }

    /**
     * Public so the job service can reuse the same toasts. Worker threads can call it, because
     * both branches post to the main looper.
     */
    public static void showPhotoUploadResultMessage(Context context, boolean isSuccessful) {
        if (isSuccessful) {
            showSuccessMessage(context);
        } else {
            showErrorMessage(context);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ImageUploader uploader = getImageUploader(intent);
        // Passing true deletes each source image from MediaStore after it is sent. Passing this as
        // the listener makes the uploader call updateNotification, and so startForeground, before
        // the first photo.
        boolean isSuccessful = uploader.upload(this, true, this);
        showPhotoUploadResultMessage(this, isSuccessful);
        // Passing true also removes the progress notification. If getImageUploader throws, this
        // line is not reached.
        stopForeground(true);
    }

    private static Intent createIntent(Context context, String id, ArrayList<Uri> imageUris) {
        Intent intent = new Intent(context, ImageUploadService.class);
        intent.putExtra(ITEM_ID_KEY, id);
        // ArrayList is Serializable, so the list goes in as a Serializable extra and is read back
        // with getSerializableExtra.
        intent.putExtra(IMAGE_URIS_KEY, imageUris);
        return intent;
    }

    private static void showSuccessMessage(final Context context) {
        // Toast needs a Looper thread, and posting to the main looper lets worker threads call
        // this.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.photo_uploaded,
                        Toast.LENGTH_SHORT).show();
                // The PhotoUploadedEvent is posted only on success, after the toast. The error
                // path posts no event.
                EventBus.getDefault().post(new PhotoUploadedEvent());
            }
        });
    }

    private static void showErrorMessage(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.error_uploading_photo_,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void updateNotification(String contentText, String tickerText) {
        Intent activityFeedIntent = ActivityFeedFragmentActivity
                .createIntent(getBaseContext());
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for this request, so a tap opens a
        // fresh activity feed intent.
        PendingIntent intent = PendingIntent.getActivity(getBaseContext(), 0,
                activityFeedIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = NotificationHelper
                .getInstance().builderForChannel(AppNotificationChannel.MISC);
        builder.setContentTitle(getString(R.string.image_upload))
                .setColor(UIUtils.getPrimaryColor(getApplicationContext()))
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notifications_icon)
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setProgress(0, 0, true).setTicker(tickerText)
                .setContentIntent(intent);
        Notification notification = builder.build();

        // Entering the foreground here ties the foreground state to the upload, and onHandleIntent
        // leaves it once the upload returns.
        startForeground(NOTIFICATION_ID, notification);
    }

    private ImageUploader getImageUploader(Intent intent) {
        ImageUploader imageUploader = null;
        String checkId = intent.getStringExtra(ITEM_ID_KEY);
        ArrayList<Uri> imageUris = (ArrayList<Uri>) intent
                .getSerializableExtra(IMAGE_URIS_KEY);
        // A missing URI list becomes empty. upload then sends nothing and returns true, so the
        // success toast still shows.
        if (imageUris == null) {
            imageUris = new ArrayList<>();
        }

        // Order matters: check-in wins over contact, and contact over profile, when several flags
        // are present; a contact's photo carries the profile flag too.
        if (intent.hasExtra(IS_CHECKIN_KEY)) {
            imageUploader = ImageUploader.getCheckinPhotoUploader(checkId,
                    imageUris);
        } else if (intent.hasExtra(IS_CONTACT_PHOTO_KEY)) {
            imageUploader = ImageUploader.getContactPhotoUploader(checkId, imageUris);
        } else if (intent.hasExtra(IS_PROFILE_PHOTO_KEY)) {
            imageUploader = ImageUploader.getProfilePhotoUploader(checkId,
                    imageUris);
        } else {
            // An intent with no kind flag is rejected. The static helpers here always set at least
            // one.
            throw new IllegalStateException("Unable to create correct ImageUploader");
        }
        return imageUploader;
    }

    public class ImageUploadBinder extends Binder {
        /**
         * Gives a bound client the running service instance. It is package-private, so only
         * callers in this package can use it.
         */
        ImageUploadService getsService() {
            return ImageUploadService.this;
        }
    }

}
