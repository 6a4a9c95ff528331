/*
 * Reads the like state from the cache once, in the constructor, and every later step follows that
 * one choice: onAdded writes it, onRun sends the matching request, and a server error writes the
 * opposite back through cacheLike. Only the mapping id goes to the server and the cache, and no
 * SYNCING event is posted before the request.
 */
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
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

/**
 * Likes or unlikes one check-in, whichever undoes the cached state at construction. The cache
 * takes the new state when the job is queued and gets the old one back if the server refuses;
 * the item the server returns is written to the local activity table. Each outcome is posted as a
 * JobStatusEvent, on which CheckinCommentsFragment redraws its like icon.
 */
public class CheckinLikerJob extends Job {

    /**
     * Like jobs share this group, so the queue runs them one at a time, in the order they were
     * added.
     */
    public static final String LIKE_ACTION = "checkin_like_action";

    private final ActivityFeedItem mActivityFeedItem;
    private final String mCheckinId;
    private final boolean mIsLikeAction;

    public CheckinLikerJob(ActivityFeedItem activityFeedItem) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(LIKE_ACTION));
        mActivityFeedItem = activityFeedItem;
        // The mapping id names the check-in in both the like and the unlike request, and is also
        // the cache key.
        mCheckinId = activityFeedItem.getMappingId();
        // For example, a check-in cached as liked gives false: onAdded deletes the like, onRun
        // calls unlikeCheckin, and a server error stores the like again.
        mIsLikeAction = !UserContextCacheImpl.getInstance().isLiked(activityFeedItem);
    }

    @Override
    public void onAdded() {
        cacheLike(mIsLikeAction);
    }

    @Override
    public void onRun() throws Throwable {
        NetworkRequestCallBack<ActivityFeedItem> callBack = new NetworkRequestCallBack<ActivityFeedItem>() {
            @Override
            protected void handleResponse(ApiResponse<ActivityFeedItem> response) {
                // With no item in the response, the local table is left as it was, but
                // SYNC_COMPLETE is still posted.
                if (response.getValue() != null) {
                    new UpdateActivityFeedItemTask(WelreTorApplication.getInstance(), response.getValue()).execute();
                }
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, CheckinLikerJob.this));
            }

            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                // Puts back the state the cache had when the job was built.
                cacheLike(!mIsLikeAction);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, CheckinLikerJob.this));
            }
        };
        if (mIsLikeAction) {
            ServerApi.likeCheckin(mCheckinId, callBack);
        } else {
            ServerApi.unlikeCheckin(mCheckinId, callBack);
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable from onRun ends the job instead of running it again.
        return RetryConstraint.CANCEL;
    }

    private void cacheLike(boolean isLiked) {
        if (isLiked) {
            UserContextCacheImpl.getInstance().storeLike(mCheckinId);
        } else {
            UserContextCacheImpl.getInstance().deleteLike(mCheckinId);
        }
    }
}
