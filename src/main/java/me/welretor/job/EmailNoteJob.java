/*
 * Posts SYNCING when it starts running, sends the user id and the note body in one request, and
 * posts ERROR or SYNC_COMPLETE from its callback, each with this job attached.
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
 * Has the server email the user's session notes (an HTML body) to the user; progress goes out as
 * JobStatusEvents, and NoteCard shows a toast on SYNC_COMPLETE. Nothing is stored locally.
 */
public class EmailNoteJob extends Job {

    /**
     * Note email jobs share this group, so two emails queued in a row are sent one after the
     * other.
     */
    public static final String EMAIL_NOTE_ACTION = "email_note_action";

    private final String mUserId;
    private final String mNoteContent;

    public EmailNoteJob(String userId, String noteContent) {
        // The note body is kept whole in the job, and because the job persists, it is stored in
        // the queue's database until it is sent.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(EMAIL_NOTE_ACTION));
        mUserId = userId;
        mNoteContent = noteContent;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // This is posted before the request starts, so within one run SYNCING comes before ERROR
        // or SYNC_COMPLETE.
        EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNCING, this));
        ServerApi.emailNotes(mUserId, mNoteContent, new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleServerError(ResponseException e) {
                super.handleServerError(e);
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.ERROR, EmailNoteJob.this));
            }

            @Override
            protected void handleResponse(ApiResponse<JsonObject> response) {
                EventBus.getDefault().post(new JobStatusEvent(ApiSyncStatus.SYNC_COMPLETE, EmailNoteJob.this));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Neither a server error nor a throwable runs the job again.
        return RetryConstraint.CANCEL;
    }
}
