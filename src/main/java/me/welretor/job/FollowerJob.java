/*
 * Toggles whether the current user follows another user. The change goes into the local cache
 * before the server call, and a server error undoes it. The direction is fixed at construction
 * from the cache, so the job flips whatever follow state the cache held at that moment. Each cache
 * change, forward or undo, ends by starting a background refresh of connection data that is told
 * whether a follow was added or removed.
 */
package me.welretor.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.User;
import me.welretor.ui.ConnectionsUpdateProviderTask;

public class FollowerJob extends Job {

    private String mUserId;
    private boolean isFollowAction;

    public FollowerJob(String userId) {
        // Jobs in the group follower_action run one at a time in queue order, so toggles are not
        // sent concurrently. persist() keeps the job and both fields across restarts until it
        // runs.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy("follower_action"));
        this.mUserId = userId;
        // Read once here, not in onRun: if the cache says the user is already followed, this job
        // unfollows, and a restored persisted job keeps that direction.
        this.isFollowAction = !UserContextCacheImpl.getInstance().isFollowing(mUserId);
    }

    @Override
    public void onAdded() {
        // update local cache with the expected follow state
        if (isFollowAction) {
            // The cache is updated when the job is queued, before onRun, which may wait because
            // the job requires network, so the new state shows at once.
            addFollowing();
        } else {
            deleteFollowing();
        }
    }

    @Override
    public void onRun() throws Throwable {
        if (isFollowAction) {
            ServerApi.followUser(mUserId, new NetworkRequestCallBack<User>() {

                @Override
                protected void handleResponse(ApiResponse<User> apiResponse) {
                    // successful follow do noting
                }

                @Override
                protected void handleServerError(ResponseException e) {
                    super.handleServerError(e);
                    // A failed follow undoes the early add by deleting the cache entry, which also
                    // refreshes connections with isFollowed false.
                    deleteFollowing();
                }
            });
        } else {
            ServerApi.unFollowUser(mUserId, new NetworkRequestCallBack<User>() {

                @Override
                protected void handleResponse(ApiResponse<User> apiResponse) {
                    // successful unFollow response. Do nothing
                }

                @Override
                protected void handleServerError(ResponseException e) {
                    super.handleServerError(e);
                    // A failed unfollow restores the cache entry, which also refreshes connections
                    // with isFollowed true.
                    addFollowing();
                }
            });
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable thrown by onRun cancels the job instead of retrying it.
        return RetryConstraint.CANCEL;
    }

    private void deleteFollowing() {
        // The refresh starts from the cache's completion callback, so it runs only after the cache
        // write has finished.
        UserContextCacheImpl.getInstance().deleteFollowing(mUserId, new UserContextCacheImpl.UserSyncCompleteCallback() {
            @Override
            public void onCompleted() {
                updateConnectionsData(false);
            }
        });
    }

    private void addFollowing() {
        UserContextCacheImpl.getInstance().storeFollowing(mUserId, new UserContextCacheImpl.UserSyncCompleteCallback() {
            @Override
            public void onCompleted() {
                updateConnectionsData(true);
            }
        });
    }

    /**
     * Refreshes connection data through a background task; it is passed the direction of the cache
     * change just made, so it can tell an add from a removal.
     */
    private void updateConnectionsData(boolean isFollowed) {
        final ConnectionsUpdateProviderTask connectionsTask = new ConnectionsUpdateProviderTask(WelreTorApplication.getInstance(), isFollowed);
        connectionsTask.execute(mUserId);
    }
}
