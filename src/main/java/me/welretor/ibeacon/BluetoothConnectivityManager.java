/*
 * Keeps the last known Bluetooth adapter state in mState. Once startListening registers the
 * receiver, each ACTION_STATE_CHANGED broadcast updates the state. Turning on records a metric and
 * then starts BeaconService; turning off stops BeaconService and then records a metric.
 * forceStateUpdate can also set the state directly from whether the adapter is enabled.
 */
package me.welretor.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import me.welretor.analytics.MetricBuilder;

public class BluetoothConnectivityManager {

	private int mState;
	private BluetoothConnectionReceiver mReceiver = new BluetoothConnectionReceiver();
	private Context mContext;
	private boolean mListening;

	public BluetoothConnectivityManager() {
		// Without a default adapter mState stays 0, which is neither STATE_ON nor STATE_OFF, so
		// trackBluetoothState records nothing.
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			mState = BluetoothAdapter.getDefaultAdapter().getState();
		}
	}

	public synchronized void startListening(Context pContext) {
		// mListening prevents registering the same receiver twice.
		if (!mListening) {
			mContext = pContext.getApplicationContext();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// The receiver is registered on the stored application context, which stopListening
			// also unregisters it from.
			mContext.registerReceiver(mReceiver, filter);
			mListening = true;
		}
	}

	public int getState() {
		return mState;
	}

	public void forceStateUpdate() {
		// Every state other than enabled, including transitional ones and a missing adapter, is
		// stored as STATE_OFF.
		if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled() ) {
			mState = BluetoothAdapter.STATE_ON;
		} else {
			mState = BluetoothAdapter.STATE_OFF;
		}
	}

	public void trackBluetoothState() {
		// Transitional states such as turning on or off record no metric.
		if (mState == BluetoothAdapter.STATE_ON || mState == BluetoothAdapter.STATE_OFF) {
			MetricBuilder builder = MetricBuilder.create().setMetricType("state").setIdentifier("bluetooth");
			if (mState == BluetoothAdapter.STATE_ON) {
				builder.addMetadata("ToggledTo", "on");
			} else if (mState == BluetoothAdapter.STATE_OFF) {
				builder.addMetadata("ToggledTo", "off");
			}
			builder.track();
		}
	}

	private synchronized void stopListening() {
		mContext.unregisterReceiver(mReceiver);
		mContext = null;
		mListening = false;
	}
	
	public class BluetoothConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			String action = pIntent.getAction();

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing extra is read as STATE_OFF, which stops the beacon service.
				mState = pIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				if (mState == BluetoothAdapter.STATE_ON) {
					trackBluetoothState();
					// Uses the context stored by startListening rather than the broadcast's
					// context.
					BeaconService.start(mContext);
				} else if (mState == BluetoothAdapter.STATE_OFF) {
					BeaconService.stop(mContext);
					trackBluetoothState();
				}
			}
		}

	}
}
