/*
 * Rebuilds reminder alarms for all favorite items whenever this broadcast arrives and the user is
 * logged in.
 */
package me.welretor.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.StateManager;

public class AgendaAlarmSetter extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent i) {
		if (StateManager.isLoggedIn(ctx)) {
			Intent agendaAlarmCreate = AgendaAlarmService.createIntent(ctx, AgendaAlarmService.CREATE);
			AgendaAlarmService.enqueueWork(ctx, agendaAlarmCreate);
		}
	}

}
