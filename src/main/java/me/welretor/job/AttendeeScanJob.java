package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.dao.AttendeeScanDAO;

/**
 * Records one attendee badge scanned at a session. The scan is stored locally as soon as the job
 * is queued, so the scanner's count includes it when its screen shows again, and is then sent to
 * the server. The sync id, made by the scanner, names the scan in both places, so sending it
 * twice stores it once. A failed send queues the job again, later each time, until
 * ApiJobManager.MAX_SEND_ATTEMPTS sends have failed.
 */
public class AttendeeScanJob extends Job {

    /**
     * All scans share this group, so the queue sends them one at a time, in order.
     */
    public static final String ATTENDEE_SCAN_ACTION = "attendee_scan_action";

    private final String mSessionId;
    private final String mIdentifier;
    private final String mScannedData;
    private final String mEventId;
    private final String mSyncId;
    private final long mCreatedAt;
    private final int mAttempt;

    public AttendeeScanJob(String sessionId, String identifier, String scannedData, String eventId, String syncId, long createdAt) {
        // A new scan is attempt 1, so it is queued with no delay.
        this(sessionId, identifier, scannedData, eventId, syncId, createdAt, 1);
    }

    private AttendeeScanJob(String sessionId, String identifier, String scannedData, String eventId, String syncId,
                            long createdAt, int attempt) {
        // The job is persisted, so every field has to stay a String or a primitive. The delay
        // grows with the attempt number; see retryDelayMs.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(ATTENDEE_SCAN_ACTION)
                .delayInMs(ApiJobManager.retryDelayMs(attempt)));
        mSessionId = sessionId;
        mIdentifier = identifier;
        mScannedData = scannedData;
        mEventId = eventId;
        mSyncId = syncId;
        mCreatedAt = createdAt;
        mAttempt = attempt;
    }

    /**
     * A retry is queued as a new job, whose onAdded stores the same scan again under the same
     * sync id, which replaces it.
     */
    @Override
    public void onAdded() {
        new AttendeeScanDAO().insertScan(mSessionId, mSyncId, mIdentifier, mScannedData, mCreatedAt);
    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.createAttendeeScan(mSessionId, mIdentifier, mScannedData, mEventId, mSyncId, mCreatedAt,
                new NetworkRequestCallBack<JsonObject>() {
                    @Override
                    protected void handleResponse(ApiResponse<JsonObject> response) {
                        // stored on the server; the local copy already has the same sync id
                    }

                    @Override
                    protected void handleServerError(ResponseException e) {
                        super.handleServerError(e);
                        // Only a failure that the server reports through the callback queues a
                        // retry. On success or failure the local copy stays stored.
                        retry();
                    }
                });
    }

    /**
     * The local scan is kept even when the job is cancelled.
     */
    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    /**
     * The request reports its failure through the callback, not by throwing, so a throwable here
     * is a bug in building the request and is not retried.
     */
    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    private void retry() {
        // Attempts count from 1. A failed attempt 5 queues nothing more, and the scan then exists
        // only in the local table.
        if (mAttempt < ApiJobManager.MAX_SEND_ATTEMPTS) {
            // The retry is a new job with its own delay and attempt number, not a rerun of this
            // one.
            ApiJobManager.getInstance(WelreTorApplication.getInstance()).addJobInBackground(
                    new AttendeeScanJob(mSessionId, mIdentifier, mScannedData, mEventId, mSyncId, mCreatedAt, mAttempt + 1));
        }
    }
}
