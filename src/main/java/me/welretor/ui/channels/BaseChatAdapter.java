/*
 * Shows a chat room's messages from a database cursor as a RecyclerView list. Each row's layout
 * depends on whether its sender column (4) matches the signed-in user. onBindViewHolder fills in
 * the text from column 6 and a relative time from column 5. When the send status in column 7 is 1,
 * the current user's rows get a red error line and a tap that re-queues the message through the
 * injected job manager. Other users' rows all show the single sender given to the constructor, and
 * that sender's avatar opens a profile card and logs a metric. The cursor position is shared
 * state: every read first calls moveToPosition, so no code may rely on where an earlier call left
 * it.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.job.ApiJobManager;
import me.welretor.job.channels.ChannelSendMessageJob;
import me.welretor.model.User;
import me.welretor.ui.util.DDActionMode;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class BaseChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a code
     * outside that switch makes onCreateViewHolder return null.
     */
    protected static final int OTHER_USER_TYPE = 0;
    protected static final int CURRENT_USER_TYPE = 2;
    protected static final int SERVER_USER_TYPE = 4;
    /**
     * Text size passed to CircularPersonView.updateTextSize for the left-hand avatar's initials.
     */
    protected static final int INITIALS_SIZE = 14;

    protected Context mContext;
    protected Cursor mCursor;
    protected String mCurrentUserId;
    /**
     * Localized suffix appended after every displayed time, giving "<time> <ago>".
     */
    protected String mAgo;
    /**
     * The one sender shown on every row not written by the current user; it is passed to each
     * ViewHolderLeft.
     */
    protected User mSender;
    /**
     * Optional item id; trackProfilePicClick adds it to the metric only when it is neither null
     * nor empty.
     */
    protected String mItemId;

    @Inject ApiJobManager apiJobManager;

    /**
     * The current user id is read once here, so this adapter does not see a later change of
     * signed-in user. Injection fills apiJobManager, which a retry tap needs before it can send.
     */
    public BaseChatAdapter(Context context, Cursor cursor, User sender) {
        mContext = context;
        mCursor = cursor;
        mSender = sender;
        mAgo = mContext.getString(R.string.ago);
        mCurrentUserId = StateManager.getUserId(mContext);
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    public void setItemId(String itemId){
        mItemId = itemId;

    }

    /**
     * Replaces the cursor and returns the previous one without closing it, so the caller controls
     * its lifetime. Passing the cursor already held returns null and changes nothing, and only a
     * non-null new cursor triggers notifyDataSetChanged.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = null;
        if (mCursor != cursor) {
            oldCursor = mCursor;
            mCursor = cursor;
            if (cursor != null) {
                notifyDataSetChanged();
            }
        }
        return oldCursor;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Each type code picks a row layout and its matching holder; the left holder also takes
        // mSender, so its avatar is set once when the holder is built.
        switch (viewType) {
            case OTHER_USER_TYPE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.direct_messaging_list_row_item_sender, null);
                viewHolder = getViewHolderLeft(v, mSender);
                break;
            }
            case CURRENT_USER_TYPE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.direct_messaging_list_row_item_user, null);
                viewHolder = getViewHolderRight(v);
                break;
            }
            case SERVER_USER_TYPE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topic_channel_server_message_view, null);
                viewHolder = getViewHolderCentre(v);
                break;
            }

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Columns are read by index: 6 is the message text, 5 the time in epoch milliseconds
        // passed to Date, and 7 the send status.
        mCursor.moveToPosition(position);
        String message = mCursor.getString(6);
        long time = mCursor.getLong(5);
        int sendStatus = mCursor.getInt(7);

        // These casts hold because getItemViewType gave this holder the same type as this row.
        if (holder.getItemViewType() == OTHER_USER_TYPE) {
            ViewHolderLeft viewHolderLeft = (ViewHolderLeft) holder;
            viewHolderLeft.mMessageView.setText(message);
            viewHolderLeft.mTimeView.setText(DateUtils
                    .getDisplayTimeForActivityFeed(new Date(time)) + " " + mAgo);
        } else if (holder.getItemViewType() == CURRENT_USER_TYPE) {
            ViewHolderRight viewHolderRight = (ViewHolderRight) holder;
            viewHolderRight.mMessageView.setText(message);
            viewHolderRight.mTimeView.setText(DateUtils
                    .getDisplayTimeForActivityFeed(new Date(time)) + " " + mAgo);
            // status 1: the message failed to send, tapping it retries
            if (sendStatus == 1) {
                viewHolderRight.mMessageView.setClickable(true);
                // Appended after setText above, so the red error line follows the message text in
                // the same view.
                appendColoredText(viewHolderRight.mMessageView, "\n" +
                                mContext.getResources().getString(R.string.send_message_error),
                        Color.RED);
            }
        }
    }

    /**
     * StringUtils.equals is null-safe, so a row with a null sender column counts as the current
     * user's only when mCurrentUserId is also null.
     */
    @Override public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        return (StringUtils.equals(mCursor.getString(4), mCurrentUserId))
                ? CURRENT_USER_TYPE : OTHER_USER_TYPE;
    }

    @Override
    public int getItemCount() {
        // A null cursor yields an empty list, which is the state before the first swapCursor with
        // data.
        return (mCursor == null) ? 0 : mCursor.getCount();
    }

    /**
     * Measures the text length before and after append so that only the added part is colored. For
     * example, text "Hi" (length 2) plus "\nError" (6 chars) colors the range 2 to 8. The
     * Spannable cast holds because TextView.append switches the view to editable text, which is
     * spannable.
     */
    protected void appendColoredText(TextView tv, String text, int color) {
        int start = tv.getText().length();
        tv.append(text);
        int end = tv.getText().length();

        Spannable spannableText = (Spannable) tv.getText();
        spannableText.setSpan(new ForegroundColorSpan(color), start, end, 0);

    }

    /**
     * Holder for other users' rows; the avatar content comes from the adapter's sender, not from
     * the cursor row.
     */
    public class ViewHolderLeft extends RecyclerView.ViewHolder {
        public TextView mMessageView;
        public TextView mTimeView;
        public CircularPersonView cpv;
        public User mSender;

        public ViewHolderLeft(View v, final User sender) {
            super(v);
            mMessageView = (TextView) v.findViewById(R.id.chat_text_view_sender);
            mMessageView.setCustomSelectionActionModeCallback(new DDActionMode(mMessageView));
            mTimeView = (TextView) v.findViewById(R.id.time_text_view_sender);
            cpv = (CircularPersonView) v.findViewById(R.id.chat_profile_pic_view);
            mSender = sender;
            // A blank user id falls back to a generic avatar with no initials.
            if (StringUtils.isNotBlank(mSender.getUserId())) {
                cpv.setUserData(mSender, 1, null);
                cpv.updateTextSize(INITIALS_SIZE);
            } else {
                cpv.setGenericData(null, null);
            }
            cpv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves the shared cursor to this holder's row before reading the room id from
                    // column 1. moveToPosition returns false for NO_POSITION (-1) or a row past
                    // the end, and the click is then ignored.
                    if (mSender.getUserId() != null) {
                        if (!mCursor.moveToPosition(getAdapterPosition())) return;
                        int roomId = mCursor.getInt(1);
                        trackProfilePicClick(roomId);
                        ChannelsProfileCardDialogFragment profileCardView = ChannelsProfileCardDialogFragment.
                                createInstance(mSender.getUserId(), roomId, true);
                        // Requires mContext to be a FragmentActivity, so that its fragment manager
                        // can show the profile card dialog.
                        FragmentManager fragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
                        profileCardView.show(fragmentManager, "Profile_Card");
                    }
                }
            });
        }
    }

    /**
     * Holder for rows sent by the current user; tapping the text retries a failed send.
     */
    public class ViewHolderRight extends RecyclerView.ViewHolder {
        public TextView mMessageView;
        public TextView mTimeView;

        public ViewHolderRight(View v) {
            super(v);
            mMessageView = (TextView) v.findViewById(R.id.chat_text_view_user);
            mTimeView = (TextView) v.findViewById(R.id.time_text_view_user);
            mMessageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mCursor.moveToPosition(getAdapterPosition())) return;
                    int sendStatus = mCursor.getInt(7);
                    // Only status 1 is retried. The row becomes a Message, its "status" content
                    // value is set to 0, and a ChannelSendMessageJob is queued in the background.
                    if (sendStatus == 1) {
                        Message message = new Message(mCursor);
                        message.getContentValues().put("status", 0);
                        sendMessage(message);
                    }
                }
            });
            mMessageView.setCustomSelectionActionModeCallback(new DDActionMode(mMessageView));
        }
    }

    private RecyclerView.ViewHolder getViewHolderRight(View v){
        return new ViewHolderRight(v);
    }

    /**
     * Holder for the SERVER_USER_TYPE layout; it looks up the same text view id as the right-hand
     * holder.
     */
    public class ViewHolderCentre extends RecyclerView.ViewHolder {
        public TextView mMessageView;

        public ViewHolderCentre(View v) {
            super(v);
            mMessageView = (TextView) v.findViewById(R.id.chat_text_view_user);
        }
    }

    private RecyclerView.ViewHolder getViewHolderCentre(View v){
        return new ViewHolderCentre(v);
    }

    /**
     * Protected so a subclass can supply its own left-hand holder for the same view and sender.
     */
    protected RecyclerView.ViewHolder getViewHolderLeft(View v, User sender){
        return new ViewHolderLeft(v, sender);
    }

    private void sendMessage(Message message){
        apiJobManager.addJobInBackground(new ChannelSendMessageJob(message));
    }

    /**
     * Logs an "action" metric for the avatar tap, carrying the room id and the type "user".
     */
    protected void trackProfilePicClick(int roomId) {
        MetricBuilder builder = MetricBuilder.create().setMetricType("action").setIdentifier("chatButton")
                .addMetadata("ChannelId", roomId).addMetadata("Type", "user");

        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
        builder.track();
    }
}
