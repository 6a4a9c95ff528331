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

/**
 * Sends one batch of metrics, a JSON array, to the analytics endpoint. DDTrackerService deletes
 * the batch's files as soon as this job is queued, so the job is the batch's only copy: a failed
 * send queues it again, later each time, until ApiJobManager.MAX_SEND_ATTEMPTS sends have
 * failed.
 */
public class MetricJob extends Job {

    public static final String METRIC_ACTION = "metric_action";

    private final String mMetrics;
    private final int mAttempt;

    public MetricJob(String metrics) {
        // A new batch is attempt 1 and is sent with no delay.
        this(metrics, 1);
    }

    private MetricJob(String metrics, int attempt) {
        // Persisted, so the batch survives a process kill. The delay follows retryDelayMs: 0, 30,
        // 60, 120 and 240 s for attempts 1 to 5.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(METRIC_ACTION)
                .delayInMs(ApiJobManager.retryDelayMs(attempt)));
        mMetrics = metrics;
        mAttempt = attempt;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        ServerApi.sendMetrics(mMetrics, new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> response) {
                // sent; nothing is kept locally
            }

            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                // Only failures the server reports are retried.
                retry();
            }
        });
    }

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
        // After a failed attempt 5 nothing is queued, and the batch is lost.
        if (mAttempt < ApiJobManager.MAX_SEND_ATTEMPTS) {
            // The retry is a new job carrying the same batch text and the next attempt number.
            ApiJobManager.getInstance(WelreTorApplication.getInstance())
                    .addJobInBackground(new MetricJob(mMetrics, mAttempt + 1));
        }
    }
}
