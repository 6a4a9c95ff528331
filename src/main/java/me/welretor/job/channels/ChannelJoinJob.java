/*
 * Joins or leaves a channel room through a persisted network job. It keeps a running member count.
 * On a successful join or leave it adjusts that count, writes the membership flag and count to the
 * local room row in one batch, and, for joins only, posts an event carrying the result and the
 * count.
 */
package me.welretor.job.channels;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.dao.RoomDAO;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.util.DDLog;

public class ChannelJoinJob extends Job {

    private static final String TAG = "ChannelJoinJob";

    public final static String JOIN_CHANNEL_ACTION = "join_channel_action";

    private int mRoomId;
    private boolean mJoinChannel;
    /**
     * Passed in by the caller and changed only after server success. For example, 5 becomes 6
     * after a join and 4 after a leave.
     */
    private int mRoomMemberCount;

    @Inject
    transient ChannelService mChannelService;

    public ChannelJoinJob(int roomId, boolean joinChannel, int roomMembersCount) {
        // The shared group runs join and leave jobs one at a time in the order they are added.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(JOIN_CHANNEL_ACTION));
        mRoomId = roomId;
        mJoinChannel = joinChannel;
        mRoomMemberCount = roomMembersCount;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Injection happens only here, not in the constructor, so the transient service is set
        // both for new jobs and for jobs restored from storage.
        WelreTorApplication.getInstance().appComponent().inject(this);
        if (mJoinChannel) {
            mChannelService.joinRoom(mRoomId, new NetworkRequestCallBack<Void>() {
                @Override
                protected void handleResponse(ApiResponse<Void> apiResponse) {
                    mRoomMemberCount++;
                    updateRoomMembership(mJoinChannel);
                    // Posted after the local write, so listeners see the new count. A failed local
                    // batch is only logged and does not change this event.
                    broadcastChannelJoinResponseEvent(true);
                }

                @Override
                protected void handleServerError(ResponseException exception) {
                    DDLog.e(DDLog.DEFAULT_TAG, exception.toString(), exception);
                    // A failed join posts false with the count unchanged.
                    broadcastChannelJoinResponseEvent(false);
                }
            });
        } else {
            mChannelService.leaveRoom(mRoomId, new NetworkRequestCallBack<Void>() {
                @Override
                protected void handleResponse(ApiResponse<Void> apiResponse) {
                    mRoomMemberCount--;
                    updateRoomMembership(mJoinChannel);
                }

                @Override
                protected void handleServerError(ResponseException exception) {
                    // A failed leave is only logged; no event is posted and local data is not
                    // changed.
                    DDLog.e(DDLog.DEFAULT_TAG, exception.toString(), exception);
                }
            });
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable from onRun cancels the job instead of retrying it.
        return RetryConstraint.CANCEL;
    }

    private void updateRoomMembership(boolean isJoined) {
        // RoomDAO builds the operations from the room id as a string, the join flag and the
        // already adjusted count.
        ArrayList<ContentProviderOperation> operations = new RoomDAO().updateRoomMembership(Integer.toString(mRoomId), isJoined, mRoomMemberCount);
        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), operations);
        } catch (RemoteException | OperationApplicationException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
    }

    private void broadcastChannelJoinResponseEvent(boolean status) {
        EventBus.getDefault().post(new ChannelEvents.TopicChannelJoinEvent(status , mRoomMemberCount));
    }
}
