package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.impl.util.RouteHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Screenless step behind a tapped beacon message notification: tracks the tap, opens the
 * message's action link through the app's routes, and closes.
 */
public class BeaconMessageActionActivity extends Activity {

    private static final String EXTRA_ACTION_LINK = "actionLink";
    private static final String EXTRA_MESSAGE_ID = "messageId";
    private static final String EXTRA_BEACON = "beacon";

    /**
     * @param beacon the beacon the message came from, for the metric; may be null
     */
    public static Intent createIntent(Context context, String actionLink, String messageId, TrackerHelper.TrackedBeacon beacon) {
        Intent intent = new Intent(context, BeaconMessageActionActivity.class);
        intent.putExtra(EXTRA_ACTION_LINK, actionLink);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_BEACON, beacon);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String actionLink = getIntent().getStringExtra(EXTRA_ACTION_LINK);
        // Same metric as the one BeaconNotificationManager sends when it shows the message, in the
        // state the user opened it.
        MetricBuilder.create()
                .setMetricType("notification")
                .setIdentifier("beacon")
                .addMetadata("MessageId", getIntent().getStringExtra(EXTRA_MESSAGE_ID))
                .addMetadata("Beacon", getIntent().getSerializableExtra(EXTRA_BEACON))
                .addMetadata("State", "opened")
                .addMetadata("Source", "local")
                .track();
        // A message without a link only closes its notification.
        if (StringUtils.isNotBlank(actionLink)) {
            startActivity(RouteHelper.getIntentFromRoute(actionLink, this, null));
        }
        finish();
    }
}
