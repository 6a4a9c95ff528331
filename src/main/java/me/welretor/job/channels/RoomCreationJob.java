/*
 * Creates a channel room on the server with a persisted network job. The request body holds the
 * room type and member list. On a reply with an "Id", the id is set on the room and the room is
 * written to the content provider in one batch. Listeners learn the outcome through a
 * RoomCreationEvent that has the new id and sender on success and nulls with false on failure.
 */
package me.welretor.job.channels;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.model.User;
import me.welretor.util.DDLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomCreationJob extends Job {

    private static final String TAG = "RoomCreationJob";

    public final static String CREATE_ROOM_ACTION = "create_room_action";

    private Room mRoom;
    /**
     * Not sent to the server; it is only passed back in the success event.
     */
    private User mSender;

    private final static String TYPE = "Type";
    private final static String USERS = "Users";
    private final static String ID = "Id";

    @Inject
    transient ChannelService mChannelService;

    public RoomCreationJob(Room roomData, User sender) {
        // The shared group makes room-creation jobs run one at a time in the order they are added.
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(CREATE_ROOM_ACTION));
        mRoom = roomData;
        mSender = sender;
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Injected again because the transient service field does not survive persistence.
        WelreTorApplication.getInstance().appComponent().inject(this);
        mChannelService.createRoom(formMemberListJson(), new NetworkRequestCallBack<JsonObject>() {
            @Override
            protected void handleResponse(ApiResponse<JsonObject> apiResponse) {
                JsonObject dataObject = apiResponse.getValue();
                // The id may be numeric or text in the reply, and getAsString reads it either way.
                if (dataObject != null && dataObject.get(ID) != null) {
                    JsonElement roomIdElement = dataObject.get(ID);
                    String roomId = roomIdElement.getAsString();
                    mRoom.setId(roomId);
                    saveRoom();
                } else {
                    // A reply without an id is reported the same way as a server error.
                    EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(null, null, false));
                }
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                DDLog.e(TAG, exception.toString(), exception);
                postError();
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // A throwable from onRun cancels the job instead of retrying it.
        return RetryConstraint.CANCEL;
    }

    private void postError() {
        EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(null, null, false));
    }

    private void saveRoom() {
        List<Room> roomList = new ArrayList<>();
        roomList.add(mRoom);
        try {
            // The cast needs parseRooms to return an ArrayList, which applyBatch requires.
            ArrayList<ContentProviderOperation> roomContentValues = (ArrayList<ContentProviderOperation>) new RemoteContentHandler().parseRooms(roomList);
            ContentProviderResult[] result = WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), roomContentValues);
            // Success is posted only when the batch returned one result per operation. When the
            // counts differ, no event of either kind is posted.
            if (result.length == roomContentValues.size()) {
                EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(mRoom.getId(), mSender, true));
            }
        } catch (IOException | RemoteException | OperationApplicationException e) {
            DDLog.e(TAG, e.toString(), e);
            // A local storage failure after the server has created the room is still reported as a
            // failed creation.
            postError();
        }
    }

    /**
     * Produces Type set to the room type and Users set to a JSON array built from the room's
     * member list.
     */
    private JSONObject formMemberListJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(TYPE, mRoom.getType());

            JSONArray jsonArray = new JSONArray(mRoom.getMembers());
            jsonObject.put(USERS, jsonArray);
        } catch (JSONException e) {
            DDLog.e(TAG, e.toString(), e);
            // Posts the failure event here and returns null.
            postError();
            jsonObject = null;
        }
        return jsonObject;
    }
}
