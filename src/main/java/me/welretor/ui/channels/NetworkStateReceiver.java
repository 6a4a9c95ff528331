package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.image.Utils;

/**
 * Connectivity receiver that is registered at run time by its listener and tells it whether the
 * device is online after each connectivity change.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkChangeEventListener {
        void onReceive(boolean isConnected);
    }

    private final NetworkChangeEventListener mListener;

    public NetworkStateReceiver(NetworkChangeEventListener listener) {
        // Must not be null, since every broadcast calls it.
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Asks for the current state on every broadcast instead of reading the intent's extras.
        mListener.onReceive(Utils.isNetworkConnected(context));
    }
}
