package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

/**
 * Posts a comment on an activity, or deletes one. The server answers with the activity as it now
 * stands, which is written to the local activity table, so the comment list that
 * CheckinCommentsFragment loads from there shows the change. Each outcome is posted as a
 * JobStatusEvent.
 */
public class CheckinCommentJob extends Job {

    public static final String COMMENT_ACTION = "checkin_comment_action";

    private final String mActivityId;
    private final CheckinComment mCheckinComment;
    /**
     * True posts mCheckinComment; false deletes it.
     */
    private final boolean mIsAddAction;

    /**
     * The comment screen may know only the activity object and not its id (when opened from a
     * route), so the id falls back to the activity's own.
     */
    public CheckinCommentJob(String activityId, CheckinComment checkinComment, boolean isAddAction, ActivityFeedItem activityFeedItem) {
        // Comment jobs share a group, so an add and a later delete on the queue run in that order.
        // mCheckinComment is persisted with the job.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(COMMENT_ACTION));
        // An explicit id always wins. If both the id and the activity are null, the id stays null.
        mActivityId = activityId != null || activityFeedItem == null ? activityId : activityFeedItem.getActivityId();
        mCheckinComment = checkinComment;
        mIsAddAction = isAddAction;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Posted on every run, before the request, so listeners can show progress.
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        NetworkRequestCallBack<ActivityFeedItem> callBack = new NetworkRequestCallBack<ActivityFeedItem>() {
            @Override
            protected void handleResponse(ApiResponse<ActivityFeedItem> response) {
                // A reply without a value writes nothing locally but still counts as
                // SYNC_COMPLETE.
                if (response.getValue() != null) {
                    new UpdateActivityFeedItemTask(WelreTorApplication.getInstance(), response.getValue()).execute();
                }
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, CheckinCommentJob.this));
            }

            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                // Nothing local was changed before the request, so an error needs no rollback and
                // is not retried.
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, CheckinCommentJob.this));
            }
        };
        if (mIsAddAction) {
            ServerApi.createCheckinComment(mActivityId, mCheckinComment, callBack);
        } else {
            // Deleting needs the comment's server id, which is null for a comment that has not
            // been posted.
            ServerApi.deleteCheckinComment(mActivityId, mCheckinComment.getId(), callBack);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable cancels the job without posting any JobStatusEvent.
        return RetryConstraint.CANCEL;
    }
}
