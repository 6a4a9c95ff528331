/*
 * Sends the user's reply to a meeting. When the cancel flag is set it cancels the meeting with a
 * reason; otherwise it accepts or declines. SYNCING is posted first. On success the job writes the
 * new invite status through MeetingDAO and posts SYNC_COMPLETE; on failure it posts ERROR. Either
 * outcome also posts a RequestMeetingEvent whose numeric code tells subscribers which action
 * succeeded or failed, and failure events carry a Meeting holding the id and the server exception.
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
import me.welretor.db.dao.MeetingDAO;
import me.welretor.events.ApiSyncStatus;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;

public class RespondMeetingJob extends Job {

    public static final String RESPOND_MEETING_ACTION = "respond_meeting_user_action";
    private String mMeetingID;
    private boolean mIsAccept;
    /**
     * mReason and mIsEventOrganizer are sent only by the cancel path; accept or decline uses
     * mIsAccept alone.
     */
    private String mReason;
    private boolean mIsEventOrganizer;
    private boolean mIsCancel;

    public RespondMeetingJob(String meetingId, boolean isAccept, String reason, boolean isEventOrganizer, boolean isCancel) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(RESPOND_MEETING_ACTION));
        this.mMeetingID = meetingId;
        this.mIsAccept = isAccept;
        this.mReason = reason;
        this.mIsEventOrganizer = isEventOrganizer;
        this.mIsCancel = isCancel;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        // mIsCancel takes precedence: when it is set, mIsAccept is ignored.
        if (mIsCancel) {
            ServerApi.cancelMeeting(mMeetingID, mReason, mIsEventOrganizer, new NetworkRequestCallBack<Boolean>() {
                @Override
                protected void handleServerError(ResponseException e) {
                    super.handleServerError(e);
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RespondMeetingJob.this));
                    Meeting meeting = new Meeting();
                    meeting.setMeetingID(mMeetingID);
                    meeting.setResponseException(e);
                    // Code 16 is posted only when a cancel fails and 15 only when it succeeds.
                    EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 16));
                }

                @Override
                protected void handleResponse(ApiResponse<Boolean> response) {
                    MeetingDAO meetingDAO = new MeetingDAO();
                    // The cancel is recorded locally only after the server confirms it, and before
                    // SYNC_COMPLETE is posted.
                    meetingDAO.updateMeetingInviteStatus(WelreTorApplication.getInstance(), mMeetingID, 3, 1);
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RespondMeetingJob.this));
                    Meeting meeting = new Meeting();
                    meeting.setMeetingID(mMeetingID);
                    EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 15));
                }
            });
        } else {
            ServerApi.acceptOrDeclineMeeting(mMeetingID, mIsAccept, new NetworkRequestCallBack<Boolean>() {
                int isAccept = mIsAccept ? 1 : 0;

                @Override
                protected void handleResponse(ApiResponse<Boolean> response) {
                    // Here SYNC_COMPLETE is posted before the local status write, the reverse of
                    // the cancel path.
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, RespondMeetingJob.this));
                    MeetingDAO meetingDAO = new MeetingDAO();
                    if (mIsAccept) {
                        meetingDAO.updateMeetingInviteStatus(WelreTorApplication.getInstance(), mMeetingID, 1, 0);
                        // The accept event carries a null meeting, unlike every other outcome.
                        EventBus.getDefault().post(new RequestMeetingEvent<>(null, 11));
                    } else {
                        meetingDAO.updateMeetingInviteStatus(WelreTorApplication.getInstance(), mMeetingID, 2, 0);
                        // The meeting's id goes along, so only the screen declining it takes it.
                        Meeting meeting = new Meeting();
                        meeting.setMeetingID(mMeetingID);
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 13));
                    }

                }

                @Override
                protected void handleServerError(ResponseException e) {
                    super.handleServerError(e);
                    EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, RespondMeetingJob.this));
                    Meeting meeting = new Meeting();
                    meeting.setMeetingID(mMeetingID);
                    meeting.setResponseException(e);
                    // Failure codes follow the requested action: 12 for a failed accept, 14 for a
                    // failed decline.
                    if (mIsAccept) {
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 12));
                    } else {
                        EventBus.getDefault().post(new RequestMeetingEvent<>(meeting, 14));
                    }
                }
            });
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job, so the queue does not retry the reply.
        return RetryConstraint.CANCEL;
    }
}
