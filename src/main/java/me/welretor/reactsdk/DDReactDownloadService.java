/*
 * Runs a JobScheduler job that fetches a bundle over HTTP with Ion, writes it to the file
 * ReactUtils picks for that URL, then broadcasts the outcome locally. scheduleDownload stores the
 * URL in the job extras, onStartJob reads it and starts downloadFile, and the Ion callback ends
 * the job with jobFinished. The URL decides how the body is stored: appended after a base manifest
 * bundle from assets, applied as a diff-match-patch patch to a base bundle from assets, or written
 * as is. mJobParameters and mDownloadFileTask carry the running job between these callbacks.
 */
package me.welretor.reactsdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedList;
import java.util.List;

import me.welretor.R;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;

/**
 * This class takes care of both background scheduling of download of the remote file + delivering messages to the front
 * end via a broadcast receiver whenever necessary.
 * <p>
 * Using this class consists of the following steps:
 * 1) Make sure you're registered as a receiver
 * ie:
 * <p>
 * LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context); IntentFilter mFilter = new
 * IntentFilter(DDReactDownloadService.ACTION); broadcastManager.registerReceiver(mReceiver, mFilter);
 * <p>
 * 2) Kick-off the job ie:
 * <p>
 * DDReactDownloadService.scheduleDownload(context, url);
 * <p>
 */
public class DDReactDownloadService extends JobService {
    private static final String LOG_TAG = "DDReactDownloadService";
    /**
     * Fixed ID, so scheduling again replaces any pending job with this ID instead of queueing a
     * second one.
     */
    private static final int JOB_ID = R.id.job_id_dd_react_download_service;
    /**
     * Used as a key both in the job extras and in the broadcast intent, so receivers can match a
     * result to its URL.
     */
    protected static final String URL_TO_DOWNLOAD = "url_to_download";
    protected static final String ACTION = "me.welretor.reactsdk.DDReactDownloadService";
    /**
     * STATUS_DONE and STATUS_ERROR are the statuses this class broadcasts; STATUS_DOWNLOADING is
     * not sent from here.
     */
    protected static final String STATUS_DONE = "status_done";
    protected static final String STATUS_ERROR = "status_error";
    protected static final String STATUS_DOWNLOADING = "status_downloading";
    /**
     * Extra keys for the status string and the optional error message.
     */
    protected final static String STATUS = "status_key";
    protected final static String RESULT = "result_key";
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Kept so the asynchronous download callback can call jobFinished on the right job.
     */
    private JobParameters mJobParameters;

    /**
     * Non-null while a download runs; onStopJob cancels it and the callback clears it.
     */
    private Future<Response<String>> mDownloadFileTask;


    public static void scheduleDownload(Context context, String urlToDownload) {
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString(URL_TO_DOWNLOAD, urlToDownload);
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // A minimum latency and override deadline of 1 ms make the job due almost at once, without
        // waiting on other constraints.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, DDReactDownloadService.class))
                .setOverrideDeadline(1)
                .setMinimumLatency(1)
                .setExtras(bundle)
                .build();

        jobScheduler.schedule(jobInfo);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any sendMessage call; onCreate runs before onStartJob.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mJobParameters = params;

        PersistableBundle extras = params.getExtras();
        final String urlToDownload = extras.getString(URL_TO_DOWNLOAD);

        // Returning true tells JobScheduler the work continues asynchronously until jobFinished;
        // false ends the job at once.
        boolean continuousJob = true;
        // A missing or blank URL is reported as done, not as an error, and that value is echoed
        // back.
        if (StringUtils.isBlank(urlToDownload)) {
            sendMessage(STATUS_DONE, null, urlToDownload);
            continuousJob = false;
        } else {
            downloadFile(urlToDownload);
        }

        return continuousJob;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (mDownloadFileTask != null) {
            mDownloadFileTask.cancel(true);
        }
        // Returning true asks JobScheduler to reschedule the job, since it stopped before
        // finishing.
        return true;
    }


    /**
     * True only if every entry is true, and true for an empty array; {true, false} returns false
     * at the second entry.
     */
    private static boolean areAllTrue(boolean[] array) {
        boolean allTrue = false;
        for (boolean b : array) {
            if (!b) {
                return allTrue;
            }
        }
        allTrue = true;
        return allTrue;
    }


    private void downloadFile(final String url) {
        // The target file is fixed from the URL before the request starts, so all three write
        // paths use the same file.
        final File file = ReactUtils.getReactFile(url, this);

        mDownloadFileTask = Ion.with(this)
                .load(url)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(final Exception e, Response<String> response) {
                        try {
                            if (e != null) {
                                Log.e(LOG_TAG, e.getMessage(), e);
                                sendMessage(STATUS_ERROR, e.getMessage(), url);
                            } else {
                                int responseCode = response.getHeaders().code();
                                // Only 2xx codes count as success; a 304 or 404 goes to the error
                                // branch with the code in the message.
                                if (responseCode >= 200 && responseCode < 300) {
                                    String bundleContent = response.getResult();

                                    // Matching ignores case and position and is checked in this
                                    // order, so a URL containing both ".manifest.bundle" and
                                    // ".patch" is treated as a manifest bundle.
                                    if (StringUtils.containsIgnoreCase(url, ".manifest.bundle")) {
                                        concatenateManifestBundle(file, bundleContent);
                                    } else if (StringUtils.containsIgnoreCase(url, ".patch")) {
                                        patch(file, bundleContent);
                                    } else {
                                        try {
                                            FileUtils.writeStringToFile(file, bundleContent, "UTF-8");
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            Log.e(LOG_TAG, e.getMessage(), e);
                                            sendMessage(STATUS_ERROR, e.getMessage(), url);
                                        }
                                    }

                                    sendMessage(STATUS_DONE, null, url);
                                } else {
                                    String msg = "HTTP Request not successful. Received HTTP " + responseCode;
                                    Log.e(LOG_TAG, msg);
                                    sendMessage(STATUS_ERROR, msg, url);
                                }
                            }
                        } catch (Exception exception) {
                            // patch and concatenateManifestBundle wrap their failures in
                            // IllegalStateException, which ends up here as an error broadcast.
                            String msg = "HTTP Request not successful. Exception " + exception;
                            Log.e(LOG_TAG, msg);
                            sendMessage(STATUS_ERROR, msg, url);
                        }
                        // Reached on every path through the callback, success or failure; false
                        // tells JobScheduler not to retry.
                        jobFinished(mJobParameters, false);
                        mDownloadFileTask = null;
                    }
                });
    }

    /**
     * Result is null on success; receivers read the status and URL through the STATUS and
     * URL_TO_DOWNLOAD keys.
     */
    private void sendMessage(@StatusValue String status, @Nullable String result, String urlToDownload) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(URL_TO_DOWNLOAD, urlToDownload);
        intent.putExtra(STATUS, status);
        intent.putExtra(RESULT, result);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Rebuilds the full bundle by applying the downloaded patch text to a base bundle shipped in
     * assets, and writes it only if every hunk applied.
     */
    private void patch(File file, String patchText) {

        try {
            DiffMatchPatch dmp = new DiffMatchPatch();
            List<DiffMatchPatch.Patch> patch = dmp.patchFromText(patchText);

            // hard coded base bundle from the assets folder.
            InputStream is = getAssets().open("base.android.0.40.0.bundle");
            String base = IOUtils.toString(is, "UTF-8");
            IOUtils.closeQuietly(is);

            Object[] patchOP = dmp.patchApply((LinkedList<DiffMatchPatch.Patch>) patch, base);
            // patchApply returns the new text at index 0 and one success flag per patch at index
            // 1.
            boolean[] patchResults = (boolean[]) patchOP[1];


            // Flags of {true, true, false} fail this check, so nothing is written.
            if (patchOP.length != 2 || !areAllTrue(patchResults)) {
                throw new IllegalStateException("Something went wrong while patching ");
            }

            FileUtils.writeStringToFile(file, (String) patchOP[0], "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            // Rethrown unchecked so the download callback reports STATUS_ERROR.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes the base manifest bundle from assets, then a newline, then the downloaded text, so
     * the downloaded part follows the base.
     */
    private void concatenateManifestBundle(File file, String manifestBundleText) {
        try {
            InputStream is = getAssets().open("base.android.0.46.4.manifest.bundle");
            String manifestBundle = IOUtils.toString(is, "UTF-8");
            IOUtils.closeQuietly(is);

            FileUtils.writeStringToFile(file, manifestBundle + "\n" + manifestBundleText, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(ex);
        }
    }


    /**
     * Limits status strings for lint at compile time; SOURCE retention means the annotation is
     * gone at runtime.
     */
    @StringDef({STATUS_DOWNLOADING, STATUS_DONE, STATUS_ERROR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusValue {
    }
}
