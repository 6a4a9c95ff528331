package me.welretor.api.network.auth;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Receives the answer of a request to the identity service, which goes out through Volley outside
 * the API request queue.
 */
public abstract class IdentityRequestCallback<T> implements Response.Listener<T>, Response.ErrorListener {

    private static final String TAG = LogUtils.getTag(IdentityRequestCallback.class);

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // String.valueOf logs a missing message as the text "null".
        DDLog.e(TAG, String.valueOf(volleyError.getMessage()), volleyError);
    }

    @Override
    public void onResponse(T t) {
    }
}
