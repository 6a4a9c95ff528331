/*
 * Loads the polls picked by PollQueryOptions from a content provider on a background thread,
 * caches the result and reloads when that content changes. createPollDataUri maps the query type
 * to a URI, and loadPollViewModel queries it sorted by poll_name. It returns either the
 * cursor-built list or a status list: 2 for an exception, 3 for a null or empty cursor.
 * onStartLoading redelivers any cached result, registers one content observer on the same URI and
 * forces a load when nothing is cached or the content changed; onReset cancels, drops the cache
 * and unregisters.
 */
package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;

import me.welretor.db.tables.PollTable;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class PollViewModelLoader extends AsyncTaskLoader<PollViewModelList>{
    private static final String TAG = LogUtils.getTag(PollViewModelLoader.class);

    /**
     * Last result handed to deliverResult, redelivered on the next start.
     */
    private PollViewModelList mPollViewModelList;
    private PollViewModelContentObserver mObserver;
    private PollQueryOptions mPollQueryOptions;


    public PollViewModelLoader(Context context, PollQueryOptions pollQueryOptions){
        super(context);
        mPollQueryOptions = pollQueryOptions;
    }

    @Override
    public PollViewModelList loadInBackground() {
        try {
            return  loadPollViewModel(getContext().getContentResolver());
        } catch(Exception e){
            DDLog.e(TAG, e.getMessage(), e);
            // Anything thrown, such as the IllegalArgumentException for a blank id, becomes a
            // status 2 list rather than reaching the caller.
            return new PollViewModelList(2);
        }
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(PollViewModelList pollViewModelList) {
        // After reset, a late non-null result is dropped and not cached.
        if (isReset() && pollViewModelList != null) {
            return;
        }

        mPollViewModelList = pollViewModelList;

        // While stopped, the result is only cached; onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(pollViewModelList);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        if (mPollViewModelList != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mPollViewModelList);
        }

        // Start watching for changes in the app data.
        if (mObserver == null) {
            mObserver = new PollViewModelContentObserver(this);
            // Passing false means changes posted for URIs below this one are not reported to the
            // observer.
            getContext().getContentResolver().registerContentObserver(createPollDataUri(), false, mObserver);
        }

        // takeContentChanged also clears the flag that onContentChanged set while the loader was
        // stopped.
        if (takeContentChanged() || mPollViewModelList == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    @Override protected void onStopLoading() {
        cancelLoad();
    }

    @Override protected void onReset() {
        super.onReset();

        onStopLoading();

        // At this point we can release the resources associated with 'mPollViewModelList'.
        if (mPollViewModelList != null) {
            mPollViewModelList = null;
        }

        if(mObserver != null){
            getContext().getContentResolver().unregisterContentObserver(mObserver);

            mObserver = null;
        }
    }

    private PollViewModelList loadPollViewModel(ContentResolver contentResolver){

        Cursor pollListCursor = contentResolver.query(createPollDataUri(), PollViewModelList.PollQuery.PROJECTION, null, null, "poll_name");


        if(pollListCursor == null){
            return new PollViewModelList(3);
        }

        try{
            // moveToFirst leaves the cursor on its first row for the PollViewModelList
            // constructor; a cursor with no rows gives status 3.
            if(pollListCursor.moveToFirst()){
                return new PollViewModelList(pollListCursor);
            } else {
                return new PollViewModelList(3);
            }
        } catch(Exception e){
            DDLog.e(TAG, e.getMessage(), e);
            return new PollViewModelList(2);
        } finally {
            // The cursor is closed on every path, after the list is built, so that list cannot
            // read from it later.
            pollListCursor.close();
        }
    }

    private Uri createPollDataUri() {
        Uri pollUri;
        switch (mPollQueryOptions.pollQueryType) {
            case ITEM:
                String itemId = mPollQueryOptions.itemId;
                if (StringUtils.isBlank(itemId)) {
                    throw new IllegalArgumentException("Item Poll Query needs a valid itemId");
                }
                pollUri = PollTable.buildPollForItemIdUri(itemId);
                break;
            case SINGLE_POLL:
                String pollId = mPollQueryOptions.pollId;
                if (StringUtils.isBlank(pollId)) {
                    throw new IllegalArgumentException("Single Poll Query needs a valid poll Id");
                }
                pollUri = PollTable.buildPollForId(pollId);
                break;
            // GLOBAL lands here and ignores both ids.
            default:
                pollUri = PollTable.GLOBAL_POLL_URI;
        }

        return pollUri;
    }

    private static class PollViewModelContentObserver extends ContentObserver {
        PollViewModelLoader mPollViewModelLoader;

        public PollViewModelContentObserver(PollViewModelLoader pollViewModelLoader){
            // new Handler() binds to the creating thread's Looper, so onChange runs on that
            // thread.
            super(new Handler());
            mPollViewModelLoader = pollViewModelLoader;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // onContentChanged forces a load if the loader is started, or otherwise marks the
            // change for takeContentChanged.
            mPollViewModelLoader.onContentChanged();
        }
    }


    public static class PollQueryOptions{
        protected PollQueryType pollQueryType;
        protected String itemId;
        protected String pollId;

        /**
         * Note the order: pollId comes before itemId.
         */
        public PollQueryOptions(PollQueryType pollQueryType, String pollId, String itemId){
            this.pollQueryType = pollQueryType;
            this.pollId = pollId;
            this.itemId = itemId;
        }

    }

    public enum PollQueryType{
        GLOBAL,
        ITEM,
        SINGLE_POLL
    }
}
