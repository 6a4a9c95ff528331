/*
 * Downloads a URL through Android's DownloadManager into one fixed file under the app's external
 * files folder and reports the result to a single listener. downloadFile deletes any earlier file
 * at that path, enqueues the request and records the download id and listener. It adds an
 * authorization header when the proxy helper says the URL needs one. resumeDownload checks an
 * existing id: it re-attaches to a pending or running download, or posts the final result at once.
 * The inner receiver, registered from onStart to onStop, matches completion broadcasts against the
 * tracked id and then clears the tracking, so only one download is followed at a time.
 */
package me.welretor.cache;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.io.File;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.cache.offlinefile.DownloadFileUtils;
import me.welretor.util.proxyhelper.ProxyHelper;

public class ProxyFileDownloader {

    /**
     * Every download uses this one name in the same folder, which is why downloadFile deletes the
     * existing file before it enqueues.
     */
    private static final String TEMP_FILE_NAME = "file";

    /**
     * Set through injection in the constructor and used only to decide whether a request gets an
     * authorization header.
     */
    @Inject
    ProxyHelper mProxyHelper;

    /**
     * The listener and download id together are the one download being tracked; the id is -1 when
     * none is tracked. downloadFile and resumeDownload set both, and the receiver clears both
     * after reporting.
     */
    private DownloadFileBuddyListener mListener;
    private Handler mHandler;
    private DownloadFileReceiver mDLReceiver;
    private long mDownloadId = -1;

    public ProxyFileDownloader() {
        WelreTorApplication.getInstance().appComponent().inject(this);
        // A Handler built with no Looper argument binds to the calling thread's looper, so the
        // constructor must run on a thread that has one; resumeDownload posts its immediate
        // results through it.
        mHandler = new Handler();
    }

    /**
     * Completions that arrive while no receiver is registered are never reported, so onStart must
     * run before the download finishes.
     */
    public void onStart(Activity activity) {
        mDLReceiver = new DownloadFileReceiver();
        activity.registerReceiver(mDLReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void onStop(Activity activity) {
        // The null check lets onStop run without a matching onStart, or run twice, without
        // unregistering a receiver that isn't registered.
        if (mDLReceiver != null) {
            activity.unregisterReceiver(mDLReceiver);
        }
        mDLReceiver = null;
    }

    public long downloadFile(@NonNull Context context, @NonNull String url, @NonNull DownloadFileBuddyListener listener) {
        // The annotation is not enforced at runtime, so a null listener is rejected here before
        // any tracking state changes.
        if (listener == null) {
            throw new IllegalArgumentException(DownloadFileBuddyListener.class.getSimpleName() + " cannot be null");
        }
        mListener = listener;

        Uri uri = Uri.parse(url.trim());
        DownloadManager.Request fileDownloadRequest = new DownloadManager.Request(uri);
        if (mProxyHelper.doesUrlRequireAuthorization(uri)) {
            Pair<String, String> authKeyValue = mProxyHelper.getAuthorizationHeader();
            // The pair's first element is used as the header name and its second as the value.
            fileDownloadRequest.addRequestHeader(authKeyValue.first, authKeyValue.second);
        }

        fileDownloadRequest.setDescription(context.getString(R.string.offline_files_notification_header));

        fileDownloadRequest.setVisibleInDownloadsUi(false);

        // With folder name "F" this gives "/F/file", relative to the root of the app's external
        // files folder because the type passed next is null.
        String subPath = File.separator + DownloadFileUtils.getDownloadFolderName(context) + File.separator + TEMP_FILE_NAME;
        fileDownloadRequest.setDestinationInExternalFilesDir(context, null, subPath);

        // This is the same absolute path the download manager will write to. It is rebuilt here
        // only so a leftover file can be found and removed.
        String filepath = context.getExternalFilesDir(null).getAbsolutePath() + subPath;

        if (doesFileExists(filepath)) {
            deleteFile(filepath);
        }

        DownloadManager dlManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The new id replaces any previously tracked one, so the earlier download's completion
        // broadcast is then ignored by the receiver.
        mDownloadId = dlManager.enqueue(fileDownloadRequest);

        return mDownloadId;
    }

    /**
     * Unlike downloadFile, this tracks the id only while the download is still in progress. For
     * finished states it calls the listener through the handler and leaves the current tracking
     * untouched.
     */
    public void resumeDownload(Context context, final long downloadId, final DownloadFileBuddyListener listener) {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId); // download id is the long value assigned while enqueuing for download

        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(query);
        // An id that no longer exists is reported the same as a failed download.
        int status = c.moveToFirst() ? c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) : DownloadManager.STATUS_FAILED;

        switch (status) {
            // The download is still in progress, so it becomes the tracked one and the receiver
            // reports its completion later.
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                mDownloadId = downloadId;
                mListener = listener;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                // The callback is posted rather than called directly, so the listener runs on the
                // handler's thread after resumeDownload has returned.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFileDownloaded(createIntentToOpenDownloadedFile(downloadId));
                    }
                });
                break;
            // A paused download is reported as failed here and is not tracked further.
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_FAILED:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Builds a VIEW intent; DownloadFileUtils fills in its data and type from the download id,
     * using the application instance as context.
     */
    private static Intent createIntentToOpenDownloadedFile(final long downloadId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        DownloadFileUtils.setDataAndTypeOnIntentWithDownloadFileId(WelreTorApplication.getInstance(), downloadId, intent);
        return intent;
    }

    private boolean doesFileExists(String filename) {
        File folder = new File(filename);
        return folder.exists();
    }

    private boolean deleteFile(String filename) {
        File folder = new File(filename);
        return folder.delete();
    }

    /**
     * Reports to the current listener only, and ignores broadcasts for ids other than the tracked
     * one. The tracked download's completion broadcast ends the tracking.
     */
    private class DownloadFileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If only half of the tracking is set, the id is reset too, so the receiver doesn't
            // keep matching an id with no listener.
            if (mDownloadId < 0 || mListener == null) {
                mDownloadId = -1;
                return;
            }

            // At this point mDownloadId is at least 0, so the default of -1 for a broadcast
            // without an id never matches.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mDownloadId) {
                return;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mDownloadId); // download id is the long value assigned while enqueuing for download

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = downloadManager.query(query);
            c.moveToFirst();
            // The status is read again from the download manager rather than taken from the
            // broadcast.
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));


            // Every status other than SUCCESSFUL counts as a failure.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                mListener.onFileDownloaded(createIntentToOpenDownloadedFile(mDownloadId));
            } else {
                mListener.onDownloadFailed();
            }

            // Clearing both fields ends the tracking; later broadcasts return early until a new
            // download is tracked.
            mDownloadId = -1;
            mListener = null;
        }
    }

    /**
     * onFileDownloaded receives an intent already prepared to open the downloaded file.
     */
    public interface DownloadFileBuddyListener {
        void onDownloadFailed();
        void onFileDownloaded(Intent intentToOpen);
    }
}
