package me.welretor.api.network;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Receives the outcome of an ApiRequest on the main thread: the parsed response, or the failure as
 * a ResponseException, split between "no network" and every other error.
 */
public abstract class NetworkRequestCallBack<V> implements Response.ErrorListener {

    private static final String TAG = LogUtils.getTag(NetworkRequestCallBack.class);

    public void onResponse(ApiResponse<V> response) {
        handleResponse(response);
    }

    /**
     * NetworkRequester has already turned an error body into a ResponseException; any other Volley
     * error is wrapped in one.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Checked on the original error: a wrapping ResponseException is never a
        // NoConnectionError, so only a raw NoConnectionError takes the no-network path.
        ResponseException exception = error instanceof ResponseException ? (ResponseException) error : new ResponseException(error);
        if (error instanceof NoConnectionError) {
            handleNoNetwork(exception);
        } else {
            handleServerError(exception);
        }
    }

    protected abstract void handleResponse(ApiResponse<V> response);

    protected void handleServerError(ResponseException exception) {
        // String.valueOf turns a missing message into the text "null" rather than passing null to
        // the log.
        DDLog.e(TAG, String.valueOf(exception.getMessage()), exception);
    }

    /**
     * By default a missing connection is handled like any other error.
     */
    protected void handleNoNetwork(ResponseException exception) {
        handleServerError(exception);
    }
}
