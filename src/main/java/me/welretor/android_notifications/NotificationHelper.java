package me.welretor.android_notifications;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import me.welretor.WelreTorApplication;

/**
 * Singleton to handle the creation of notification channels
 * if the device runs Oreo or later version of Android and provide
 * notification builders for a given {@link AppNotificationChannel}.
 */
public class NotificationHelper extends ContextWrapper {
    /**
     * Singleton
     */
    private static NotificationHelper sInstance;

    /**
     * Set after the first full pass, so channels are registered at most once per process.
     */
    private boolean mAreChannelsInitialized;

    private NotificationHelper(Context base) {
        super(base);
    }

    /**
     * Lazy and not synchronized; it always wraps the application instance, so no activity context
     * is kept.
     */
    public static NotificationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationHelper(WelreTorApplication.getInstance());
        }

        return sInstance;
    }

    /**
     * Creates channels specified by {@link AppNotificationChannel#sValues}.
     * Nothing is performed before Oreo or when the channels were already created.
     */
    public void createChannels() {
        // NotificationChannel does not exist below API 26, so nothing is created there; channel
        // ids are then ignored by NotificationCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mAreChannelsInitialized) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            for (AppNotificationChannel channel : AppNotificationChannel.sValues) {
                // Passes this helper as the context, so channel names resolve against the
                // application's resources.
                channel.createChannel(this, notificationManager);
            }

            mAreChannelsInitialized = true;
        }
    }

    /**
     * Creates a {@link NotificationCompat.Builder} for the given channel,
     * making sure the notification channels exist first.
     *
     * @param channelType Channel that the notification will be posted to
     * @return Notification builder bound to the channel
     */
    public NotificationCompat.Builder builderForChannel(AppNotificationChannel channelType) {
        // getId also triggers channel creation, so callers need no separate createChannels call.
        return new NotificationCompat.Builder(this, channelType.getId());
    }
}
