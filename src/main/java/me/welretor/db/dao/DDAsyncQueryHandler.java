package me.welretor.db.dao;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs provider queries and inserts off the calling thread and hands the results to a callback on
 * the thread that created the handler. The handler holds the only reference to an anonymous
 * callback, so it keeps it strongly until the results come back.
 */
public class DDAsyncQueryHandler extends AsyncQueryHandler {

    private final AsyncQueryCallBack mCallBack;

    public interface AsyncQueryCallBack {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onInsertComplete(int token, Object cookie, Uri uri);
    }

    public DDAsyncQueryHandler(Context context, AsyncQueryCallBack callBack) {
        // AsyncQueryHandler is a Handler, so it must be built on a thread with a Looper. The
        // callbacks below run on that thread.
        super(context.getContentResolver());
        mCallBack = callBack;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The callback receives the cursor and is responsible for closing it. callBack must not be
        // null, or this call throws when results arrive.
        mCallBack.onQueryComplete(token, cookie, cursor);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        mCallBack.onInsertComplete(token, cookie, uri);
    }
}
