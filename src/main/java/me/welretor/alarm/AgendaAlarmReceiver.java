/*
 * Turns a fired agenda alarm broadcast into a notification. It reads the item id, name and start
 * time from the extras, formats the time as a short local clock time, and posts a notification.
 * Tapping the notification and its "check in" action both open the check-in screen for that item.
 * The item id's hash serves as both the PendingIntent request code and the notification id, so a
 * newer alarm for the same item replaces the older notification, and AgendaAlarmService can remove
 * it by computing the same hash.
 */
package me.welretor.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.welretor.R;
import me.welretor.android_notifications.AppNotificationChannel;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.ui.util.UIUtils;

public class AgendaAlarmReceiver extends BroadcastReceiver {

	public static final String ALARM_KEY_ITEM_NAME = "itemName";
	public static final String ALARM_KEY_ITEM_ID = "itemId";
	public static final String ALARM_KEY_TIME = "time";

	@Override
	public void onReceive(Context ctx, Intent agendaAlarm) {
		String id = agendaAlarm.getStringExtra(ALARM_KEY_ITEM_ID);
		String itemName = agendaAlarm.getStringExtra(ALARM_KEY_ITEM_NAME);
		// A missing time extra falls back to 0, which is then formatted like any other millisecond
		// timestamp.
		long time = agendaAlarm.getLongExtra(ALARM_KEY_TIME, 0);
		String startTime = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
		String timeString = ctx.getResources().getString(R.string.starts_at) + " " + startTime;
		Intent checkinIntent = ShowupAndShowItemActionActivity.createIntent(ctx, id, true);
		// id must be non-null here, since its hash is taken; FLAG_UPDATE_CURRENT refreshes the
		// extras of an existing matching check-in intent.
		PendingIntent checkinPendingIntent = PendingIntent.getActivity(ctx, id.hashCode(), checkinIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder agendaNotificationBuilder = NotificationHelper.getInstance().builderForChannel(AppNotificationChannel.ALARM)
				.setSmallIcon(R.drawable.ic_stat_agenda)
				.setColor(UIUtils.getPrimaryColor(ctx))
				.setContentTitle(itemName)
				.setContentText(timeString)
				.setCategory("event")
				.setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true)
				.setContentIntent(checkinPendingIntent)
				.addAction(R.drawable.ic_check,
						ctx.getResources().getString(R.string.check_in),
						checkinPendingIntent);
		Notification agendaNotification = agendaNotificationBuilder.build();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id.hashCode(), agendaNotification);
	}

}
