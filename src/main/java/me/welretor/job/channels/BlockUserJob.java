/*
 * Blocks or unblocks a channel user with a persisted network job. The local blocked-user table is
 * changed first, in onAdded. onRun then sends the matching block or unblock request, and a server
 * error applies the opposite local change so the table matches the server again.
 */
package me.welretor.job.channels;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.job.Priority;

public class BlockUserJob extends Job {

    public final static String BLOCK_USER_ACTION = "block_user_action";

    private ChannelBlockedUser mBlockedUser;
    /**
     * Holds the state before this job acts. False means the user is to be blocked and true means
     * unblocked; onAdded, onRun and both error callbacks branch on it.
     */
    private boolean mIsBlocked;

    /**
     * Transient, so it is dropped when the queue persists the job. It is package-private so the
     * generated members injector can assign it.
     */
    @Inject
    transient ChannelService mChannelService;

    public BlockUserJob(ChannelBlockedUser blockedUser, Boolean isBlocked) {
        // The shared group makes these jobs run one at a time in the order they are added. The job
        // persists across restarts and waits for a network connection.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(BLOCK_USER_ACTION));
        mBlockedUser = blockedUser;
        mIsBlocked = isBlocked;
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public void onAdded() {
        if (!mIsBlocked) {
            insertBlockedUser();
        } else {
            deleteBlockedUser(mBlockedUser.getUserId());
        }
    }

    @Override
    public void onRun() throws Throwable {
        // Injected again because a job restored from storage has lost its transient service.
        WelreTorApplication.getInstance().appComponent().inject(this);
        if (!mIsBlocked) {
            mChannelService.blockUser(mBlockedUser.getUserId(), new NetworkRequestCallBack<Void>() {
                @Override
                protected void handleResponse(ApiResponse<Void> apiResponse) {
                }

                @Override
                protected void handleServerError(ResponseException exception) {
                    super.handleServerError(exception);
                    // The block failed on the server, so the row inserted in onAdded is removed
                    // again.
                    deleteBlockedUser(mBlockedUser.getUserId());
                }
            });
        } else {
            mChannelService.unBlockUser(mBlockedUser.getUserId(), new NetworkRequestCallBack<Void>() {
                @Override
                protected void handleResponse(ApiResponse<Void> apiResponse) {
                }

                @Override
                protected void handleServerError(ResponseException exception) {
                    super.handleServerError(exception);
                    // The unblock failed on the server, so the row deleted in onAdded is restored.
                    insertBlockedUser();
                }
            });
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job with no retry, and the local row stays as
        // onAdded left it.
        return RetryConstraint.CANCEL;
    }

    private void insertBlockedUser() {
        WelreTorApplication.getInstance().getContentResolver().insert(ChannelBlockUserTable.CONTENT_URI, mBlockedUser.getContentValues());
    }

    private void deleteBlockedUser(String userId) {
        WelreTorApplication.getInstance().getContentResolver().delete(ChannelBlockUserTable.buildChannelUserForUserId(userId), null, null);
    }
}
