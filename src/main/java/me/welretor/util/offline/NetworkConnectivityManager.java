/*
 * Listens for connectivity broadcasts on behalf of registered Handlers, each paired with the
 * message code it wants. The receiver is registered only from startListening until the last
 * handler is removed. Each broadcast sets the state to CONNECTED or NOT_CONNECTED. When connected
 * and some handler uses CacheBoundService's key, it enqueues that service, then sends every
 * handler its code; handlers read the result through getNetworkState.
 */
package me.welretor.util.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.welretor.WelreTorApplication;

/**
 * Network change detect listener.
 * Will send out new messages as per the network change
 * One needs to register handler for callbacks to be invoked
 */

public class NetworkConnectivityManager {
    private Context mContext;
    /**
     * Maps each handler to its message code; registering a handler again keeps one entry with the
     * latest code.
     */
    private Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
    private State mState = State.UNKNOWN;
    private boolean mListening;
    private ConnectivityBroadCastListner mReceiver = new ConnectivityBroadCastListner();

    public boolean isOnline(Context aContext) {
        ConnectivityManager cm = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    public void registerHandler(Handler aHandler, int aWhat) {
        mHandlers.put(aHandler, aWhat);
    }

    public void unregisterHandler(Handler aHandler) {
        mHandlers.remove(aHandler);
        if (mHandlers.isEmpty()) {
            stopListening();
        }
    }

    /**
     * The guard keeps the receiver from being registered twice; the context is kept so the
     * receiver can be unregistered later.
     */
    public synchronized void startListening(Context aContext) {
        // guard
        if (mListening)
            return;
        mContext = aContext;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        aContext.registerReceiver(mReceiver, filter);
        mListening = true;
    }

    public NetworkConnectivityManager.State getNetworkState() {
        return mState;
    }

    private void startLeadsService() {
        Intent intent = new Intent(WelreTorApplication.getInstance(), CacheBoundService.class);
        CacheBoundService.enqueueWork(WelreTorApplication.getInstance(), intent);
    }

    private synchronized void stopListening() {
        // guard
        if (!mListening)
            return;
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
        mListening = false;
        // The state returns to UNKNOWN, so a CONNECTED value is not read after listening stops.
        mState = State.UNKNOWN;
    }


    public enum State {UNKNOWN, CONNECTED, NOT_CONNECTED}

    private class ConnectivityBroadCastListner extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                // go ahead and check if we are not listening
                if (!mListening)
                    return;
                if (isOnline(context)) {
                    mState = State.CONNECTED;
                } else {
                    mState = State.NOT_CONNECTED;
                }
                // The service restart happens here, before any handler runs, and depends only on
                // some handler being registered with CacheBoundService's key.
                if (mState == State.CONNECTED && mHandlers.containsValue(CacheBoundService.HANDLER_KEY)) {
                    startLeadsService();
                }
                Iterator<Handler> itr = mHandlers.keySet().iterator();
                while (itr.hasNext()) {
                    Handler handler = itr.next();
                    Message msg = Message.obtain(handler, mHandlers.get(handler));
                    // sendMessage only queues the message, so a handler that unregisters in its
                    // callback does so after this loop has finished.
                    handler.sendMessage(msg);
                }
            }
        }
    }
}
