package me.welretor.action;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs doTask off the main thread while a progress dialog shows the given message, then closes
 * the dialog and hands the result to onAsynTaskComplete on the main thread.
 */
public abstract class AsyncTasker<T> extends AsyncTask<String, Void, T> {

    private final Context mContext;
    private final String mMessage;
    private ProgressDialog mProgressDialog;

    public AsyncTasker(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    public abstract T doTask(String... params);

    public abstract void onAsynTaskComplete(T result);

    @Override
    protected void onPreExecute() {
        // The dialog is indeterminate and cannot be cancelled, so the user cannot close it while
        // doTask runs. It needs an activity context.
        mProgressDialog = ProgressDialog.show(mContext, null, mMessage, true, false);
    }

    @Override
    protected T doInBackground(String... params) {
        // Runs on the background thread, so doTask must not touch views.
        return doTask(params);
    }

    /**
     * The dialog is closed first, so the callback may start another screen.
     */
    @Override
    protected void onPostExecute(T result) {
        // Dismissed only while it is still showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        onAsynTaskComplete(result);
    }
}
