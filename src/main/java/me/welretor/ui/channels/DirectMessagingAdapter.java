/*
 * Binds direct message rooms to list rows. setData replaces the adapter's contents. getView reuses
 * a recycled row when it gets one and otherwise inflates the layout given to the constructor, then
 * fills the avatar, name, last message and relative time from that row's view model. The word
 * "ago" is read once, in the constructor.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

/**
 * Rows of the direct message room list: the other member's picture and name, the last message and
 * how long ago it was sent.
 */
public class DirectMessagingAdapter extends ArrayAdapter<DirectMessagingViewModel> {

    private final int mLayoutId;
    private final String mAgo;

    public DirectMessagingAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mLayoutId = layoutId;
        mAgo = context.getString(R.string.ago);
    }

    /**
     * Replaces all rows; null leaves the list empty.
     */
    public void setData(List<DirectMessagingViewModel> data) {
        clear();
        if (data != null) {
            addAll(data);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is fully refilled, visibility included, so nothing from an earlier room
        // carries over.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        DirectMessagingViewModel room = getItem(position);

        CircularPersonView personView = (CircularPersonView) view.findViewById(R.id.chat_profile_pic_view);
        personView.setUserData(room.user, 1, "chat");
        ((TextView) view.findViewById(R.id.user_name)).setText(room.user.createUserViewName());

        TextView messageView = (TextView) view.findViewById(R.id.chat_text_view_sender);
        messageView.setText(room.lastMessage);
        // A room without a last message hides that line.
        messageView.setVisibility(room.lastMessage == null ? View.GONE : View.VISIBLE);

        TextView timeView = (TextView) view.findViewById(R.id.time_text_view_sender);
        // Without a time the text is cleared; otherwise the time from DateUtils gets a space and
        // the localized "ago" appended.
        timeView.setText(room.lastMessageTime == null ? null
                : DateUtils.getDisplayTimeForActivityFeed(room.lastMessageTime) + " " + mAgo);
        return view;
    }
}
