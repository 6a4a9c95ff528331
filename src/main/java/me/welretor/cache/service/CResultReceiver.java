package me.welretor.cache.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * A ResultReceiver whose results go to a Receiver that can be set, and dropped, after the
 * receiver has been handed to a request. Syncs report 1 while running, 2 on error and 3 when the
 * data is stored.
 */
public class CResultReceiver extends ResultReceiver {

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_FINISHED = 3;

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    private Receiver mReceiver;

    /**
     * Results are delivered on the handler's thread.
     */
    public CResultReceiver(Handler handler) {
        // With a null handler, results arrive on whichever thread delivers them.
        super(handler);
    }

    /**
     * Null drops the results that come after.
     */
    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that comes while no receiver is set is dropped, not kept for a later
        // setReceiver.
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
