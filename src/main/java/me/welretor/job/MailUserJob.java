/*
 * Sends a message to a user from a persisted, network-requiring queue job and reports progress on
 * EventBus as JobStatusEvent instances that carry this job. SYNCING is posted when the run starts,
 * then ERROR or SYNC_COMPLETE from the request callback.
 */
package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;

public class MailUserJob extends Job {

    public String mUserId;
    private String mMessage;

    public MailUserJob(String userId, String message) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("mail_user_action"));
        this.mUserId = userId;
        this.mMessage = message;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Posted before the request goes out, so subscribers learn the queued message is being
        // sent. They can compare mJob to tell concurrent jobs apart.
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.mailUser(mUserId, mMessage, new NetworkRequestCallBack<UserMessage>() {
            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                // MailUserJob.this is needed because inside the anonymous callback plain this is
                // the callback object.
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, MailUserJob.this));
            }

            @Override
            protected void handleResponse(ApiResponse<UserMessage> response) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, MailUserJob.this));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable from onRun cancels the job rather than retrying.
        return RetryConstraint.CANCEL;
    }
}
