/*
 * Sends a message about an item as a persisted, network-requiring queue job. It posts SYNCING when
 * the run starts, then ERROR or SYNC_COMPLETE from the request callback, each as a JobStatusEvent
 * on EventBus.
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
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.ItemMessage;

public class RequestMeetingJob extends Job {

    public static final String FOLLOWER_ACTION = "follower_action";
    public String mItemId;
    public String mBody;

    public RequestMeetingJob(String itemId, String body) {
        // The group id is follower_action, the same as FollowerJob's, so these jobs and follow
        // toggles run one at a time in a single queue order.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(FOLLOWER_ACTION));
        this.mItemId = itemId;
        this.mBody = body;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.sendMessage(mItemId, mBody, new NetworkRequestCallBack<ItemMessage>() {
            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                // Subscribers receive the job itself and can read its public mItemId and mBody to
                // tell which message failed.
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RequestMeetingJob.this));
            }

            @Override
            protected void handleResponse(ApiResponse<ItemMessage> response) {
                // No local state is written on success; the status event is the only result.
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RequestMeetingJob.this));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable from onRun cancels the job without a retry.
        return RetryConstraint.CANCEL;
    }
}
