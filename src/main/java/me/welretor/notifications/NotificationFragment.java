package me.welretor.notifications;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Date;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.events.NotificationCountUpdateEvent;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.PicassoHelper;
import me.welretor.views.CircularPersonView;
import me.welretor.views.SquareImageView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Shows the notification list from the notifications content provider, newest update first. A
 * CursorLoader feeds a CursorAdapter that builds each row from a NotificationViewModel. The
 * clear-all menu item is hidden while the count from sticky NotificationCountUpdateEvents,
 * received between onStart and onStop, is zero. Clear-all and row taps mark notifications read
 * through NotificationsManager. A view metric with counts is sent on the first load instead of
 * from trackFragmentView.
 */
public class NotificationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Argument key for the unread count handed to getInstance; it is read only when computing the
     * first-load metric.
     */
    public final static String UNREAD_COUNT = "unread_count";

    private static final String LIST_SCROLL_POSITION = "notification_list_scroll_position";
    /**
     * Loader id; restartLoader with this id discards any earlier loader of the same id.
     */
    private static final int NOTIFICATION_LOADER_ID = 127;

    private ListView notificationsView;
    /**
     * Saved list position as first visible position and top offset; onResume applies it only when
     * it holds at least two entries.
     */
    private int[] mCurrentScrollPositionArray;

    /**
     * Count from the latest NotificationCountUpdateEvent, or zero after clear-all; zero hides the
     * clear-all item.
     */
    private int mNotificationCount;
    private Context mContext;
    private NotificationsManager mNotificationsManager;

    private NotificationAdapter notificationsAdapter;

    /**
     * Guards the view metric so it is sent only on the first finished load of this instance, not
     * on each cursor refresh.
     */
    private boolean isTracked = false;

    public static NotificationFragment getInstance(int unReadCount) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(UNREAD_COUNT, unReadCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Called by EventBus on the main thread; the isAdded check avoids calling getActivity on a
     * detached fragment, and invalidating the menu re-runs onPrepareOptionsMenu with the new
     * count.
     */
    public void onEventMainThread(NotificationCountUpdateEvent event) {
        if (isAdded()) {
            mNotificationCount = event.getCount();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            // A restored position is applied later in onResume, once the list view exists.
            mCurrentScrollPositionArray = savedInstanceState.getIntArray(LIST_SCROLL_POSITION);
        }

        mNotificationsManager = new NotificationsManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notifications, container, false);
        notificationsView = (ListView) view.findViewById(R.id.notifications_list);
        ViewCompat.setNestedScrollingEnabled(notificationsView, true);
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps in the loaded
        // cursor.
        notificationsAdapter = new NotificationAdapter(mContext, null, 0);
        notificationsView.setAdapter(notificationsAdapter);
        // ListView shows the empty view while the adapter has no rows, including before the first
        // load.
        notificationsView.setEmptyView(view.findViewById(android.R.id.empty));
        notificationsView.setItemsCanFocus(true);
        setFlockActionBarTitle(R.string.notifications);
        setActionBarDisplayShowTitleEnabled(true);

        // restartLoader rather than initLoader makes each new view run a fresh query instead of
        // reusing the previous cursor.
        getLoaderManager().restartLoader(NOTIFICATION_LOADER_ID, null, this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers the most recent sticky count event at once, so the count is
        // current on each start.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putIntArray(LIST_SCROLL_POSITION, new int[]{});
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the onStart registration, so no events arrive while the
        // fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (notificationsView != null) {
            // Detaching the adapter drops the list's reference to it when the view hierarchy is
            // torn down.
            notificationsView.setAdapter(null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.notifications_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem clearAllButton = menu.findItem(R.id.menu_clear_all);
        // The item is hidden only when it exists and the count is zero; with a nonzero count it
        // keeps the visibility it had when inflated.
        if (clearAllButton != null && mNotificationCount == 0)
            clearAllButton.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu_clear_all:
                // Zeroing the count before invalidating the menu makes onPrepareOptionsMenu hide
                // clear-all right away, without waiting for a count event.
                mNotificationCount = 0;
                //Clear all the notifications
                mNotificationsManager.markAllNotificationAsRead();
                getActivity().invalidateOptionsMenu();
                trackClearAllButton();
                break;
            default:
                // Unhandled items go to the base class, whose answer becomes the return value.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public String getViewTrackerConstant() {
        return "notifications";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentScrollPositionArray != null && mCurrentScrollPositionArray.length >= 2) {
            notificationsView.setSelectionFromTop(mCurrentScrollPositionArray[0], mCurrentScrollPositionArray[1]);
        }
    }

    @Override
    protected void trackFragmentView() {
        // metrics for this fragment are tracked in the onLoadFinished callback
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every notification row with the list projection, newest notification_updated
        // first; no selection is set, so nothing is filtered out.
        CursorLoader loader = new CursorLoader(mContext);
        loader.setUri(NotificationsTable.CONTENT_URI);
        loader.setProjection(UtilCursor.INotificationQuery.PROJECTION);
        loader.setSortOrder("notification_updated DESC");
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(!this.isTracked) {
            // Count is the number of loaded rows and CountCleared is rows minus the unread
            // argument, so 12 rows with 5 unread gives 12 and 7; a null cursor reports both as 0.
            // This needs the arguments bundle that getInstance sets.
            trackNotificationFragmentView(data != null ? data.getCount() : 0, data != null ? data.getCount() - getArguments().getInt(UNREAD_COUNT) : 0);
            isTracked = true;
        }
        // swapCursor does not close the old cursor; the loader owns and closes it.
        notificationsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Inner class so row binding can use the fragment's manager, context and startActivity.
     */
    private class NotificationAdapter extends CursorAdapter {
        LayoutInflater inflater;

        public NotificationAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            View result = inflater.inflate(R.layout.notification_list_item, viewGroup, false);
            return result;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // Each row builds its view model from the cursor's current position, so the click
            // handler keeps the notification for that row.
            final NotificationViewModel notification = new NotificationViewModel(cursor);
            TextView contentView = (TextView) view.findViewById(R.id.notification_list_item_text);
            TextView timeView = (TextView) view.findViewById(R.id.notification_list_item_time);
            CircularPersonView image = (CircularPersonView) view.findViewById(R.id.notification_list_item_icon);
            SquareImageView postImage = (SquareImageView) view.findViewById(R.id.notification_list_item_post_image);
            View overlay = view.findViewById(R.id.notification_list_item_overlay);

            // Visibility is set in both branches because recycled rows would otherwise keep the
            // previous row's overlay.
            if (notification.isHidden()) {
                overlay.setVisibility(View.VISIBLE);
            } else {
                overlay.setVisibility(View.GONE);
            }

            // Set the user item for circular view
            User notificationSource = notification.getSource();

            // A source with a non-blank user id shows that user's avatar; otherwise the event
            // config's icon is used when one is set.
            if (notificationSource != null && StringUtils.isNotBlank(notificationSource.getUserId())) {
                image.setUserData(notificationSource, 1, getViewTrackerConstant());
            } else {
                Admin admin = EventConfigManager.getInstance(getActivity()).getEventConfig();
                if (admin != null && StringUtils.isNotBlank(admin.getIcon())) {
                    image.setGenericData(admin.getIcon(), null);
                }
            }

            // set post image
            if (StringUtils.isNotBlank(notification.getPostImageUrl())) {
                postImage.setVisibility(View.VISIBLE);
                // fit() scales the image to the view's measured size.
                PicassoHelper.with(mContext).load(notification.getPostImageUrl()).fit().into(postImage);
            } else {
                postImage.setVisibility(View.GONE);
            }

            // set content text
            Admin admin = EventConfigManager.getInstance(context).getEventConfig();
            // The app name is null when no event config is loaded; either way it is passed on to
            // build the notification text.
            String appName = admin != null ? admin.getName() : null;
            contentView.setText(notification.getFullNotificationSpan(appName, context));

            // show update time
            Date dateUpdated = notification.getUpdated();
            if (dateUpdated != null) {
                // Shows time relative to now at minute resolution, so an update 300000 ms ago
                // renders as five minutes ago.
                timeView.setText(DateUtils.getRelativeTimeSpanString(dateUpdated.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without an intent are only marked read; no activity starts.
                    Intent intent = notification.getNotificationIntent(mContext);
                    if (intent != null) {
                        startActivity(notification.getNotificationIntent(mContext));
                    }
                    //Mark this notification as read
                    mNotificationsManager.markNotificationAsRead(notification.getId());
                }
            });
        }
    }

    private void trackNotificationFragmentView(int count, int countCleared) {
        String vewId = getViewTrackerConstant();
        // No metric is sent when the tracker constant is null.
        if (vewId != null) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .addMetadata("Count", count)
                    .addMetadata("CountCleared", countCleared)
                    .setIdentifier(vewId)
                    .track();
        }
    }

    private void trackClearAllButton() {
        // Sent once per clear-all selection, as an action metric rather than a view metric.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("notificationsClearAllButton")
                .track();
    }
}
