package me.welretor.api.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Shows a non-cancelable progress dialog with the "before" message while the request runs, and
 * after a success a toast with the "after" message when one is given.
 */
public abstract class NetworkRequestProgressDialogCallback<T> extends NetworkRequestCallBack<T> {

    private static final String TAG = LogUtils.getTag(NetworkRequestProgressDialogCallback.class);

    /**
     * Null when the context was not a live Activity; dismissDialog then does nothing.
     */
    private ProgressDialog dialog;
    private Context context;
    private String beforeMessage;
    private String afterMessage;

    public NetworkRequestProgressDialogCallback(Context context, int beforeMessageResourceId) {
        // With no after message, a success shows no toast.
        this(context, beforeMessageResourceId, 0);
    }

    public NetworkRequestProgressDialogCallback(Context context, int beforeMessageResourceId, int afterMessageResourceId) {
        this.context = context;
        // A resource id of 0 means no message.
        this.beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);
        this.afterMessage = afterMessageResourceId == 0 ? null : context.getString(afterMessageResourceId);

        // Only a live Activity can hold a dialog; any other Context runs without one.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // Indeterminate spinner with an empty title; a null before message shows the spinner
            // alone.
            dialog = ProgressDialog.show(context, "", beforeMessage, true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void handleResponse(ApiResponse<T> response) {
        // The dialog goes first, so it is gone before onResult runs even if onResult throws.
        dismissDialog();
        if (afterMessage != null) {
            Toast.makeText(context, afterMessage, Toast.LENGTH_SHORT).show();
        }
        onResult(response);
    }

    @Override
    protected void handleServerError(ResponseException exception) {
        // Dismissed before logging and onError, so a throwing onError cannot leave the dialog up.
        dismissDialog();
        super.handleServerError(exception);
        onError(exception);
    }

    public abstract void onResult(ApiResponse<T> response);

    public void onError(ResponseException exception) {
    }

    private void dismissDialog() {
        // Dismissing throws once the owning window is gone; that must not stop the result.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }
    }
}
