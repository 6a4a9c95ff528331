/*
 * Sends a chat message to a room with a persisted network job. It stores the message locally as
 * soon as the job is added. onRun posts a JSON body built from the message type and text. The
 * server's reply decides the outcome: an "Index" other than -1 rewrites the local message index
 * and the room's latest and last-received markers. An index of -1 marks the room disabled in the
 * cache, and a server error sets the message's send status to the failure code.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.dao.MessageDAO;
import me.welretor.db.dao.RoomDAO;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.events.ChannelEvents;
import me.welretor.job.Priority;
import me.welretor.util.DDLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSendMessageJob extends Job {

    public final static String SEND_MESSAGE_ACTION = "send_message_action";

    /**
     * Send-status value written to the local message when the server returns an error.
     */
    public final static int SEND_FAILURE_CODE = 1;
    public final static int SEND_SUCCESS_CODE = 0;
    public final static int SEND_DISABLED_ROOM_CODE = -1;

    private final static String TYPE = "Type";
    private final static String BODY = "body";
    private final static String DATA = "Data";

    /**
     * Persisted with the job. Its room id and the index assigned before sending identify the local
     * row that later updates change.
     */
    private Message mMessage;

    @Inject
    transient ChannelService mChannelService;

    public ChannelSendMessageJob(Message message) {
        super(new Params(Priority.HIGH).requireNetwork().persist().groupBy(SEND_MESSAGE_ACTION));
        mMessage = message;
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    @Override
    public void onAdded() {
        // Saved at once, before any network access, so the message is in local storage while the
        // job waits.
        saveMessage();
    }

    @Override
    public void onRun() throws Throwable {
        // Injected again because the transient service is lost when a persisted job is restored.
        WelreTorApplication.getInstance().appComponent().inject(this);
        JSONObject jsonObject = formSentMessageJson();
        // A null body means JSON building failed. No request is sent, and the saved message keeps
        // whatever send status it was stored with.
        if (jsonObject != null) {
            mChannelService.sendChatMessage(mMessage.getRoom_id(), jsonObject, new NetworkRequestCallBack<JsonObject>() {
                @Override
                protected void handleResponse(ApiResponse<JsonObject> apiResponse) {
                    JsonObject dataObject = apiResponse.getValue();
                    // A reply with no data or no "Index" field changes nothing locally.
                    if (dataObject != null && dataObject.get("Index") != null) {
                        JsonElement indexElement = dataObject.get("Index");
                        int index = indexElement.getAsInt();
                        // For example, a message saved with index 42 that gets Index 57 from the
                        // server has its row changed from 42 to 57, and both room markers become
                        // 57.
                        if (index != -1) {
                            updateMessage(index);
                        } else {
                            // The server returns -1 for a room it will not accept messages in, so
                            // the room is cached as disabled instead.
                            deleteDisabledRoomData();
                        }
                    }
                }

                @Override
                protected void handleServerError(ResponseException exception) {
                    // Only server errors mark the message failed; a throwable from onRun cancels
                    // the job through the rule below.
                    updateSendFailedStatusForMessage(ChannelSendMessageJob.SEND_FAILURE_CODE);
                }
            });
        }
    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return RetryConstraint.CANCEL;
    }

    private void saveMessage() {
        WelreTorApplication.getInstance().getContentResolver().insert(MessageTable.CONTENT_URI, mMessage.getContentValues());
    }

    private void updateMessage(int newIndex) {
        // Matches the row by room id and the old index, so it must run before the message object's
        // index is changed.
        ArrayList<ContentProviderOperation> operations = new MessageDAO().updateMessageIndex(Integer.toString(mMessage.getRoom_id()), mMessage.getIndex(), newIndex);
        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), operations);
            // The markers are set only after the batch succeeds, because an exception skips
            // straight to the catch block.
            ChannelStateManager.setLatestMessageForRoomId(WelreTorApplication.getInstance(),
                    Integer.toString(mMessage.getRoom_id()), newIndex);
            ChannelStateManager.setLastReceivedMessageForRoomId(WelreTorApplication.getInstance(),
                    Integer.toString(mMessage.getRoom_id()), newIndex);

        } catch (RemoteException | OperationApplicationException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
    }

    private void deleteDisabledRoomData() {
        // Only the id and the disabled flag are set on this Room; RoomDAO.cacheAll writes it, and
        // the event tells listeners the room is now disabled.
        Room roomObject = new Room();
        roomObject.setId(Integer.toString(mMessage.getRoom_id()));
        roomObject.setDisabled(true);

        List<Room> roomList = new ArrayList<>();
        roomList.add(roomObject);

        try {
            new RoomDAO().cacheAll(WelreTorApplication.getInstance().getApplicationContext(), roomList);
            EventBus.getDefault().post(new ChannelEvents.DisabledRoomEvent());
        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
    }

    /**
     * Builds an object of the form Type set to the message type and Data holding an object with
     * body set to the message text. It returns null if any put fails.
     */
    private JSONObject formSentMessageJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(TYPE, mMessage.getType());

            JSONObject jsonData = new JSONObject();
            jsonData.put(BODY, mMessage.getData().getBody());
            jsonObject.put(DATA, jsonData);
        } catch (JSONException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
            jsonObject = null;
        }
        return jsonObject;
    }

    private void updateSendFailedStatusForMessage(int sendFailedStatus) {
        ArrayList<ContentProviderOperation> operations = new MessageDAO().updateMessageSendStatus(Integer.toString(mMessage.getRoom_id()), mMessage.getIndex(), sendFailedStatus);

        try {
            WelreTorApplication.getInstance().getContentResolver().applyBatch(WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority), operations);
        } catch (RemoteException | OperationApplicationException e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
    }
}
