package me.welretor.api.model.v2.services;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import me.welretor.api.ServerApi;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.ui.SyncStatusUpdaterFragment;

/**
 * Downloads and stores all data of the current event. Its callers (joining an event, a sync a
 * plugin asks for) want the data now, so the ApiTimer is not asked.
 */
public class DataDumpFetcher {

    /**
     * Goes to the server whatever the ApiTimer says; the callback hears the outcome through the
     * receiver.
     */
    public static void fetchDump(SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        ServerApi.getDataDump(createReceiver(callback));
    }

    /**
     * Hands the sync result codes to the callback on the main thread. A null callback gets
     * nothing.
     */
    static ResultReceiver createReceiver(final SyncStatusUpdaterFragment.OnFinishedCallback callback) {
        // The Handler on the main looper makes the callback run on the main thread, whichever
        // thread sends the result.
        CResultReceiver receiver = new CResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver(new CResultReceiver.Receiver() {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                if (callback == null) {
                    return;
                }
                // Result codes other than these three are dropped without a call.
                switch (resultCode) {
                    case CResultReceiver.STATUS_RUNNING:
                        callback.onRunning();
                        break;
                    case CResultReceiver.STATUS_ERROR:
                        callback.onError(resultData);
                        break;
                    case CResultReceiver.STATUS_FINISHED:
                        callback.onSuccess(resultData);
                        break;
                }
            }
        });
        return receiver;
    }
}
