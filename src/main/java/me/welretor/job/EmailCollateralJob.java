/*
 * Posts SYNCING when the job starts running, then sends the exhibitor and collateral ids in one
 * request. Its callback posts either ERROR or SYNC_COMPLETE, and each event carries this job.
 */
package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;

/**
 * Has the server email one of an exhibitor's collaterals to the signed-in user; progress goes out
 * as JobStatusEvents. Nothing is stored locally.
 */
public class EmailCollateralJob extends Job {

    /**
     * Collateral email jobs share this group, so they run one at a time, in order.
     */
    public static final String EMAIL_COLLATERAL_ACTION = "email_collateral_action";

    private final String mExhibitorId;
    private final String mCollateralId;

    public EmailCollateralJob(String exhibitorId, String collateralId) {
        // The job needs the network, so while offline nothing runs and no SYNCING is posted.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(EMAIL_COLLATERAL_ACTION));
        mExhibitorId = exhibitorId;
        mCollateralId = collateralId;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // This is posted before the request, so a listener sees SYNCING even when the send then
        // fails.
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.emailCollateral(mExhibitorId, mCollateralId, new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, EmailCollateralJob.this));
            }

            @Override
            protected void handleResponse(ApiResponse<JsonObject> response) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, EmailCollateralJob.this));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A failed request is reported through handleServerError and is not retried; a throwable
        // cancels the job as well.
        return RetryConstraint.CANCEL;
    }
}
