/*
 * Shows a blocking progress dialog while an identity request runs, then dismisses it before
 * handing the outcome to subclass hooks. The constructor opens the dialog at once, so the callback
 * should be created just as the request starts. onResponse and onErrorResponse each dismiss the
 * dialog, run the parent callback, then call handleResult or handleError.
 */
package me.welretor.api.network.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.VolleyError;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public abstract class IdentityRequestProgressDialogCallback<T> extends IdentityRequestCallback<T> {

    private static final String TAG = LogUtils.getTag(IdentityRequestProgressDialogCallback.class);

    private ProgressDialog dialog;
    private Context context;
    private String beforeMessage;

    public IdentityRequestProgressDialogCallback(Context context, int beforeMessageResourceId) {
        this.context = context;
        // A resource id of 0 means no message, and the dialog is shown with a null message.
        this.beforeMessage = beforeMessageResourceId == 0 ? null : context.getString(beforeMessageResourceId);

        // The dialog needs a live Activity window. With any other context, or with a finishing
        // Activity, no dialog is created and dismissDialog does nothing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            showDialog();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        dismissDialog();
        super.onErrorResponse(volleyError);
        handleError(volleyError);
    }

    @Override
    public void onResponse(T t) {
        dismissDialog();
        super.onResponse(t);
        handleResult(t);
    }

    private void showDialog() {
        dialog = ProgressDialog.show(context, "", beforeMessage, true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void dismissDialog() {
        // Errors from dismiss are logged and swallowed, so the response still reaches the subclass
        // handlers.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            DDLog.e(TAG, e.getMessage(), e);
        }

    }

    public abstract void handleError(VolleyError error);

    public abstract void handleResult(T t);

}
