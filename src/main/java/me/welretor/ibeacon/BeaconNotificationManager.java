/*
 * Turns a beacon sighting into a local notification. handleBeaconNotification routes a beacon that
 * has a BeaconMessage to a notification built from the message's title and body, and records a
 * "scheduled" metric for it. A beacon with no message leads to a headcount notification instead.
 * That path first reads the item's name off the main thread in GetItemNameTask, and posts only
 * when a name was found. Notification ids are the hashCode of the message id or the item id, so
 * posting again for the same message or item replaces the earlier notification.
 */
package me.welretor.ibeacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.android_notifications.AppNotificationChannel;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.BeaconMessage;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public class BeaconNotificationManager{
	private Context mContext;

	BeaconNotificationManager(Context context) {
		mContext = context;
	}

	/**
	 * A null message is the only switch between the two paths, and only the message path is
	 * tracked.
	 */
	protected void handleBeaconNotification(DDBeacon pBeacon, BeaconMessage pMessage) {
		if (pMessage != null) {
			showMessageNotification(pBeacon, pMessage);
			trackNotification(pBeacon, pMessage, "scheduled");
		} else {
			showHeadcountNotification(pBeacon);
		}
	}

	private void showMessageNotification(DDBeacon pBeacon, BeaconMessage pMessage) {
		// The tap intent carries the message's action link, its id and the beacon's tracking
		// object, so the target activity can act on and attribute the tap.
		Intent myIntent = BeaconMessageActionActivity.createIntent(mContext, pMessage.getActionButtonLink(), pMessage.getId(), pBeacon.getBeaconTrackingObject());

		// The request code is the beacon's hashCode, so different beacons get separate
		// PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras when a matching one already
		// exists.
		NotificationCompat.Builder builder = NotificationHelper.getInstance().builderForChannel(AppNotificationChannel.BEACON_ALERTS)
				.setContentTitle(pMessage.getTitle())
				.setContentText(pMessage.getBody())
				.setColor(UIUtils.getPrimaryColor(mContext))
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setSmallIcon(me.welretor.R.drawable.notifications_icon)
				.setContentIntent(PendingIntent.getActivity(mContext, pBeacon.hashCode(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| Intent.FLAG_ACTIVITY_NO_HISTORY));

		// Collapsed content text shows one line; BigTextStyle shows the whole body when the
		// notification is expanded.
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pMessage.getBody()));

		NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			// Posting failures are logged and not rethrown, so the caller continues to
			// trackNotification.
			notificationManager.notify(pMessage.getId().hashCode(), builder.build());
		} catch(Exception e){
			DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
		}
	}

	/**
	 * Reached only from GetItemNameTask.onPostExecute, on the main thread, with a non-null item
	 * name.
	 */
	private void createAndShowHeadcountNotification(String pItemId, String pItemName) {

		Intent myIntent = ShowupAndShowItemActionActivity.createIntent(mContext, pItemId);

		NotificationCompat.Builder builder = NotificationHelper.getInstance().builderForChannel(AppNotificationChannel.BEACON_ALERTS)
				.setColor(UIUtils.getPrimaryColor(mContext))
				.setContentTitle(mContext.getString(R.string.beacon_notification_title))
				.setContentText(mContext.getString(R.string.beacon_notification_content, pItemName))
				.setCategory(NotificationCompat.CATEGORY_EVENT)
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(mContext, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT
						| Intent.FLAG_ACTIVITY_NO_HISTORY))
				.setSmallIcon(me.welretor.R.drawable.notifications_icon);

		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(pItemId.hashCode(), builder.build());
	}

	protected void showHeadcountNotification(DDBeacon pBeacon) {
		// The beacon's item id is the only input; the name lookup and the posting happen later and
		// asynchronously.
		String pagerId = pBeacon.getBeaconItemId();

		new GetItemNameTask().execute(pagerId);
	}

	/**
	 * Each instance handles one item id. doInBackground stores it in itemId so onPostExecute can
	 * pass it on together with the name it found.
	 */
	private class GetItemNameTask extends AsyncTask<String, String, String> {
		private String itemId;

		@Override
		protected String doInBackground(String... args) {
			itemId = args[0];
			String name = null;
			Uri selectUri = ItemTable.buildItemUri(itemId);

			// Queries the content provider for the single item row, using the shared item-list
			// projection.
			Cursor cursor = mContext.getContentResolver().query(selectUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
			if(cursor.moveToFirst()){
				// column 4 of the item projection holds the item name
				name = cursor.getString(4);
			}
			cursor.close();
			// The result stays null when the query returns no row.
			return name;
		}

		@Override
		protected void onPostExecute(String pResult) {
			super.onPostExecute(pResult);
			// No notification is shown for an item id with no matching row.
			if (pResult != null) {
				createAndShowHeadcountNotification(itemId, pResult);
			}
		}
	}

	/**
	 * Records a metric of type "notification" with identifier "beacon". It carries the message id
	 * and type, the beacon tracking object, the given state and a "local" source.
	 */
	private void trackNotification(DDBeacon pBeacon, BeaconMessage pMessage, String pState) {
		MetricBuilder.create()
				.setMetricType("notification")
				.setIdentifier("beacon")
				.addMetadata("MessageId", pMessage.getId())
				.addMetadata("Type", pMessage.getTypeString())
				.addMetadata("Beacon", pBeacon.getBeaconTrackingObject())
				.addMetadata("State", pState)
				.addMetadata("Source", "local")
				.track();
	}
}
