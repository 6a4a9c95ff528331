package me.welretor.cache.service;

import android.os.Bundle;
import android.os.ResultReceiver;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;

/**
 * The callback of a request whose answer is stored locally: the subclass queues the storing on
 * the CacheManager in cacheResult, passing this callback along, and the receiver, when there is
 * one, hears STATUS_RUNNING at once and STATUS_FINISHED only once the answer is stored (or
 * STATUS_ERROR when the request or the storing failed).
 */
public abstract class EventDataNetworkRequestCallBack<T> extends NetworkRequestCallBack<T> {

    public static final String KEY_ERROR_MESSAGE = "error";

    private final ResultReceiver mReceiver;

    /**
     * Made when the request is sent, so the receiver hears that it is running then.
     */
    public EventDataNetworkRequestCallBack(ResultReceiver receiver) {
        mReceiver = receiver;
        // send is private, so no subclass code runs here before the subclass's fields are set.
        send(CResultReceiver.STATUS_RUNNING, null);
    }

    /**
     * Queues the storing of the answer through CacheManager.addTask(task, this).
     */
    protected abstract void cacheResult(ApiResponse<T> response);

    @Override
    protected void handleResponse(ApiResponse<T> response) {
        // No status is sent here. FINISHED or ERROR comes only through onCacheComplete, so a
        // cacheResult that queues no task leaves the receiver at RUNNING.
        cacheResult(response);
    }

    @Override
    protected void handleServerError(ResponseException exception) {
        // The base handling runs first. The message put under KEY_ERROR_MESSAGE may be null.
        super.handleServerError(exception);
        Bundle data = new Bundle();
        data.putString(KEY_ERROR_MESSAGE, exception.getMessage());
        send(CResultReceiver.STATUS_ERROR, data);
    }

    /**
     * Called by the CacheManager once the storing task has ended.
     */
    void onCacheComplete(boolean success) {
        // No data goes with these statuses; only server errors carry a message.
        send(success ? CResultReceiver.STATUS_FINISHED : CResultReceiver.STATUS_ERROR, null);
    }

    private void send(int resultCode, Bundle data) {
        if (mReceiver != null) {
            mReceiver.send(resultCode, data);
        }
    }
}
