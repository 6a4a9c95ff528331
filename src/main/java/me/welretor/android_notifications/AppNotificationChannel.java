package me.welretor.android_notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.annotation.StringRes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.util.UIUtils;

/**
 * Enum defining the channel IDs for notifications based on category
 */

public enum  AppNotificationChannel {
    /**
     * Miscellaneous notification channel to be used when a channel-less notification builder is used.
     */
    MISC("Miscellaneous", R.string.notification_channel_name_miscellaneous) {
        // Creating a channel that already exists updates its name, but the system keeps the user's
        // importance and other settings.
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void createChannel(Context context, NotificationManager notificationManager) {
            // The id string is the key the system stores the channel under; renaming it creates a
            // separate channel and leaves the old one behind.
            NotificationChannel channel = new NotificationChannel(super.id,
                    context.getString(nameResId),
                    NotificationManager.IMPORTANCE_LOW);
            // Miscellaneous notifications show no launcher badge.
            channel.setShowBadge(false);

            notificationManager.createNotificationChannel(channel);
        }
    },

    /**
     * Channel for alarm related notifications
     */
    ALARM("Alarm", R.string.notification_channel_name_alarm) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void createChannel(Context context, NotificationManager notificationManager) {
            // High importance lets alarm notifications show as heads-up alerts with sound.
            NotificationChannel channel = new NotificationChannel(super.id,
                    context.getString(nameResId),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            // LED color follows the app's primary color, read at the time the channel is created.
            channel.setLightColor(getNotificationLEDColor(context));
            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }
    },

    /**
     * Channel for general notifications related to social activity like comments in my updates,
     * test your knowledge correct answer by others etc.
     */
    SOCIAL_ACTIVITY("Social_Activity", R.string.notification_channel_name_social_activity) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void createChannel(Context context, NotificationManager notificationManager) {
            NotificationChannel channel = new NotificationChannel(super.id,
                    context.getString(nameResId),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLightColor(getNotificationLEDColor(context));

            notificationManager.createNotificationChannel(channel);
        }
    },

    /**
     * General notification channel for all other notifications
     */
    GENERAL("General", R.string.notification_channel_name_general) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void createChannel(Context context, NotificationManager notificationManager) {
            // General uses low importance, so these notifications make no sound even though lights
            // are enabled.
            NotificationChannel channel = new NotificationChannel(super.id,
                    context.getString(nameResId),
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(getNotificationLEDColor(context));

            notificationManager.createNotificationChannel(channel);
        }
    },

    /**
     * Channel for notifications that belong to beacon alerts
     */
    BEACON_ALERTS("Beacon_Alerts", R.string.notification_channel_name_beacon_alerts) {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void createChannel(Context context, NotificationManager notificationManager) {
            // Beacon alerts get low importance and no lights or vibration settings.
            NotificationChannel channel = new NotificationChannel(super.id,
                    context.getString(nameResId),
                    NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);
        }
    };

    /**
     * Unmodifiable list of all enums defined above
     */
    public static final List<AppNotificationChannel> sValues =
            Collections.unmodifiableList(Arrays.asList(AppNotificationChannel.values()));

    /**
     * Id of the channel
     */
    private final String id;
    /**
     * String resource defining user presentable name for the notification channel
     */
    @StringRes
    public final int nameResId;

    /**
     * The id must be unique among constants; NotificationHelper creates every constant's channel
     * under this id.
     */
    private AppNotificationChannel(@NonNull String id, @StringRes int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    /**
     * Access notification channel's ID.
     *
     * @return Channel ID
     */
    /*package*/ String getId() {
        // fence method just in case notification channels have not been initialised yet
        // this is used before constructing a notification builder
        NotificationHelper.getInstance()
                .createChannels();

        // Returned only after createChannels, so a builder never points at a channel that has not
        // been created yet on Oreo and later.
        return id;
    }

    /**
     * Creates a notification channel.
     * There's no need to call this when running on pre-Oreo/API-26 devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public abstract void createChannel(@NonNull Context context,
                              @NonNull NotificationManager notificationManager);

    /**
     * Package-private so every constant body can read the same color source.
     */
    int getNotificationLEDColor(Context context) {
        return UIUtils.getPrimaryColor(context);
    }
}
