/*
 * Toggles an item's favorite status on the server and mirrors the outcome in UserContextCacheImpl,
 * agenda reminders and content observers. The constructor snapshots whether the item was favorited
 * and waitlisted, and that snapshot fixes the direction: executeNetworkRequest creates the
 * favorite if it was not set and deletes it otherwise, so repeating the call on one instance sends
 * the same request. BookmarkNetworkRequestCallback routes the outcome to a handler, which calls
 * cacheLocally with the state to keep and then notifies the single listener.
 */
package me.welretor.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.io.Serializable;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.analytics.MetricBuilder;
import me.welretor.android_notifications.AppNotificationChannel;
import me.welretor.android_notifications.NotificationHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

/**
 * A class to handle all the work involved in bookmarking (i.e "favoriting") an item
 * <p>
 * Creation of a Bookmarker object requires the bookmarking id, and an Item for item reminders
 * and the waitlist notification. Without an item only the bookmark itself is stored.
 *
 */
public class Bookmarker implements Serializable {

    /**
     * Captured once in the constructor and never updated, so it keeps describing the state before
     * the toggle.
     */
    private boolean mIsFavoriteInitially;
    private boolean mIsWaitlistedInitially;
    private Item mItem;
    private String mItemId;
    private BookmarkerListener mListener;

    public interface BookmarkerListener {
        void onBookmarkLocalCacheSuccess();

        void onBookmarkNetworkSuccess(@Nullable ItemFavorite favorite);

        void onBookmarkNetworkError(ResponseException e);

        void onBookmarkNoNetworkError(ResponseException e);
    }

    public Bookmarker(@Nullable Item item, @NonNull String itemId) {
        mIsFavoriteInitially = UserContextCacheImpl.getInstance().isFavorite(itemId);
        mIsWaitlistedInitially = UserContextCacheImpl.getInstance().isWaitlisted(itemId);
        mItem = item;
        mItemId = itemId;
    }

    private Bookmarker() {
        // don't allow default constructor
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void addListener(BookmarkerListener listener) {
        mListener = listener;
    }

    public void removeListener() {
        mListener = null;
    }


    /**
     * Uses the user id from StateManager; the outcome arrives asynchronously through
     * BookmarkNetworkRequestCallback.
     */
    public void executeNetworkRequest() {
        String userId = StateManager.getUserId(WelreTorApplication.getInstance());
        if (!mIsFavoriteInitially) {
            ServerApi.createFavorite(userId, mItemId, new BookmarkNetworkRequestCallback());
        } else {
            ServerApi.deleteFavorite(userId, mItemId, new BookmarkNetworkRequestCallback());
        }
    }

    /**
     * Applies a favorite state locally. Reminders change only when an item was given; the cache
     * entry is either stored with the waitlist flag or deleted; and observers of
     * ItemTable.CONTENT_URI are told to reload. onBookmarkLocalCacheSuccess fires here, so in the
     * network flow it comes before the network success or error callback.
     */
    public void cacheLocally(boolean isfavoriting, boolean isWaitlisted) {
        if (mItem != null) {
            handleAgendaItem(isfavoriting);
        }

        if (isfavoriting) {
            UserContextCacheImpl.getInstance().storeFavorite(mItemId, isWaitlisted);
        } else {
            UserContextCacheImpl.getInstance().deleteFavorite(mItemId);
        }
        ContentResolver resolver = WelreTorApplication.getInstance().getContentResolver();
        resolver.notifyChange(ItemTable.CONTENT_URI, null);

        if (mListener != null) {
            mListener.onBookmarkLocalCacheSuccess();
        }
    }

    /**
     * Only items with timings have reminders. A favorite queues a CREATESINGLE job on
     * AgendaAlarmService and an unfavorite queues a CANCELSINGLE job; after either, the agenda URI
     * for the item's list is notified.
     */
    private void handleAgendaItem(boolean isFavorite) {
        if (mItem != null && mItem.hasItemTimings()) {
            if (isFavorite) {
                addReminder();
            } else {
                removeReminder();
            }

            Uri uri = ItemTable.buildAgendaUri(mItem.getListId(), null, null);
            Context context = WelreTorApplication.getInstance();
            ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(uri, null);
        }
    }

    private void removeReminder() {
        Context context = WelreTorApplication.getInstance();
        AgendaAlarmService.enqueueWork(context, AgendaAlarmService.createIntent(context, mItem, "CANCELSINGLE"));
    }

    private void addReminder() {
        Context context = WelreTorApplication.getInstance();
        AgendaAlarmService.enqueueWork(context, AgendaAlarmService.createIntent(context, mItem, "CREATESINGLE"));
    }

    /**
     * A null response or value counts as not waitlisted. When the server reports the new favorite
     * as waitlisted, a notification is shown and a checkpoint metric is recorded before the
     * flipped state is cached.
     */
    private void handleNetworkSuccess(ApiResponse<ItemFavorite> response) {
        boolean isWaitlisted = false;
        if (response != null) {
            if (response.getValue() != null && response.getValue().isWaitlisted()) {
                isWaitlisted = true;
                showAddedToWaitlistNotification();
            }
        }
        if (isWaitlisted) {
            trackAddedToWaitlist();
        }

        cacheLocally(!mIsFavoriteInitially, isWaitlisted);
        if (mListener != null) {
            mListener.onBookmarkNetworkSuccess(response != null ? response.getValue() : null);
        }
    }

    /**
     * A server error caches the snapshot taken in the constructor, so the cache ends up as it was
     * before the toggle.
     */
    private void handleError(ResponseException error) {
        cacheLocally(mIsFavoriteInitially, mIsWaitlistedInitially);
        if (mListener != null) {
            mListener.onBookmarkNetworkError(error);
        }
    }

    /**
     * Without a network, the toggle is still applied locally and the initial waitlist flag is
     * kept. For example, an item that was favorited and not waitlisted ends up not favorited and
     * not waitlisted in the cache.
     */
    private void handleNoNetworkError(ResponseException error) {
        cacheLocally(!mIsFavoriteInitially, mIsWaitlistedInitially);
        if (mListener != null) {
            mListener.onBookmarkNoNetworkError(error);
        }
    }

    private void trackAddedToWaitlist() {
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("waitlistSuccess")
                .addMetadata("ItemId", mItemId)
                .track();
    }

    @SuppressWarnings("WrongConstant")
    private void showAddedToWaitlistNotification() {
        // Without an item there is no name or id for the notification, so nothing is shown.
        if (mItem == null) {
            return;
        }
        Context context = WelreTorApplication.getInstance();

        // The pending intent's request code is mItem.hashCode(). FLAG_UPDATE_CURRENT replaces the
        // extras of an existing matching intent, and FLAG_ONE_SHOT lets the intent fire once.
        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntentWithNotificationTracking(mItem.getId(), context, 0);
        NotificationCompat.Builder builder = NotificationHelper.getInstance()
                .builderForChannel(AppNotificationChannel.GENERAL)
                .setContentTitle(context.getString(R.string.waitlist_joined_dialog_title))
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.bookmark_white)
                .setColor(UIUtils.getPrimaryColor(context))
                .setContentIntent(PendingIntent.getActivity(context, mItem.hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.waitlist_joined_dialog_description, mItem.getName())));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the item id parsed as an int, so each item gets its own
        // notification and a repeat replaces it; a non-numeric id makes parseInt throw
        // NumberFormatException.
        manager.notify(Integer.parseInt(mItem.getId()), builder.build());
    }

    /**
     * Maps the three outcomes of NetworkRequestCallBack onto the outer handlers; as an inner class
     * it reaches the Bookmarker's fields.
     */
    private class BookmarkNetworkRequestCallback extends NetworkRequestCallBack<ItemFavorite> {

        @Override
        protected void handleNoNetwork(ResponseException error) {
            Bookmarker.this.handleNoNetworkError(error);
        }

        @Override
        protected void handleServerError(ResponseException error) {
            Bookmarker.this.handleError(error);
        }

        @Override
        protected void handleResponse(ApiResponse<ItemFavorite> response) {
            Bookmarker.this.handleNetworkSuccess(response);
        }
    }
}
