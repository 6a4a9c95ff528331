package me.welretor.api.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;

/**
 * For requests made while the screen's progress button shows the progress itself: no dialog, only
 * the server's message as a toast when the server refuses the call and the screen is still there.
 */
public abstract class NetworkRequestFabIndicatorCallback<T> extends NetworkRequestCallBack<T> {

    private Context context;

    public NetworkRequestFabIndicatorCallback(Context context) {
        // Kept as given; only a live Activity gets a toast.
        this.context = context;
    }

    @Override
    protected void handleResponse(ApiResponse<T> response) {
        onResult(response);
    }

    @Override
    protected void handleServerError(ResponseException exception) {
        // Logged first, so the error is recorded even when the screen is gone.
        super.handleServerError(exception);
        // Only a message the server sent is shown; a wrapped transport error has a cause instead.
        if (context instanceof Activity && !((Activity) context).isFinishing()
                && exception.getCause() == null && exception.getMessage() != null) {
            Toast.makeText(context, exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Runs whether or not a toast was shown, including for a finishing screen.
        onError(exception);
    }

    public abstract void onResult(ApiResponse<T> response);

    public void onError(ResponseException exception) {
    }
}
