package me.welretor.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.ui.util.PushNotificationHelper;

/**
 * Receives the messages the push service delivers: the payload (JSON, see Payload) comes in the
 * message extra, and PushNotificationHelper acts on it and shows it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String payload = intent.getStringExtra(GcmUtils.EXTRA_MESSAGE);
		if (payload != null) {
			new PushNotificationHelper(context, payload).showNotification();
		}
	}
}
