/*
 * Shows the user's direct messaging rooms from MessagingManager through a loader, and keeps the
 * list in step with a network fetch. onActivityCreated sets up the adapter, starts the loader and
 * starts a fetch through ChannelRoomNetworkAdapter. That adapter reports progress through
 * channelFetchEvent, which shows or hides a progress menu item and reloads the list once a fetch
 * ends. A connectivity receiver, registered in onCreate and unregistered in onDestroy, shows or
 * hides the host activity's network error frame. onAttach must run before onCreate, because
 * mContext is used there.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.model.User;
import me.welretor.ui.BaseListFragment;

/**
 * Fragment showing the user's direct messaging rooms in a list. Touching a room opens that
 * conversation. Subclasses can override getLoaderIdentifier() to use their own loader id.
 */

public class ChannelsRoomListFragment extends BaseListFragment
      implements LoaderManager.LoaderCallbacks<List<DirectMessagingViewModel>>,
      ChannelRoomNetworkAdapter.ChannelFetcherListener,
      NetworkStateReceiver.NetworkChangeEventListener {


   /**
    * Loader id returned by getLoaderIdentifier; onResume uses this constant directly.
    */
   private static final int CHANNEL_ROOM_LIST_LOADER_ID = 1900;
   /**
    * Null until the first triggerDataSync, which replaces it with a new instance each time;
    * onPause cleans it.
    */
   private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
   /**
    * Set in onCreateOptionsMenu. Its visibility doubles as the syncing flag read by
    * channelFetchEvent, and while it is null fetch events are ignored.
    */
   private MenuItem mSyncMenuItem;
   private  DirectMessagingAdapter mDirectMessagingAdapter;
   private Context mContext;
   private BroadcastReceiver mNetworkStateReceiver;

   /**
    * Filled by appComponent().inject in onCreate, through
    * ChannelsRoomListFragment_MembersInjector; onCreateLoader passes it to the room loader.
    */
   @Inject
   MessagingManager messagingManager;


   @Override
   public void onReceive(boolean isConnected) {
      // The cast requires the host activity to be a BaseFragmentActivity.
      BaseFragmentActivity activity =(BaseFragmentActivity)getActivity();
      if (isConnected) {
         activity.hideNetworkErrorFrame();
      } else {
         activity.showNetworkErrorFrame();
      }
   }


   @Override public void onAttach(Context context) {
      super.onAttach(context);
      mContext = context;


   }


   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setFlockActionBarTitle(getString(R.string.messages));
      // Injection happens here, before onActivityCreated starts the loader that needs
      // messagingManager.
      WelreTorApplication.getInstance().appComponent().inject(this);

      mNetworkStateReceiver = new NetworkStateReceiver(this);
      // Registered on the attach context, which onDestroy also uses to unregister it.
      mContext.registerReceiver(mNetworkStateReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
   }

   @Override public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      mDirectMessagingAdapter = new DirectMessagingAdapter(mContext, R.layout.channels_room_list_item);
      getAbsListView().setAdapter(mDirectMessagingAdapter);
      // restartLoader drops any earlier loader with this id, so the list is always read again from
      // the cache.
      getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
      // Runs the network fetch alongside the local load; when the fetch ends,
      // channelFetchEvent(false) reloads the list.
      triggerDataSync();
   }


   @Override public void onDestroy() {
      super.onDestroy();
      if (mNetworkStateReceiver != null) {
         mContext.unregisterReceiver(mNetworkStateReceiver);
      }
   }

   /**
    * Called when an item of the room list is clicked, opens the direct messaging conversation for
    * that room.
    *
    * @param list room list
    * @param v clicked view
    * @param position clicked view position
    * @param id clicked view ID
    */

   @Override public void onListItemClick(AbsListView list, View v, int position, long id) {
      // The adapter item must be a DirectMessagingViewModel, or the cast throws.
      DirectMessagingViewModel directMessagingViewModel = (DirectMessagingViewModel) list.getAdapter().getItem(position);
      String roomId = directMessagingViewModel.roomId;
      User user = directMessagingViewModel.user;
      Intent intent = MessagingActivity.createIntentDirectMessaging(getActivity(), roomId, 0, user);
      startActivity(intent);
   }



   /**
    * A true value shows the progress item; a false value hides it and reloads the list.
    */
   @Override public void channelFetchEvent(boolean value) {
      if (value) {
         if (mSyncMenuItem != null) {
            // The item's visibility stops repeated events from acting twice. For example, the
            // sequence true, true, false, false shows the item once and reloads once.
            final boolean syncing = mSyncMenuItem.isVisible();
            if (!syncing) {
               updateActionBarSync(true);
            }
         }
      } else {
         if (mSyncMenuItem != null) {
            final boolean syncing = mSyncMenuItem.isVisible();
            if (syncing) {
               updateActionBarSync(false);
               // Results are only wanted while the fragment is visible; onResume restarts the
               // loader in any case.
               if (isVisible()) {
                  getLoaderManager().restartLoader(getLoaderIdentifier(), null, this);
               }
            }
         }
      }
   }

   @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.chat_room_menu, menu);
      mSyncMenuItem = menu.findItem(R.id.menu_syncing);
      // The action view is an indeterminate progress layout, so making this item visible shows a
      // spinner.
      mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
   }

   @Override public void onResume() {
      super.onResume();
      // Reloads on every resume, then passes false to ChannelStateManager.setNewMessageReceive.
      getLoaderManager().restartLoader(CHANNEL_ROOM_LIST_LOADER_ID, null, this);
      ChannelStateManager.setNewMessageReceive(mContext, false);
   }


   @Override public void onPause() {
      super.onPause();
      if (mChannelRoomNetworkAdapter != null) {
         // The fetch is not started again on resume; only onActivityCreated calls triggerDataSync.
         mChannelRoomNetworkAdapter.clean();
      }
   }

   @Override public Loader<List<DirectMessagingViewModel>> onCreateLoader(int id, Bundle args) {
      // The id and args are ignored; every loader id gets the same room loader.
      return new DirectMessagingRoomLoader(mContext, messagingManager);
   }

   @Override public void onLoadFinished(Loader<List<DirectMessagingViewModel>> loader, List<DirectMessagingViewModel> data) {
      // Results that arrive while the fragment is hidden are dropped; the next onResume loads
      // again.
      if (isVisible()) {
         if (data!=null && data.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
            mDirectMessagingAdapter.setData(data);
         } else {
            setEmptyText(getEmptyViewText());
            mEmptyView.setVisibility(View.VISIBLE);
         }
      }
   }

   @Override public void onLoaderReset(Loader<List<DirectMessagingViewModel>> loader) {

   }

   protected String getEmptyViewText() {
      final String flockActionBarTitle = getFlockActionBarTitle();
      // Gives the "no" string, a space, then the title; with no title it falls back to
      // nothing_here_.
      return (flockActionBarTitle != null) ? getString(R.string.no) +" "+ flockActionBarTitle : getString(R.string.nothing_here_);
   }

   protected void triggerDataSync() {
      // Skips the fetch while the activity is finishing.
      if (!getActivity().isFinishing()) {

         getActivity().setProgressBarIndeterminateVisibility(true);
         mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(this,null,null);
         mChannelRoomNetworkAdapter.fetchRooms();
         mChannelRoomNetworkAdapter.fetchBlockedUsers();
      }
   }

   protected int getLoaderIdentifier() {
      return CHANNEL_ROOM_LIST_LOADER_ID;
   }

   private void updateActionBarSync(boolean visible) {
      mSyncMenuItem.setVisible(visible);

   }

}
