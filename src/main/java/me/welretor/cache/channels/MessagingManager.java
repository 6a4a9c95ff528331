/*
 * Fronts the app's channel features. Blocked-user and room lookups are answered from two local
 * managers. Every other request is handed to a background job on the injected ApiJobManager:
 * sending, joining, session channels, blocking and room creation. Block and unblock update the
 * local cache before enqueuing the job, so lookups reflect the change at once. Opening a direct
 * room either posts a RoomCreationEvent for a room already known locally or enqueues a
 * RoomCreationJob. None of these methods returns a job's result.
 */
package me.welretor.cache.channels;

import android.content.Context;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.events.ChannelEvents;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.BlockUserJob;
import me.welretor.job.channels.ChannelJoinJob;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.job.channels.RoomCreationJob;
import me.welretor.job.channels.SessionChannelCreationJob;
import me.welretor.model.User;

import org.apache.commons.lang3.repacked.StringUtils;

public class MessagingManager implements ChannelCache {

    private ChannelBlockManager mBlockManager;
    private ChannelRoomUserManager mRoomUserManager;
    private Context mContext;

    /**
     * Filled by the app component during construction, so it is null only until the inject call in
     * the constructor has run.
     */
    @Inject ApiJobManager mApiJobManager;

    /**
     * Private so instances come only from getInstance; the application context is kept so the
     * long-lived instance never holds the caller's own context.
     */
    private MessagingManager(Context pContext) {

        mContext = pContext.getApplicationContext();
        WelreTorApplication.getInstance().appComponent().inject(this);
        mBlockManager = new ChannelBlockManager(mContext);
        mRoomUserManager = new ChannelRoomUserManager(mContext);

    }

    private static MessagingManager mInstance;

    /**
     * Creates the single instance on the first call; later calls ignore pContext and return the
     * stored one.
     */
    public static MessagingManager getInstance(Context pContext) {
        if(mInstance == null) {
            mInstance = new MessagingManager(pContext);
        }
        return mInstance;
    }

    @Override
    public boolean isUserBlocked(String pUserId) {
        return mBlockManager.isUserBlocked(pUserId);
    }

    @Override
    public void removeBlockedUser(final ChannelBlockedUser pBlockedUser) {
        mBlockManager.removeFromCache(pBlockedUser.getUserId());
        mApiJobManager.addJobInBackground(new BlockUserJob(pBlockedUser, true));
    }

    @Override
    public void addBlockedUser(ChannelBlockedUser pBlockedUser) {
        mBlockManager.addToCache(pBlockedUser);
        mApiJobManager.addJobInBackground(new BlockUserJob(pBlockedUser, false));
    }

    @Override
    public void sendChatMessage(Message pMessage) {
        mApiJobManager.addJobInBackground(new ChannelSendMessageJob(pMessage));
    }

    @Override
    public void openDMRoom(User pUser) {

        // A null or empty room id means no room for this user and type "GROUP" is known locally.
        String roomId = mRoomUserManager.getRoomIdforUser(pUser.getUserId(), "GROUP");
        if(StringUtils.isEmpty(roomId)) {
            // New room members are the other user and the logged-in user, in that order.
            List<String> memberIds = new ArrayList<>();
            memberIds.add(pUser.getId());
            memberIds.add(StateManager.getUserId(WelreTorApplication.getInstance()));

            //no room yet: create one through a background job
            Room room = new Room("GROUP", "", memberIds, Calendar.getInstance().getTime());
            createRoom(room, pUser);
        } else {
            // Room already known: the event is posted at once with the found id and no job is
            // queued.
            EventBus.getDefault().post(new ChannelEvents.RoomCreationEvent(roomId, pUser, true));
        }
    }

    @Override
    public boolean roomExistsForUserId(String pUserId, String pType) {
        // True only when a non-empty room id is stored for this user id and type.
        return !StringUtils.isEmpty(mRoomUserManager.getRoomIdforUser(pUserId, pType));
    }

    @Override
    public void joinTopicChannel(int pRoomId) {
        // The join job also gets the locally known member count, looked up with the room id as a
        // string, e.g. 12 becomes "12".
        mApiJobManager.addJobInBackground(new ChannelJoinJob(pRoomId, true, mRoomUserManager.getMemberCountForRoom(Integer.toString(pRoomId))));
    }

    @Override
    public void getSessionChannel(String pItemId) {
        mApiJobManager.addJobInBackground(new SessionChannelCreationJob(pItemId));
    }

    @Override
    public Room getRoomForId(String pRoomId) {
        return mRoomUserManager.getRoomForId(pRoomId);
    }

    @Override
    public ChannelBlockedUser getBlockedUser(String pUserId) {
        return mBlockManager.getBlockedUser(pUserId);
    }

    private void createRoom(Room pRoom, User pUser) {
        mApiJobManager.addJobInBackground(new RoomCreationJob(pRoom, pUser));
    }
}
