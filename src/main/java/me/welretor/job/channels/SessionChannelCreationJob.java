/*
 * Fetches the session channel (a Room) for one item from the server in a background job and stores
 * it locally. onRun asks ChannelService for the room. On success, saveRoom writes the room rows
 * and a session-to-room mapping in one content provider batch, then posts a success
 * SessionChannelEvent on the EventBus. A server error or a failed write posts the failure event
 * instead. The job needs network and is persisted, and a throw from onRun cancels it without a
 * retry.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.channels.SessionRoomMapping;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.util.DDLog;

public class SessionChannelCreationJob extends Job {

    public static final String SESSION_CHANNEL_CREATE_ACTION = "session_channel_create_action";

    @Inject
    transient ChannelService mChannelService;

    private String mItemId;

    private static final String TAG = "SessionChannelCreationJob";

    public SessionChannelCreationJob(String itemId) {
        // All jobs of this class share one group name, so the queue runs them one after another
        // rather than in parallel.
        super(new Params(Priority.HIGH)
                .requireNetwork()
                .persist()
                .groupBy(SESSION_CHANNEL_CREATE_ACTION));
        mItemId = itemId;
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        // Injection is repeated here because mChannelService is transient. An instance restored
        // from the persisted queue comes back without it, and the constructor's injection only
        // covers freshly built jobs.
        WelreTorApplication.getInstance().appComponent().inject(this);
        mChannelService.fetchSessionChannel(mItemId, new NetworkRequestCallBack<Room>() {

            @Override
            protected void handleServerError(@NonNull ResponseException error) {
                DDLog.e(TAG, error.toString(), error);
                postError();
            }

            @Override
            protected void handleResponse(@NonNull ApiResponse<Room> apiResponse) {
                Room room = apiResponse.getValue();
                saveRoom(room);
            }

        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount,
                                                     int maxRunCount) {
        // Any throwable escaping onRun cancels the job with no further attempt, whatever runCount
        // and maxRunCount are.
        return RetryConstraint.CANCEL;
    }

    private void postError() {
        EventBus.getDefault().post(new ChannelEvents.SessionChannelEvent(null, false));
    }

    private void saveRoom(me.welretor.api.model.v2.channels.Room room) {
        List<me.welretor.api.model.v2.channels.Room> roomList = new ArrayList<>();
        roomList.add(room);
        try {
            // parseRooms takes a list, hence the one-element roomList. The cast lets the mapping
            // operations be appended to the same list of operations.
            ArrayList<ContentProviderOperation> operations =  (ArrayList<ContentProviderOperation>) new RemoteContentHandler().parseRooms(roomList);
            SessionRoomMapping mapping = new SessionRoomMapping(room.getId(), mItemId);
            operations.addAll(mapping.getContentProviderOperation());
            // Room and mapping operations go in a single applyBatch against the app's provider
            // authority, with the mapping operations placed after the room rows.
            WelreTorApplication.getInstance().getContentResolver()
                    .applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority)
                            , operations);
            // The success event carries the saved room and true, while postError sends null and
            // false.
            EventBus.getDefault().post(new ChannelEvents.SessionChannelEvent(room, true));
        } catch (IOException | RemoteException | OperationApplicationException e) {
            DDLog.e(TAG, e.toString(), e);
            postError();
        }
    }

}
