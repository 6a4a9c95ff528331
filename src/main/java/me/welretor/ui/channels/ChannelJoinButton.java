package me.welretor.ui.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Join button of a topic or session channel that the user is not a member of yet. A tap queues the
 * join; the screen hears the result as a ChannelEvents.TopicChannelJoinEvent.
 */
public class ChannelJoinButton extends Button {

    @Inject
    MessagingManager mChannelCache;

    private String mRoomId;
    /**
     * The action reported with the tap metric, e.g. "join".
     */
    private String mType;
    private String mItemId;

    public ChannelJoinButton(Context context) {
        this(context, null);
    }

    public ChannelJoinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Injection runs in the constructor, before any tap can reach mChannelCache.
        WelreTorApplication.getInstance().appComponent().inject(this);
        setText(R.string.join);
        setTextColor(UIUtils.getPrimaryColor(context));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                joinChannel();
            }
        });
    }

    public void setChannelJoinButton(String roomId, String type) {
        mRoomId = roomId;
        mType = type;
        // Setting a room re-enables the button that joinChannel disabled.
        setEnabled(true);
    }

    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    private void joinChannel() {
        // Disabled until the screen shows the result, so a second tap queues no second join.
        setEnabled(false);
        // mRoomId must be set and hold a decimal integer, because parseInt throws on null or on
        // text that is not a number.
        int roomId = Integer.parseInt(mRoomId);
        mChannelCache.joinTopicChannel(roomId);

        MetricBuilder builder = MetricBuilder.create().setMetricType("action").setIdentifier("chatButton")
                .addMetadata("ChannelId", roomId)
                .addMetadata("Type", mType);
        // ItemId is only sent when one was set.
        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
        builder.track();
    }
}
