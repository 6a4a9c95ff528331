/*
 * Opens an item's details screen by hosting an ItemRouterFragment as its pane, with the item id in
 * the launch intent. The three factory methods build that intent. Two extras mark a notification
 * launch: a push GUID or a notification id. onCreate checks for them and logs one "notification"
 * action metric on first creation.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.ItemRouterFragment;

/**
 * The details of an item, in the screen that suits the item. Opened from a notification it
 * reports so once.
 */
public class ItemDetailsFragmentActivity extends TabFragmentActivity {

    /**
     * The item id is stored under the key "ARGS", not under a name of its own.
     */
    private static final String EXTRA_ITEM_ID = "ARGS";
    private static final String EXTRA_GUID = "GUID";
    private static final String EXTRA_NOTIFICATION_ID = "NOTIFICATION_ID";

    public static Intent createItemDetailsIntent(String itemId, Context context) {
        Intent intent = new Intent(context, ItemDetailsFragmentActivity.class);
        intent.putExtra(EXTRA_ITEM_ID, itemId);
        return intent;
    }

    /**
     * @param guid the push message the link came in, or null when it did not come in one
     */
    public static Intent createItemDetailsIntent(String itemId, Context context, String guid) {
        Intent intent = createItemDetailsIntent(itemId, context);
        // A null guid leaves the intent the same as the two-argument one, so opening it logs no
        // metric.
        if (guid != null) {
            intent.putExtra(EXTRA_GUID, guid);
        }
        return intent;
    }

    /**
     * For the app's own notifications about the item.
     */
    public static Intent createItemDetailsIntentWithNotificationTracking(String itemId, Context context, int notificationId) {
        Intent intent = createItemDetailsIntent(itemId, context);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A null savedInstanceState means a fresh launch rather than a recreation, such as after
        // rotation, so the metric is logged once per opening.
        if (savedInstanceState == null && (intent.hasExtra(EXTRA_GUID) || intent.hasExtra(EXTRA_NOTIFICATION_ID))) {
            MetricBuilder metricBuilder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("notification")
                    .addMetadata("ItemId", intent.getStringExtra(EXTRA_ITEM_ID));
            // When both extras are present, the GUID is recorded and the notification id is left
            // out; getIntExtra falls back to 0 only if the id extra is missing.
            if (intent.hasExtra(EXTRA_GUID)) {
                metricBuilder.addMetadata("GUID", intent.getStringExtra(EXTRA_GUID));
            } else {
                metricBuilder.addMetadata("NotificationId", intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0));
            }
            metricBuilder.track();
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new ItemRouterFragment();
    }
}
