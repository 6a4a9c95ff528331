package me.welretor.ui.channels;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.events.ChannelEvents;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Chat channel of a session. Given only the session's item id, the room is fetched first; the item
 * id also goes with every chat metric.
 */
public class SessionMessagingFragment extends ChannelMessagingFragment {

    private String mItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Absent when the screen was opened by room id.
        mItemId = getArguments().getString(MessagingActivity.ITEM_ID);
        // Fetches only when no room id was given. The result comes back as a SessionChannelEvent.
        if (StringUtils.isEmpty(mRoomId) && StringUtils.isNotEmpty(mItemId)) {
            mChannelCache.getSessionChannel(mItemId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Without an item id, neither the adapter nor the compose layout gets one.
        if (StringUtils.isNotEmpty(mItemId)) {
            mAdapter.setItemId(mItemId);
            mMessageComposeLayout.setItemId(mItemId);
        }
        return view;
    }

    /**
     * Only a screen still waiting for its room takes the fetched one.
     */
    public void onEventMainThread(ChannelEvents.SessionChannelEvent event) {
        if (StringUtils.isNotEmpty(mRoomId)) {
            return;
        }
        if (event.isSuccess) {
            // Hands the fetched room to the chat screen.
            openRoom(event.room);
        } else if (isAdded()) {
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected String getRoomType() {
        // Until the room is known, the screen treats it as a session room.
        return mRoom != null ? mRoom.getType() : "SESSION";
    }
}
