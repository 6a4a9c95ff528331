package me.welretor.api.services;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

/**
 * A failed API call: the server's message and error code when it sent an error envelope, else the
 * HTTP status of the underlying Volley error, or NO_NETWORK_ERROR_CODE without a connection.
 */
public class ResponseException extends VolleyError {

    /**
     * The error code of a call that found no network connection.
     */
    public static final int NO_NETWORK_ERROR_CODE = 1000;

    /**
     * 0 when built from a message alone, or from an error without a network response.
     */
    private int errorCode;

    public ResponseException(String message) {
        super(message);
    }

    public ResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ResponseException(VolleyError error) {
        // Keeps the Volley error as the cause, and the message becomes the cause's toString().
        super(error);
        // Checked first, so a missing connection always reports NO_NETWORK_ERROR_CODE.
        if (error instanceof NoConnectionError) {
            errorCode = NO_NETWORK_ERROR_CODE;
        } else if (error.networkResponse != null) {
            errorCode = error.networkResponse.statusCode;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
