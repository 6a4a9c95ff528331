/*
 * A compose bar for a chat room: a text field, a send button and, for channel rooms the user has
 * not joined, a join button in place of send. setInfo must run before the other setters, since it
 * stores the room id, type, sender, open and member flags that the button, hint and enable logic
 * read. Network changes reach onReceive through a receiver and update the send button. The typed
 * draft is saved per room id on detach and restored by setUpEditText. Sending builds a text
 * Message, hands it to the messaging manager and records a metric.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Data;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.util.DDActionMode;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.repacked.StringUtils;

public class MessageComposeLayout extends FrameLayout implements NetworkStateReceiver.NetworkChangeEventListener {

    private static final String TAG = LogUtils.getTag(MessageComposeLayout.class);
    private Context mContext;
    /**
     * Last known connectivity, set by setInfo and by each network change.
     */
    private boolean mIsOnline;
    private String mRoomId;
    private String mRoomType;
    @Inject
    MessagingManager mChannelCache;
    private BroadcastReceiver mNetworkStateReceiver;
    private User mSender;
    /**
     * Lets the typing metric fire only once per message; cleared after each send.
     */
    private boolean mIsTextTypingTracked = false;
    private boolean mIsRoomOpen;
    private boolean mIsMember;
    private String mItemId;

    @BindView(R.id.input_msg_text)
    protected EditText mInputMsgEditText;

    @BindView(R.id.topic_join_button)
    protected ChannelJoinButton mChannelJoinButton;

    @BindView(R.id.message_post_button)
    protected ImageButton mSendButton;

    public MessageComposeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MessageComposeLayout(Context context) {
        this(context, null);
    }

    public MessageComposeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInputMsgEditText.getWindowToken(), 0);
    }

    public void setSendButtonState() {
        // When online, this activates only if a draft is saved for the room or the field has
        // non-blank text; with neither, the button keeps whatever state it had. Offline always
        // deactivates.
        if (mIsOnline) {
            if (StringUtils.isNotBlank(ChannelStateManager.geEditTextStateForRoomid(mContext, mRoomId))
                    || StringUtils.isNotBlank(mInputMsgEditText.getText())) {
                makeSendButtonActive();
            }
        } else {
            makeSendButtonInActive();
        }
    }

    @Override
    public void onReceive(boolean isOnline) {
        mIsOnline = isOnline;
        setSendButtonState();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init already registers a receiver, so this only registers again after a detach has
        // cleared the field.
        if (mNetworkStateReceiver == null) {
            mNetworkStateReceiver = new NetworkStateReceiver(this);
            mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saving the draft here is what lets setUpEditText restore it the next time this room is
        // shown.
        saveState();
        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
            // Clearing the field lets a later attach register a fresh receiver.
            mNetworkStateReceiver = null;
        }
    }

    protected void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    protected void setIsRoomOpen (boolean isRoomOpen) {
        mIsRoomOpen = isRoomOpen;
        // Needs mRoomType set first, because the enable check compares it.
        enableEdiText();
    }

    protected void setItemId(String itemId) {
        mItemId = itemId;
        mChannelJoinButton.setItemId(itemId);
    }

    protected void setInfo(String roomId, String roomType, boolean isOnline, User sender, boolean isRoomOpen, boolean isMember) {
        mRoomId = roomId;
        mRoomType = roomType;
        mIsOnline = isOnline;
        mSender = sender;
        mIsRoomOpen = isRoomOpen;
        mIsMember = isMember ;
        // Order matters: the join-button step decides whether join or send is shown, and it runs
        // before the send button and text field are set up from the stored fields.
        setUpTopicChannelJoinButton();
        setUpSendButton();
        setUpEditText();
    }

    private void init(Context context) {
        // Inflation must come before binding so the bound views exist.
        inflate(context, R.layout.msg_compose_layout, this);
        ButterKnife.bind(this);
        mContext = context;
        WelreTorApplication.getInstance().appComponent().inject(this);

        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

    }

    protected void saveState() {
        // The draft is stored trimmed, per room id, so whitespace-only text is kept as an empty
        // draft.
        ChannelStateManager.setEditTextStateForRoomId(mContext, mRoomId, mInputMsgEditText.getText().toString().trim());
    }

    protected void sendMessage(Message message) {
        mChannelCache.sendChatMessage(message);
    }

    protected void setUpSendButton() {
        makeSendButtonInActive();
        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Data dataObj = new Data();
                dataObj.setBody(mInputMsgEditText.getText().toString().trim());
                // The message takes the room's max index as read before the update below, plus a
                // numeric room id; a non-numeric room id throws here.
                Message msgObj = new Message(
                        ChannelStateManager.getCurrentMaxMessageIndex(mContext, mRoomId),
                        Integer.parseInt(mRoomId),
                        StateManager.getUserId(mContext), "TEXT", dataObj, Calendar.getInstance().getTime(), 0);

                ChannelStateManager.setCurrentMaxMessageIndex(mContext, mRoomId);
                sendMessage(msgObj);
                // Clearing the text triggers the watcher, which sees blank text and deactivates
                // the button. The watcher does not track typing then, because the flag is still
                // true; the flag is cleared only afterwards.
                mInputMsgEditText.setText("");
                setHintText();
                makeSendButtonInActive();
                trackSendButton();
                mIsTextTypingTracked = false;
            }
        });
    }

    private void trackSendButton() {
        try {
            // A non-numeric room id makes parseInt throw; the catch logs it and skips the metric
            // instead of failing the click.
            MetricBuilder builder = MetricBuilder.create().setMetricType("action").setIdentifier("chatTextButton")
                    .addMetadata("ChannelId", Integer.parseInt(mRoomId))
                    .addMetadata("Type", "submit");
            setItemIdMetric(builder);
            builder.track();
        } catch (NumberFormatException ex) {
            DDLog.e(ex.getMessage(), ex);
        }
    }

    private void setItemIdMetric(MetricBuilder builder){
        // ItemId is added only when a non-empty item id was set.
        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
    }

    protected void setUpEditText() {
        String typedData = ChannelStateManager.geEditTextStateForRoomid(mContext, mRoomId);
        enableEdiText();
        // A saved draft is restored before the watcher is attached, so restoring it does not count
        // as typing; the button lights up only if online.
        if (StringUtils.isNotBlank(typedData)) {
            mInputMsgEditText.setText(typedData);
            if (mIsOnline)
                makeSendButtonActive();
        } else {
            setHintText();
        }

        mInputMsgEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after
            ) {
            }


            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count
            ) {
                // Any non-blank text enables send; blank or whitespace-only text disables it.
                if (StringUtils.isNotBlank(s)) {
                    makeSendButtonActive();
                } else {
                    makeSendButtonInActive();
                }

                if (!mIsTextTypingTracked) {
                    trackMessageTyping();
                    mIsTextTypingTracked = true;
                }
            }


            public void afterTextChanged(Editable s) {
            }

        });

        mInputMsgEditText.setCustomSelectionActionModeCallback(new DDActionMode(mInputMsgEditText));
    }

    private void trackMessageTyping() {
        try {
            MetricBuilder builder = MetricBuilder.create().setMetricType("action").setIdentifier("chatTextButton")
                    .addMetadata("ChannelId", Integer.parseInt(mRoomId))
                    .addMetadata("Type", "entry");
            setItemIdMetric(builder);
            builder.track();
        } catch (NumberFormatException ex) {
            DDLog.e(ex.getMessage(), ex);
        }
    }

    private void enableEdiText() {
        // Example: an open GROUP room is writable for anyone; an open TOPIC or SESSION room only
        // for members; everything else, including closed rooms, is read-only.
        if (mIsRoomOpen && mRoomType.equals("GROUP")) {
            mInputMsgEditText.setEnabled(true);
        } else if (mIsRoomOpen && mIsMember && isRoomTypeChannel()) {
            mInputMsgEditText.setEnabled(true);
        } else {
            mInputMsgEditText.setEnabled(false);
        }
    }

    private void setHintText() {
        // Channel members get the joined hint at 16sp; non-members get the preview hint in its own
        // color at 14sp; other room types get the generic hint at 16sp.
        if (isRoomTypeChannel()) {
            if (mIsMember) {
                mInputMsgEditText.setHint(R.string.joined_channel_text);
                mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.text_color));
                mInputMsgEditText.setTextSize(16.0F);

            } else {
                mInputMsgEditText.setHint(R.string.join_channel_preview_text);
                mInputMsgEditText.setHintTextColor(getResources().getColor(R.color.chnanel_join_preview_text));
                mInputMsgEditText.setTextSize(14.0F);

            }
        } else {
            mInputMsgEditText.setHint(R.string.write_something);
            mInputMsgEditText.setTextSize(16.0F);
        }
    }

    protected void makeSendButtonInActive() {
        mSendButton.setEnabled(false);
        mSendButton.setImageDrawable(mContext
                .getResources().getDrawable(
                        R.drawable.chat));
        mSendButton.getBackground().setColorFilter(
                getResources().getColor(R.color.send_message_button_background),
                PorterDuff.Mode.SRC_ATOP);

        UIUtils.tintDrawable(mSendButton.getDrawable(), getResources().getColor(R.color.send_message_button));

    }

    protected void makeSendButtonActive() {

        // Activates only when the device reports a network connection and, for GROUP rooms, the
        // sender has a non-blank user id. Otherwise nothing changes, so an inactive button stays
        // inactive.
        if (Utils.isNetworkConnected(mContext)
                && (!mRoomType.equals("GROUP") || !StringUtils
                .isBlank(mSender.getUserId()))) {
            mSendButton.setEnabled(true);
            mSendButton.setImageDrawable(mContext
                    .getResources().getDrawable(
                            R.drawable.chat));
            mSendButton.getBackground().setColorFilter(
                    UIUtils.getPrimaryColor(mContext),
                    PorterDuff.Mode.SRC_ATOP);
            UIUtils.tintDrawable(mSendButton.getDrawable(), -1);


        }
    }

    private void setUpTopicChannelJoinButton(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mInputMsgEditText.getLayoutParams();
        // Non-members of a channel see the join button, with the text field anchored to its left
        // and send hidden; everyone else gets the text field anchored to send. Both branches set
        // the same LEFT_OF rule, so a repeated call leaves the latest anchor in place.
        if (!mIsMember && isRoomTypeChannel()) {
            mChannelJoinButton.setVisibility(View.VISIBLE);
            mChannelJoinButton.setChannelJoinButton(mRoomId, "join");
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.topic_join_button);
            mSendButton.setVisibility(View.GONE);
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.message_post_button);
            mChannelJoinButton.setVisibility(View.GONE);
            mSendButton.setVisibility(View.VISIBLE);
        }
    }

    private boolean isRoomTypeChannel() {
        // StringUtils.equals accepts null, so an unset room type simply counts as not a channel.
        return StringUtils.equals("TOPIC", mRoomType) || StringUtils.equals("SESSION", mRoomType);
    }
}
