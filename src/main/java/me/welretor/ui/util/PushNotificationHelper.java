/*
 * Turns one raw push payload into an Android notification. The constructor parses the JSON into a
 * Payload, forces meeting routes to type 8, runs type-specific side work (user sync and a metric
 * for type 4, data refresh for type 7), and fills the shared builder. Types 0–4 and 8 are posted
 * by showNotification. Direct messages (type 5) and channel messages (type 6) are posted later
 * from AsyncTasks, after unread counts are updated off the main thread. mCheckinId is set while
 * the tap intent is built, and it later picks the notification id and the icon, so the tap intent
 * must be built first.
 */
package me.welretor.ui.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.repacked.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.android_notifications.AppNotificationChannel;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.api.model.v2.channels.ChannelNotificationRoom;
import me.welretor.api.model.v2.services.ExhibitorDataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.image.Utils;
import me.welretor.model.Payload;
import me.welretor.model.Route;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.ChannelUnreadMessageHandler;

public class PushNotificationHelper {
    /**
     * Fixed id shared by ordinary notifications, so each new one replaces the last;
     * GOD_NOTIFY_ME_ID does the same for notifications with no checkin.
     */
    private static final int NOTIFY_ME_ID = 2601;
    private static final int GOD_NOTIFY_ME_ID = 2602;
    /**
     * Group key that marks the channel summary notification, which is built with
     * setGroupSummary(true).
     */
    private static final String GROUP_KEY_CHANNELS = "group_key_channels";
    private Context mContext;
    /**
     * Stays null until buildNotificationBuilder runs; buildNotification posts nothing while it is
     * null, for example when a direct message arrives for the room already open.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Null until getPendingIntentForOtherCases runs with a blank route; while it is empty,
     * isGodNotification treats the push as a general notification.
     */
    private String mCheckinId;
    private Payload mPayload;

    public PushNotificationHelper(final Context context, final String payLoad) {
        // Parse the incoming Json object and create an instance for Payload
        mContext = context;
        final Gson gson = Utils.createGsonParser();
        // A null or empty payload string makes Gson return null, and every later step then does
        // nothing.
        mPayload = gson.fromJson(payLoad, new TypeToken<Payload>() {}.getType());

        // Meeting routes are handled as type 8 notifications
        final Route routeTemp = mPayload == null ? null : RouteHelper.getRouteModelFromRoute(mPayload.getRoute());
        // Rewriting the type here, before any other processing, makes meeting pushes take the type
        // 8 path: a time-based id and no god notification.
        if (mPayload != null && routeTemp.getType() == Route.RouteType.MEETINGS) {
            mPayload.setPushNotificationType(8);
        }

        // The constructor does all the processing, so callers only need showNotification
        // afterwards.
        handleProcessingForNotificationType();
    }

    /**
     * This should be called whenever we need to build the details of the builder object.
     */
    public void buildNotificationBuilder()
    {
        // Setting the Notification Builder object that we need to throw on the notification tray
        // in the method showNotification.
        mBuilder = NotificationHelper.getInstance().builderForChannel(AppNotificationChannel.SOCIAL_ACTIVITY);
        // handleNotificationTap must run before the icon and title calls below, because it may set
        // mCheckinId, which isGodNotification reads.
        if (mPayload != null) {
            // Setting the content intent depending on the notification type
            handleNotificationTap();
            // only build this when its not request for channel messages

            if (!isChannelNotificationType())
            {
                // Type 7 also reaches this branch, but showNotification never posts it; only the
                // refresh started from handleNotificationTap takes effect.
                mBuilder.setContentTitle(getNotificationTitle())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(getIconForPushMessage())
                        .setColor(UIUtils.getPrimaryColor(mContext))
                        .setContentText(mPayload.getAps())
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getNotificationContentString()));
                // A direct message is posted only after its room's unread count has been stored,
                // which is why showNotification skips type 5.
                if (isDMNotificationType()) {
                    // Update the unread message count, then show the notification
                    new UpdateRoomCountTask().execute();
                }


            }
            else
            {
                // The channel summary is built only if notifications are on for this room and the
                // user is not viewing it right now.
                if (ChannelStateManager.getNotificationSettingForRoomid(mContext, mPayload.getRoomId()) && !StringUtils.equals(ChannelStateManager.getCurrentActiveRoom(mContext), mPayload.getRoomId()))
                {
                    new UnreadMessageTask().execute();
                }
            }
        }
    }

    /**
     * Shows the built notification. Channel, direct message and app refresh
     * notifications are not shown here.
     */
    public void showNotification()
    {
        if (mPayload != null)
        {
            // Types 5 and 6 are posted from their AsyncTasks, and type 7 is a silent refresh, so
            // only the remaining types are posted here.
            if (!isChannelNotificationType() && !isDMNotificationType() && !isAppRefreshNotificationType())
            {
                buildNotification();
            }
        }
    }

    private boolean isChannelNotificationType()
    {
        return mPayload != null && mPayload.getPushNotificationType() == 6;
    }

    private boolean isAppRefreshNotificationType()
    {
        return mPayload != null && mPayload.getPushNotificationType() == 7;
    }

    private boolean isDMNotificationType()
    {
        return mPayload != null && mPayload.getPushNotificationType() == 5;

    }

    private void buildNotification()
    {
        final NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mBuilder != null)
        {
            // God notifications share one fixed id, so each replaces the last. A channel summary
            // also lands here, because type 6 never sets mCheckinId.
            if (isGodNotification())
                mNotificationManager.notify(GOD_NOTIFY_ME_ID, mBuilder.build());
            else
            {
                mNotificationManager.notify(getNotifyId(), mBuilder.build());
                // Set the new message flag as true
                if (mPayload.getPushNotificationType() == 5)
                {
                    ChannelStateManager.setNewMessageReceive(mContext, true);
                }
            }
        }
    }

    /**
     * Chooses how notifications replace each other. Type 8 uses a new id each time, so meetings
     * stack. Type 5 uses one id per room, so a room's latest message replaces its earlier one.
     * Everything else shares 2601.
     */
    private int getNotifyId()
    {
        int notificationId = NOTIFY_ME_ID;
        if (mPayload.getPushNotificationType() == 8)
        {
            // The cast keeps only the low 32 bits of the millisecond clock. The result may be
            // negative, which is still a valid id and differs from the fixed ids in almost every
            // case.
            notificationId = (int) System.currentTimeMillis();
        }
        else if (mPayload.getPushNotificationType() == 5)
        {
            // Throws NumberFormatException if the room id is not a decimal integer; for example,
            // "1234" gives id 1234.
            notificationId = Integer.parseInt(mPayload.getRoomId());
        }
        return notificationId;
    }

    private void buildNotificationForChannel(ChannelNotificationDetails channelNotificationDetails)
    {
        // If no room has unread messages with notifications on, nothing is posted.
        if (channelNotificationDetails.mChannelNotificationMessages.size() > 0)
        {
            String messageTypes;
            // Example: rooms with 2 and 1 unread messages give two lines, a total of 3, and the
            // plural summary string, so the title reads "3 " followed by that string.
            if (channelNotificationDetails.mChannelNotificationMessages.size() > 1)
            {
                messageTypes = mContext.getString(R.string.channel_notification_summary_messages);
            }
            else
            {
                messageTypes = mContext.getString(R.string.channel_notification_summary_message);
            }

            final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            for (String channelMessage: channelNotificationDetails.mChannelNotificationMessages)
            {
                style.addLine(channelMessage);
            }
            style.setBigContentTitle(channelNotificationDetails.mTotalNotifications + " " + messageTypes);
            style.setSummaryText(StateManager.getUsername(mContext));

            mBuilder.setContentTitle(channelNotificationDetails.mTotalNotifications + " " + messageTypes)
                    .setSmallIcon(getIconForPushMessage())
                    .setStyle(style)
                    .setColor(UIUtils.getPrimaryColor(mContext))
                    .setAutoCancel(true)
                    .setGroup(GROUP_KEY_CHANNELS)
                    .setGroupSummary(true)
                    .setCategory(getCategoryForPushMessage())
                    .setDefaults(Notification.DEFAULT_ALL);

            // This posts under GOD_NOTIFY_ME_ID, because mCheckinId stays null for type 6.
            buildNotification();
        }
    }

    private String getNotificationTitle()
    {
        // For direct messages the sender's name leads the title, with a generic "new message"
        // string when the sender is missing. Other types use the payload title, or the app name
        // when it has none.
        return mPayload.getPushNotificationType() == 5 ?
                (mPayload.getFromUserName() == null ? mContext.getString(R.string.new_message) : mPayload.getFromUserName() + " " + mContext.getString(R.string.sent_a_message)) :
                (mPayload.getTitle() == null ? mContext.getString(R.string.app_name) : mPayload.getTitle());
    }

    private String getNotificationContentString()
    {
        String contentsString;
        if (mPayload.getPushNotificationType() == 5)
        {
            contentsString = mPayload.getFromUserName();
        }
        else
        {
            // Example: aps "Session moved" and details "Room B" give "Session moved\nRoom B".
            // Blank details leave aps alone.
            String detailsStr = mPayload.getDetails();
            contentsString = mPayload.getAps();
            if (StringUtils.isNotBlank(detailsStr))
                contentsString += "\n" + detailsStr;
        }
        return contentsString;
    }

    @DrawableRes
    private int getIconForPushMessage()
    {
        // Message types use the chat icon first. Other types are matched on exact alert titles,
        // then fall back to the god or default icon.
        if (mPayload.getPushNotificationType() == 5 || mPayload.getPushNotificationType() == 6)
            return R.drawable.channel_chat_white;
        else if ("Mention Alert".equals(mPayload.getTitle()) || "Update Alert".equals(mPayload.getTitle()))
            return R.drawable.ic_stat_follow_checkin;
        else if ("Like Alert".equals(mPayload.getTitle()))
            return R.drawable.ic_stat_like;
        else if ("Comment Alert".equals(mPayload.getTitle()))
            return R.drawable.ic_stat_comment;

        return isGodNotification() ? R.drawable.ic_stat_godnotification : R.drawable.notifications_icon;
    }

    private String getCategoryForPushMessage()
    {
        // These strings are the values of NotificationCompat's CATEGORY_SOCIAL and
        // CATEGORY_MESSAGE constants.
        String category = "social";
        if (mPayload.getPushNotificationType() == 5 || mPayload.getPushNotificationType() == 6)
            category = "msg";

        return category;
    }

    private boolean isGodNotification()
    {
        // A notification counts as "god" when no checkin was resolved and it is neither a direct
        // message nor a meeting.
        return StringUtils.isEmpty(mCheckinId) && mPayload.getPushNotificationType() != 5 && mPayload.getPushNotificationType() != 8;
    }

    private void handleNotificationTap()
    {
        final int notificationType = mPayload.getPushNotificationType();
        switch (notificationType)
        {
            // Generic pushes and meetings open their route or checkin through a shared helper,
            // which may also add a Comment action.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            {
                PendingIntent pI = getPendingIntentForOtherCases();
                mBuilder.setContentIntent(pI);
            }
                break;
            case 5:
            {
                Intent intent;
                if (StateManager.isLoggedIn(mContext))
                {
                    intent = MessagingActivity.createIntentForPush(mContext, mPayload.getRoomId(), mPayload.getFromUserId(), mPayload.getMessageIndex());
                    Intent roomListIntent = ChannelsRoomListActivity.createIntent(mContext);
                    // The back stack puts the room list under the conversation, so Back from the
                    // chat returns there. The room id as request code gives each room its own
                    // pending intent instead of overwriting another room's.
                    PendingIntent pI = TaskStackBuilder.create(mContext)
                            .addNextIntentWithParentStack(roomListIntent)
                            .addNextIntent(intent)
                            .getPendingIntent(Integer.parseInt(mPayload.getRoomId()), PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pI);
                }
                else
                {
                    // A logged-out user is sent to onboarding instead of the conversation.
                    intent = OnboardingFlowActivity.createIntent(mContext);
                    PendingIntent pI = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pI);
                }

            }
            break;
            case 6:
            {
                Intent intent = TopicListActivity.createIntent(mContext);
                PendingIntent pI = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(pI);
            }
            break;
            case 7:
            {
                // An app-refresh push gets no content intent; it only triggers the data refresh.
                refreshApp();
            }
            break;
            default:
                break;
        }
    }

    private void refreshApp()
    {
        // Check to see if we have a matching applicationId in the incoming push to refresh app
        if (StringUtils.isNotBlank(mPayload.getApplicationId()) && mPayload.getApplicationId().equals(StateManager.getCurrentPrefName(mContext)))
        {
            ServerApi.getDataDump(null);
            ServerApi.getUsersInApplication();
            ServerApi.getUserDump(StateManager.getUserId(mContext), null);
            if (ExhibitorDataDumpFetcher.isExhibitorDataSyncEnabled())
            {
                // The exhibitor data is fetched only when that sync is enabled.
                ServerApi.getExhibitorDataDump();
            }
        }
    }

    private PendingIntent getPendingIntentForOtherCases()
    {
        PendingIntent pIntent;
        // A route takes precedence over the checkin id. With a route, mCheckinId stays null, so
        // the notification counts as a god notification.
        if (StringUtils.isNotBlank(mPayload.getRoute()))
        {
            Intent intent = RouteHelper.getIntentFromRoute(mPayload.getRoute(), mContext, null);
            pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
        {
            // String.valueOf always gives a non-empty string here, so once this branch runs the
            // notification is not a god notification.
            mCheckinId = String.valueOf(mPayload.getCheckinId());
            // A checkin id of "0" has no checkin to open, so a tap leads to onboarding.
            if ("0".equals(mCheckinId))
            {
                Intent intent = OnboardingFlowActivity.createIntent(mContext);
                pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            else
            {
                mCheckinId = ActivityFeedItem.createActivityIdFromCheckinId(mCheckinId);
                Intent intent = CheckinCommentsFragment.createIntent(mContext, mCheckinId, null, true, NOTIFY_ME_ID);
                // The Comment action reuses this same pending intent, so both the tap and the
                // action open the comments screen.
                pIntent = PendingIntent.getActivity(mContext.getApplicationContext(), 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                //Add an action in the overflow so users can take particular actions based on their need
                mBuilder.addAction(R.drawable.comment, "Comment", pIntent);
            }
        }
        return pIntent;
    }

    private void handleProcessingForNotificationType()
    {
        if (mPayload != null)
        {
            // A waitlist push (type 4) forces a fresh user dump before the notification is built,
            // then records a metric.
            if (mPayload.getPushNotificationType() == 4)
            {
                // Fetch the user dump with forcedSync
                doUserSync(true);
                // Track waitlist add for analytics
                trackWaitlistCheckpoint();
            }
            // Do not notify user if user is in active chat
            if (mPayload.getPushNotificationType() == 5)
            {
                final String activeRoomId = ChannelStateManager.getCurrentActiveRoom(WelreTorApplication.getInstance());
                //If the user is in an active room, don't notify
                if (StringUtils.isNotBlank(activeRoomId) && activeRoomId.equals(mPayload.getRoomId()))
                    return;
            }
            buildNotificationBuilder();
        }
    }

    private void doUserSync(boolean force)
    {
        //Fetch the user dump
        UserDumpFetcher.fetchDump(null, force);
    }

    private void trackWaitlistCheckpoint()
    {
        if (mPayload.getRoute() != null)
        {
            // The last path segment is taken as the session id; for example, "sessions/abc/42"
            // gives "42".
            final String[] routeSplit = mPayload.getRoute().split("/");
            // split drops trailing empty strings, so a route like "/" gives an empty array and no
            // metric is sent.
            if (routeSplit.length > 0)
            {
                final String sessionId = routeSplit[routeSplit.length - 1];
                MetricBuilder.create()
                        .setMetricType("checkpoint")
                        .setIdentifier("waitListSessionAdded")
                        .addMetadata("ItemId", sessionId)
                        .track();
            }
        }
    }

    /**
     * Stores the unread count for the message's room off the main thread, then posts the
     * notification on the main thread once the count is saved.
     */
    private class UpdateRoomCountTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... voids)
        {
            ChannelUnreadMessageHandler channelUnreadMessageHandler = new ChannelUnreadMessageHandler(mContext);
            channelUnreadMessageHandler.updateRoomMessageCount(mPayload.getRoomId(), mPayload.getMessageIndex());

            return null;
        }


        @Override
        protected void onPostExecute( final Void voids )
        {
            buildNotification();
        }

    }

    /**
     * Syncs all rooms' unread counts, applies the incoming message index, then builds one summary
     * line per room that has unread messages and notifications on. Rooms come from a HashMap, so
     * the line order is not fixed.
     */
    private class UnreadMessageTask extends AsyncTask<Void, Void, ChannelNotificationDetails>
    {
        @Override
        protected ChannelNotificationDetails doInBackground(Void... voids)
        {
            final List<String> channelNotificationMessages = new ArrayList<>();
            int totalNumberofNotifications = 0;
            ChannelUnreadMessageHandler channelUnreadMessageHandler = new ChannelUnreadMessageHandler(mContext);
            //Make sure that the rooms are synced to get the unread messages counts
            channelUnreadMessageHandler.getAllChannelUnreadMessageCount();
            channelUnreadMessageHandler.updateRoomMessageCount(mPayload.getRoomId(), mPayload.getMessageIndex());
            HashMap<String, ChannelNotificationRoom> unreadMessageMap = channelUnreadMessageHandler.getRoomUnreadMessageMap();
            Set<String> roomids = unreadMessageMap.keySet();
            ChannelNotificationRoom channelNotificationRoom;
            for (final String roomid: roomids)
            {
                channelNotificationRoom = unreadMessageMap.get(roomid);
                // Create Notification Summary for rooms that haven't had their notifications disabled
                if (channelNotificationRoom.getUnreadMessage() > 0 && ChannelStateManager.getNotificationSettingForRoomid(mContext, roomid))
                {
                    totalNumberofNotifications += channelNotificationRoom.getUnreadMessage();
                    // A count above one uses the plural string, and exactly one uses the singular
                    // string; for example, "General: 3 " followed by the plural string.
                    if (channelNotificationRoom.getUnreadMessage() > 1)
                    {
                        channelNotificationMessages.add(channelNotificationRoom.getTitle() + ": " + channelNotificationRoom.getUnreadMessage() + " " + mContext.getString(R.string.individual_channel_notification_messages));
                    }
                    else if (channelNotificationRoom.getUnreadMessage() == 1)
                    {
                        channelNotificationMessages.add(channelNotificationRoom.getTitle() + ": " + channelNotificationRoom.getUnreadMessage() + " " + mContext.getString(R.string.individual_channel_notification_message));
                    }
                }
            }

            final ChannelNotificationDetails channelNotificationDetails = new ChannelNotificationDetails();
            channelNotificationDetails.mTotalNotifications = totalNumberofNotifications;
            channelNotificationDetails.mChannelNotificationMessages = channelNotificationMessages;

            return channelNotificationDetails;
        }
        @Override
        protected void onPostExecute( ChannelNotificationDetails channelNotificationDetails)
        {
            buildNotificationForChannel(channelNotificationDetails);
        }

    }

    /**
     * Carries the summary lines and the summed unread total from the background task to the main
     * thread.
     */
    private class ChannelNotificationDetails
    {
        List<String> mChannelNotificationMessages = new ArrayList<>();
        int mTotalNotifications = 0;
    }
}
