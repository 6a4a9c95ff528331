/*
 * Shows one activity item with its comments and lets the user post comments, reply to a comment
 * and like the item. The item can come from the arguments, from a CursorLoader query on the local
 * activity table, and from a server fetch started in onCreateView; each loaded row rebuilds the
 * adapter through a main-looper Handler message. Likes and comments are queued as background jobs
 * on the injected ApiJobManager, and their JobStatusEvent comes back over EventBus to refresh the
 * like icon. onActivityCreated must create mOptionsMenuHandler before the options menu callbacks
 * use it, and receivers registered in onCreate are removed in onDestroy.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinCommentJob;
import me.welretor.job.CheckinLikerJob;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.offline.NetworkConnectivityManager;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

/**
 * Acts as its own loader callback, list click listener and global layout listener, so each of
 * those callbacks below reads and writes the fields of this fragment.
 */
public class CheckinCommentsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The serialized ActivityFeedItem may be null; in that case the list stays empty until the
     * loader delivers a row.
     */
    public static final String INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT = "ACTIVITY_FEED_ITEM_OBJECT";

    /**
     * onCreate cancels this notification only for positive values; the short createIntent overload
     * passes -1, which cancels nothing.
     */
    public static final String INTENT_ARG_NOTIFICATION_ID = "NOTIFICATION_ID";
    /**
     * onResume reads this flag and SHOW_KEYBOARD from the arguments on every resume, not just the
     * first one.
     */
    public static final String INTENT_ARG_SCROLL_TO_BOTTOM = "SCROLL_TO_BOTTOM";
    public static final String INTENT_ARG_SHOW_KEYBOARD = "SHOW_KEYBOARD";
    public static final String INTENT_ARG_GO_TO_COMMENT = "GO_TO_COMMENT";

    /**
     * Required: onCreateView shows a toast and finishes the host activity when this id is missing.
     */
    public static final String INTENT_ARG_ACTIVITY_ID = "ACTIVITY_ID";
    public static final String INTENT_ARG_ACTIVITY_GROUP_ID = "ACTIVITY_GROUP_ID";

    /**
     * Assigned during onCreate by the application component, so it is set before performLike or
     * performComment can run.
     */
    @Inject
    ApiJobManager mApiJobManager;

    /**
     * Serves as both the CursorLoader id and the Handler message code that onLoadFinished sends.
     */
    private final static int ACTIVITY_DETAILS_LOADER_IDENTIFIER = 703;

    private String mActivityId;
    private String mActivityGroupId;
    private CheckinDetailsAdapter mAdapter;

    /**
     * Stays null until it arrives in the arguments or from a loaded row; while it is null,
     * updateLikeIconState disables the like item.
     */
    private ActivityFeedItem mActivityFeedItem;

    private ListView mListView;
    private boolean isFlagged = false;
    private boolean isMuted = false;

    /**
     * Set in onCreateOptionsMenu and null before that, which is why updateLikeIconState checks it
     * first.
     */
    private MenuItem mLikeMenuItem;

    private PostSharedOptionsMenuHandler mOptionsMenuHandler;
    private View mLoading;

    private SocialAutoCompleteTextView mSocialAutoCompleteTextView;

    private ImageButton mSendButton;
    private View mSendLoading;

    private Gson mGson;
    private View mRootView;

    /**
     * Action of the local broadcast that carries a CheckinComment under "checkinCommentKey" to
     * replyToComment.
     */
    public static final String INTENT_FILTER_REPLY = "INTENT_FILTER_REPLY";

    /**
     * Targets CheckinCommentsFragmentActivity and puts the id, the item, the go-to-comment flag
     * and the notification id into its extras.
     */
    public static Intent createIntent(Context context, String activityId, ActivityFeedItem activityFeedItem, boolean goToCommentDirectly, int notificationId) {
        Intent checkinDetailsIntent = new Intent(context, CheckinCommentsFragmentActivity.class);
        checkinDetailsIntent.putExtra(INTENT_ARG_ACTIVITY_ID, activityId);
        checkinDetailsIntent.putExtra(INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT, activityFeedItem);
        checkinDetailsIntent.putExtra(INTENT_ARG_GO_TO_COMMENT, goToCommentDirectly);
        checkinDetailsIntent.putExtra(INTENT_ARG_NOTIFICATION_ID, notificationId);
        return checkinDetailsIntent;
    }

    public static Intent createIntent(Context context, String activityId, ActivityFeedItem activityFeedItem) {
        return createIntent(context, activityId, activityFeedItem, false, -1);
    }

    /**
     * Uses the platform fragment manager instead of the support one, because CommentDialogFragment
     * is shown as an android.app.DialogFragment.
     */
    public void showNoticeDialog(CheckinComment checkinComment) {
        // Create an instance of the dialog fragment and show it
        DialogFragment dialog = CommentDialogFragment.newInstance(checkinComment, mActivityId, mActivityFeedItem);
        dialog.show(getActivity().getFragmentManager(), "CommmentDialogFragment");
    }

    /**
     * Bound to the main looper, so the adapter rebuild that onLoadFinished requests runs as a
     * later message on the UI thread instead of inside the loader callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case ACTIVITY_DETAILS_LOADER_IDENTIFIER:
                    // If no item has been loaded, only the input is enabled and the spinner
                    // hidden, and the list keeps whatever adapter it had.
                    if (mActivityFeedItem != null) {
                        mAdapter = new CheckinDetailsAdapter(getActivity(), mActivityFeedItem, getViewTrackerConstant());
                        mListView.setAdapter(mAdapter);

                        updateLikeIconState();
                    }

                    mSocialAutoCompleteTextView.setEnabled(true);

                    hideLoadingViews();
                    break;
            }
        }

    };

    /**
     * Largest root height difference seen so far. Because it only grows, the list scrolls only
     * when the keyboard area gets larger than before.
     */
    private int maxDiffHeightForKeyboard = 0;

    /**
     * Ignores intents that have no extras or no "checkinCommentKey" value; otherwise it fills the
     * input with a reply mention.
     */
    private BroadcastReceiver mOnDialogReplyClickMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getExtras() != null) {
                if (intent.getSerializableExtra("checkinCommentKey") != null) {
                    CheckinComment checkinComment = (CheckinComment) intent.getSerializableExtra("checkinCommentKey");
                    replyToComment(checkinComment);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first so that mApiJobManager is set before any view or menu action can
        // start a job.
        WelreTorApplication.getInstance().appComponent().inject(this);
        mGson = Utils.createGsonParser();
        // getArguments() is dereferenced without a null check, so the fragment must always be
        // created with an arguments bundle.
        Bundle bundle = getArguments();
        mActivityFeedItem = (ActivityFeedItem) bundle.getSerializable(INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT);
        mActivityId = bundle.getString(INTENT_ARG_ACTIVITY_ID);
        mActivityGroupId = bundle.getString(INTENT_ARG_ACTIVITY_GROUP_ID);

        // dismiss the notification
        if (bundle.getInt(INTENT_ARG_NOTIFICATION_ID, -1) > 0) {
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(bundle.getInt(INTENT_ARG_NOTIFICATION_ID));
        }

        setHasOptionsMenu(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Paired with the unregister in onDestroy; the receiver stays active for the fragment's
        // whole lifetime, not just while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnDialogReplyClickMessageReceiver,
                new IntentFilter(INTENT_FILTER_REPLY));

        // Needed so that onEventMainThread receives JobStatusEvent posts; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built with whichever item came from the arguments, possibly null; onLoadFinished later
        // passes it the loaded item and invalidates the menu.
        mOptionsMenuHandler = new PostSharedOptionsMenuHandler(getActivity(), mActivityFeedItem);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnDialogReplyClickMessageReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mOptionsMenuHandler.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The shared options handler gets the first chance at each item, and only the items it
        // declines are checked for the like action.
        if (!mOptionsMenuHandler.onOptionsItemSelected(item)) {
            if (item.getItemId() == R.id.menu_like) {
                mLikeMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

                performLike();
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child lookups below depend on ids from comments_details.
        mRootView = inflater.inflate(R.layout.comments_details, container, false);

        mSendButton = (ImageButton) mRootView.findViewById(R.id.comments_send_button);
        mLoading = mRootView.findViewById(R.id.empty_progress_bar);
        mSendLoading = mRootView.findViewById(R.id.comments_send_loading);
        mSocialAutoCompleteTextView = (SocialAutoCompleteTextView) mRootView.findViewById(R.id.comments_editText);

        mSocialAutoCompleteTextView = (SocialAutoCompleteTextView) mRootView.findViewById(R.id.comments_editText);

        // Finishing does not stop this method, so the views are still wired up and the loader and
        // sync are still started with a null id.
        if( mActivityId == null ) {
            Toast.makeText(getActivity(), R.string.bad_configuration_of_view_id_expected, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performComment(mActivityId);
            }
        });

        // Send starts disabled; the watcher below enables it only when the text has some
        // non-whitespace content.
        mSendButton.setEnabled(false);

        mSocialAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "   " trims to length 0 and keeps Send disabled, while " hi" trims to
                // "hi" and enables it.
                mSendButton.setEnabled(s.toString().trim().length() > 0);
            }
        });

        mListView = (ListView) mRootView.findViewById(R.id.checkin_details_listview);
        mListView.setOnItemClickListener(this);

        // An item passed in the arguments is shown right away, without waiting for the loader or
        // the server.
        if (mActivityFeedItem != null) {
            mAdapter = new CheckinDetailsAdapter(getActivity(), mActivityFeedItem, getViewTrackerConstant());
            mListView.setAdapter(mAdapter);

            hideLoadingViews();
        }

        // restartLoader discards any earlier loader with this id, so the query runs again every
        // time the view is created.
        getLoaderManager().restartLoader(ACTIVITY_DETAILS_LOADER_IDENTIFIER, null, this);

        // Fetches the item from the server; the outcome reaches this fragment only through the
        // SyncStatusUpdaterFragment callback.
        triggerDataSync(mActivityId);

        return mRootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The handler's items are added first and like_menu after them, then the like icon is
        // brought in line with the current item.
        mOptionsMenuHandler.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.like_menu, menu);
        mLikeMenuItem = menu.findItem(R.id.menu_like);

        updateLikeIconState();
    }

    /***
     * <p>
     * Used in {@link #trackFragmentView()}
     * </p>
     */
    @Override
    public String getViewTrackerConstant() {
        // Also passed to the adapter and used as metadata in the comment metric, besides
        // trackFragmentView.
        return "statusUpdate";
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getBoolean(INTENT_ARG_SHOW_KEYBOARD,false)) {
                // Requests focus and opens the keyboard on the comment input.
                showCommentTextInput();
            }

            if (bundle.getBoolean(INTENT_ARG_SCROLL_TO_BOTTOM,false)) {
                // This registers onGlobalLayout, which is not removed here, so it runs on every
                // later layout pass of the root view.
                mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }

            if (bundle.getBoolean(INTENT_ARG_GO_TO_COMMENT,false)) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        UIUtils.hideKeyboard(getActivity());
    }

    @Override
    protected void trackFragmentView() {

        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("ActivityId", mActivityId)
                .track();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;
        // Any other id returns null.
        if (id == ACTIVITY_DETAILS_LOADER_IDENTIFIER) {
            Uri uri = ActivityTable.buildbyActivityId(mActivityId);
            // Ordered by "created DESC" so that the newest row comes first; onLoadFinished reads
            // only that first row.
            cursorLoader = new CursorLoader(getActivity(), uri, UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");

        }
        return cursorLoader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (loader.getId() == ACTIVITY_DETAILS_LOADER_IDENTIFIER) {
            // An empty cursor leaves the item and views unchanged, so the loading spinner stays
            // visible.
            if (data.moveToFirst()) {
                mActivityFeedItem = new ActivityFeedItem(data, mGson);
                handler.sendEmptyMessage(ACTIVITY_DETAILS_LOADER_IDENTIFIER);
                // This guard skips the menu update when the host is gone or finishing, because the
                // loader callback can still arrive then.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    mOptionsMenuHandler.setActivityFeedItem(mActivityFeedItem);
                    getActivity().invalidateOptionsMenu();
                }
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mActivityId = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Relies on mAdapter having been set, either in onCreateView or by the handler, before any
        // row can be clicked.
        CheckinComment checkinComment = mAdapter.getItem(pos);
        showNoticeDialog(checkinComment);
    }

    @Override
    public void onGlobalLayout() {
        // When the soft keyboard shrinks the window, the fragment root gets shorter than the
        // window root, and the difference grows.
        int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();

        int contentViewTop = 100;

        // Example: a difference of 80 is ignored; 600 seen first is stored and triggers a scroll;
        // 600 again does nothing; 650 later scrolls again.
        if (heightDiff > contentViewTop) {
            if (heightDiff > maxDiffHeightForKeyboard) {
                //in this block we know the keyboardheight
                maxDiffHeightForKeyboard = heightDiff;

                // delay a bit to make sure that the EditText is already laid out
                // otherwise even with smoothScrollToPosition, locations will be
                // rearranged (potentially after scrolling) and the smooth scroll
                // will not take the EditText into account
                if (mListView != null) {
                    // The scroll runs only when the list has more than one row, and it targets the
                    // last row.
                    if (mListView.getCount() > 1) {
                        mListView.post(new Runnable() {

                            @Override
                            public void run() {
                                mListView.smoothScrollToPosition(mListView.getCount() - 1);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Three outcomes: no menu item means nothing changes; no activity item means the like item is
     * disabled; otherwise it is enabled, its progress view cleared, and its icon taken from the
     * liked state in UserContextCacheImpl.
     */
    private void updateLikeIconState() {
        if (mLikeMenuItem != null) {
            if (mActivityFeedItem != null) {
                mLikeMenuItem.setEnabled(true);
                mLikeMenuItem.setActionView(null);
                if (UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)) {
                    mLikeMenuItem.setIcon(R.drawable.liked_actionbar);
                } else {
                    mLikeMenuItem.setIcon(R.drawable.like_actionbar);
                }
            } else {
                mLikeMenuItem.setEnabled(false);
            }
        }
    }

    private void showCommentTextInput() {
        if (mSocialAutoCompleteTextView != null) {
            mSocialAutoCompleteTextView.requestFocus();

            UIUtils.showKeyboard(getActivity(),mSocialAutoCompleteTextView);
        }
    }

    /**
     * The job is queued with the current item, and its completion comes back as a JobStatusEvent
     * that refreshes the icon again.
     */
    protected void performLike() {
        updateLikeIconState();

        mApiJobManager.addJobInBackground(new CheckinLikerJob(mActivityFeedItem));
    }

    /**
     * The isAdded check drops events that arrive after the fragment is detached, and only
     * CheckinLikerJob events trigger a refresh.
     */
    public void onEventMainThread(JobStatusEvent jobStatusEvent) {
        if (isAdded()) {
            if (jobStatusEvent.mJob instanceof CheckinLikerJob) {
                updateLikeIconState();
            }
        }
    }

    private void updateCheckin(ActivityFeedItem mActivityFeedItem, Context context) {
        new UpdateActivityFeedItemTask(context, mActivityFeedItem).execute();
    }

    /**
     * checkinId is used only for the metric, and the job is queued with mActivityId. The check
     * here is on untrimmed length; the whitespace check is only in the TextWatcher that enables
     * Send.
     */
    private void performComment(String checkinId) {
        String commentText = mSocialAutoCompleteTextView.getText().toString();
        CheckinComment checkinComment = new CheckinComment();
        checkinComment.setComments(commentText);
        checkinComment.setMetadataTags(mSocialAutoCompleteTextView.getMetadataTags());

        if (commentText.length() > 0) {
            mApiJobManager.addJobInBackground(new CheckinCommentJob(mActivityId, checkinComment, true, mActivityFeedItem));

            trackPostCommentMetric(checkinId);

            // Clearing the text makes the watcher disable Send again, and focus and keyboard are
            // dropped after posting.
            mSocialAutoCompleteTextView.setText(null);
            mSocialAutoCompleteTextView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSocialAutoCompleteTextView.getWindowToken(), 0);
        }
    }

    private void triggerDataSync(String checkinId) {
        // The updater fragment is keyed by this class's simple name in the fragment manager.
        SyncStatusUpdaterFragment updaterFragment = SyncStatusUpdaterFragment.getInstance(CheckinCommentsFragment.class.getSimpleName(),
                                                                                          getFragmentManager());
        updaterFragment.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {
            @Override
            public void onSuccess(Bundle resultData) {}

            @Override
            public void onError(Bundle resultData) {
                // A failed fetch shows the "can't find" dialog only while the device reports
                // CONNECTED; when offline, the error shows no dialog.
                NetworkConnectivityManager connectivityManager = WelreTorApplication.getInstance().getConnectivityManager();
                if (connectivityManager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED) {
                    displayNoCheckinFoundDialog();
                }
            }

            @Override
            public void onRunning() {}
        });

        // Sends the server result to the updater fragment's receiver, which calls the callback set
        // above.
        ServerApi.getActivityFeedItem(checkinId, updaterFragment.getReceiver());
    }

    /**
     * Displays dialog that there's no such checkin and finishes {@link #getActivity() current activity}
     * on positive button click.
     */
    private void displayNoCheckinFoundDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.cant_find_checkin);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closing the host activity is the only action on the dialog's positive button.
                getActivity().finish();
            }
        });
        builder.show();
    }

    private void replyToComment(CheckinComment aCheckinComment) {
        // Example: a user named x makes the input read "@x", replacing any text already typed.
        String username = aCheckinComment.getUser().getName();
        mSocialAutoCompleteTextView.setText(String.format(Locale.getDefault(), "@%s", username));
        // Also registers the user with the input as a reply mention, in addition to the inserted
        // text.
        mSocialAutoCompleteTextView.addReplyUserMention(aCheckinComment.getUser());
        UIUtils.showKeyboard(getActivity(),mSocialAutoCompleteTextView);
    }

    /**
     * Called both from onCreateView and from the handler, and it also re-enables the comment
     * input.
     */
    private void hideLoadingViews() {
        mLoading.setVisibility(View.GONE);
        mSocialAutoCompleteTextView.setEnabled(true);
        mSendLoading.setEnabled(true);
    }

    /**
     * Records an "action" metric for the send button, tagged with the activity id and this view's
     * constant.
     */
    private void trackPostCommentMetric(String checkinId) {

        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitCommentButton")
                .addMetadata("ActivityId", checkinId)
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

}
