/*
 * Runs a chat room screen: it reads launch arguments, builds a bottom-anchored message list, and
 * keeps messages coming through a web socket chat subscription. That subscription is opened in
 * onResume and closed in onPause. When the socket closes, the fragment resubscribes up to ten
 * counted times, then falls back to a handler that polls the server every 15 seconds until
 * onDestroy. EventBus and a connectivity receiver are registered in onCreate and released in
 * onDestroy, and connectivity changes show or hide the activity's network error frame. Subclasses
 * supply the room id and the cursor loader refresh, and the room id must parse as an int wherever
 * Integer.parseInt reads it.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.api.websocket.WebSocketRequest;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.events.ChannelEvents;
import me.welretor.events.WebSocketEvent;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.offline.NetworkConnectivityManager;

import org.apache.commons.lang3.repacked.StringUtils;

public abstract class BaseMessagingFragment extends BaseFragment implements NetworkStateReceiver.NetworkChangeEventListener,
        ChannelRoomNetworkAdapter.MessageFetcherListener {

    protected NetworkConnectivityManager connectivityManager;
    /**
     * Gap in pixels added below each list item by VerticalSpaceItemDecoration.
     */
    protected static final int VERTICAL_ITEM_SPACE = 20;
    protected Cursor mCursor;
    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected User mSender;
    /**
     * Read from the arguments; 0 when "beginIndex" is absent.
     */
    protected int mBeginIndex;
    protected MessageComposeLayout mMessageComposeLayout;
    /**
     * Stays -1 when no "endIndex" argument is passed.
     */
    protected int mEndIndex = -1;
    protected int mPrimaryColor;

    private static String BASE_MESSAGING_FRAGMENT = "BaseMessagingFragment";

    /**
     * The chat subscription built by setupWebSocket and reused by onEvent for each resubscribe.
     */
    protected WebSocketRequest mRequest;
    @Inject WebSocketManager mWebSocketManager;
    @Inject MessagingManager mChannelCache;

    protected int memberCount;
    protected String mRoomTitle;
    protected String mRoomId;
    protected MenuItem mSyncMenuItem;
    protected boolean mShouldJoinChannel;
    private BroadcastReceiver mNetworkStateReceiver;
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;

    /**
     * Created when the fragment is constructed, so polling runs on that thread's looper.
     */
    private final Handler mPollFallbackHandler = new Handler();
    /**
     * 15 seconds between polls, in milliseconds as postDelayed expects.
     */
    private static final long POLLING_INTERVAL = 15000;
    /**
     * Number of counted resubscribes before the fragment falls back to polling.
     */
    private static final long WEB_SOCKET_MAX_RETRY_COUNT = 10;

    /**
     * isRoomOpen gates socket setup in onResume and the sync spinner. isFetchingMessages is true
     * from the start of a sync or poll until messageFetchEvent.
     */
    protected boolean isMember = false;
    protected boolean isRoomOpen = false;
    protected boolean isFetchingMessages = false;
    private int mWebSocketRetryCount = 0;
    // Polls for new messages once the web socket has given up reconnecting
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ChannelRoomNetworkAdapter channelRoomNetworkAdapter = new ChannelRoomNetworkAdapter();
            List<Integer> roomIds = new ArrayList<>();
            // Integer.parseInt throws on a non-numeric room id, which ends this run before it
            // reposts itself.
            roomIds.add(Integer.parseInt(getRoomId()));
            channelRoomNetworkAdapter.fetchMessages(roomIds);
            isFetchingMessages = true;
            // Re-posts itself, so polling keeps going until the handler's callbacks are removed
            // in onDestroy.
            mPollFallbackHandler.postDelayed(runnable,POLLING_INTERVAL);
        }
    };

    /**
     * greenrobot EventBus delivers WebSocketEvent posts to this method by its name and parameter
     * type. The retry counter grows only when subscribe returns normally: ten closes, each
     * followed by a successful subscribe, bring it to 10, and the eleventh close starts polling.
     * An opened event resets the counter to 0.
     */
    public void onEvent(WebSocketEvent wsEvent) {
        if (wsEvent.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_CLOSED) {
                      // Once the limit is reached, each further close event restarts the single
                      // polling runnable, so only one poll loop runs at a time.
                      if(mWebSocketRetryCount >= WEB_SOCKET_MAX_RETRY_COUNT) {
                          if(mPollFallbackHandler != null){
                              mPollFallbackHandler.removeCallbacks(runnable);
                              mPollFallbackHandler.postDelayed(runnable, POLLING_INTERVAL);
                          }
                      } else {
                try {
                    mWebSocketManager.subscribe(mRequest);
                    mWebSocketRetryCount += 1;
                      } catch (Exception e) {
                    // A failed subscribe is logged but not counted, so it does not bring the
                    // polling fallback closer.
                    DDLog.e(BASE_MESSAGING_FRAGMENT, e.toString(), e);
                           }
            }
        } else if (wsEvent.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_OPENED){
            mWebSocketRetryCount = 0;

        }
    }

    /**
     * Shows a dialog for a disabled room; tapping OK or dismissing it in any other way finishes
     * the host activity.
     */
    public void onEvent(ChannelEvents.DisabledRoomEvent disabledRoomEvent) {
        new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.channels))
                .setMessage(getString(R.string.disabled_channel_post_error))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used later for the receiver, dialogs and ChannelStateManager; the fragment
        // lifecycle runs onAttach before onCreate.
        mContext = context;
        mPrimaryColor = UIUtils.getPrimaryColor(context);
        connectivityManager = WelreTorApplication.getInstance().getConnectivityManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because onCreateView uses mChannelCache, and onResume and onEvent
        // use mWebSocketManager.
        WelreTorApplication.getInstance().appComponent().inject(this);

        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);

        // getIntentArguments reads the bundle without a null check, so the fragment must be
        // created with arguments.
        Bundle intentBundle = getArguments();
        getIntentArguments(intentBundle);

        // Registered for connectivity changes with this fragment as its listener; onDestroy
        // unregisters it.
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.direct_messaging_view, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.chat_view_messages);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout draws adapter position 0 at the bottom of the list.
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With no room id but a sender, asks the cache to open a direct-message room and leaves
        // isRoomOpen false, so onResume skips the socket. With a room id, the room counts as open,
        // and with neither, nothing happens.
        if (StringUtils.isEmpty(getRoomId()) && mSender != null) {
            mChannelCache.openDMRoom(mSender);
        } else if (StringUtils.isNotEmpty(getRoomId())) {
            isRoomOpen = true;
        }

        mMessageComposeLayout = (MessageComposeLayout) v.findViewById(R.id.message_compose_layout);

        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the polling loop; otherwise the runnable keeps reposting itself after the fragment
        // is gone.
        mPollFallbackHandler.removeCallbacks(runnable);
        ChannelStateManager.removeActiveRoomId(mContext);
        if (mNetworkStateReceiver != null) {
            // Balances registerReceiver in onCreate.
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_room_menu, menu);
        mSyncMenuItem = menu.findItem(R.id.menu_syncing);
        // Shows an indeterminate progress view in place of the menu icon.
        mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);


        // The spinner stays visible while a room is still being opened or a sync is running;
        // messageFetchEvent hides it later.
        if(isRoomOpen && !isFetchingMessages){
            mSyncMenuItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onReceive(boolean connected) {
        if (connected) {
            hideNetworkErrorFrame();
        } else {
            showNetworkErrorFrame();
        }
    }


    @Override
    public boolean onBackButtonPressed(int keyCode) {
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric room id; the
            // catch logs it and still runs the normal back handling.
            MetricBuilder.create().setMetricType("action").setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(getRoomId()))
                    .addMetadata("Type", "back").track();
            return super.onBackButtonPressed(keyCode);
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
            return super.onBackButtonPressed(keyCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackRoomViewing();

        // onPause closes the socket, so every resume subscribes again.
        if(isRoomOpen) {
            setupWebSocket();
            mMessageComposeLayout.setIsRoomOpen(isRoomOpen);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the sync adapter created by triggerDataSync, if one exists.
        if (mChannelRoomNetworkAdapter != null) {
            mChannelRoomNetworkAdapter.clean();
        }
        ChannelStateManager.removeActiveRoomId(mContext);
        mWebSocketManager.closeSocket();
        mMessageComposeLayout.saveState();

    }


    protected abstract void refreshCursorLoader();

    protected abstract String getRoomId();

    @Override
    public void messageFetchEvent() {
        // Callback from ChannelRoomNetworkAdapter when a fetch finishes: it clears the fetching
        // flag and hides the sync spinner if it is showing.
        isFetchingMessages = false;

        if(mSyncMenuItem != null && mSyncMenuItem.isVisible())
            mSyncMenuItem.setVisible(false);

    }

    /**
     * Uses the mRoomId field rather than getRoomId, and logs only when that field is non-empty.
     */
    protected void trackRoomViewing() {
        try {
            if (StringUtils.isNotEmpty(mRoomId)) {
                MetricBuilder.create().setMetricType("view").setIdentifier("chat")
                        .addMetadata("ChannelId", mRoomId).track();
            }
        } catch (NumberFormatException e) {
            DDLog.e(e.getMessage(), e);
        }
    }

    private void getIntentArguments(Bundle extras) {
        // Bundle.getInt returns 0 for a missing key; every other field keeps its initial value
        // when its key is absent.
        mBeginIndex = extras.getInt("beginIndex");
        if (extras.containsKey("endIndex")) {
            mEndIndex = extras.getInt("endIndex");
        }
        if (extras.containsKey("sender")) {
            mSender = (User) extras.getSerializable("sender");
        }
        if (extras.containsKey("hasJoined")) {
            isMember = extras.getBoolean("hasJoined");
        }

        if (extras.containsKey("memberCount")) {
            memberCount = extras.getInt("memberCount");
        }

        if (extras.containsKey("shouldJoin")) {
            mShouldJoinChannel = extras.getBoolean("shouldJoin");
        }

    }

    protected void triggerDataSync(Room room)
    {
        // The flag is set before the request so the menu keeps the spinner. This fragment is the
        // listener that later receives messageFetchEvent, and storing the adapter lets onPause
        // clean it.
        isFetchingMessages = true;

        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(null, null, this);
        mChannelRoomNetworkAdapter.getNewMessages(room);

    }

        protected void setupWebSocket(){

             // Marks this room as active in ChannelStateManager; onPause and onDestroy clear it.
             ChannelStateManager.setActiveRoomId(mContext, getRoomId());
             mRequest = new WebSocketRequest();
             mRequest.mType = WebSocketManager.WebSocketSubscriptionType.CHAT;
             // Parsed outside the try, so a non-numeric room id throws to the caller instead of
             // being logged.
             mRequest.args = Integer.parseInt(getRoomId());

             try {
               mWebSocketManager.subscribe(mRequest);
             } catch (Exception e) {
              DDLog.e(BASE_MESSAGING_FRAGMENT, e.toString(), e);
             }
    }


    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Sets only the bottom offset, so every item, the last included, gets the gap below it
            // in raw pixels.
            outRect.bottom = mVerticalSpaceHeight;
        }
    }
    /**
     * Requires the host activity to be a BaseFragmentActivity, and hideNetworkErrorFrame below
     * requires the same.
     */
    private void showNetworkErrorFrame() {
        ((BaseFragmentActivity) getActivity()).showNetworkErrorFrame();
    }

    private void hideNetworkErrorFrame() {
        ((BaseFragmentActivity) getActivity()).hideNetworkErrorFrame();
    }



}
