/*
 * Shows a dialog card for one user, with name, company, title and photo, plus follow, block, chat
 * and close actions. createInstance puts the user id, room id and direct-message flag into the
 * arguments, and onCreate reads them back. onCreateDialog inflates and binds the views, injects
 * the two managers, wires the click handlers and starts a cursor load of the user's row. When the
 * row arrives, onLoadFinished builds a User and posts the view fill-in, while onResume and
 * userContextCacheUpdated keep the follow and block buttons in step with the cache and messaging
 * manager. Every tracked action adds ItemId metadata when setItemId supplied one.
 */
package me.welretor.ui.channels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

public class ChannelsProfileCardDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, UserContextCacheListener {

    public static final String FRAGMENT_TAG = "profile_view_dialog";
    /**
     * Argument key for the direct-message flag; onCreate falls back to true when it is absent, so
     * by default the chat button only closes the card.
     */
    public static final String IS_FROM_DM = "isfromdm";

    /**
     * Identifies this fragment's cursor load to its LoaderManager; restartLoader reuses the id, so
     * a reload replaces the earlier one.
     */
    private static final int USER_PROFILE_LOADER = 1957;
    @BindView(R.id.profile_name) TextView mProfileNameTV;
    @BindView(R.id.profile_company) TextView mProfileCompanyTV;
    @BindView(R.id.profile_title) TextView mProfileTitleTV;
    @BindView(R.id.profile_pic) CircularPersonView mProfilePhotoImageView;
    @BindView(R.id.cancel) ImageView mCancel;
    @BindView(R.id.block) LinearLayout mBlockButton;
    @BindView(R.id.chat) LinearLayout mChatButton;
    @BindView(R.id.follow) LinearLayout mFollowButton;
    @BindView(R.id.block_button_image) ImageView mBlockButtonImage;
    @BindView(R.id.block_button_text) TextView mBlockButtonTV;
    @BindView(R.id.follow_button_image) ImageView mFollowButtonImage;
    @BindView(R.id.follow_button_text) TextView mFollowButtonTV;
    @BindView(R.id.chat_button_image) ImageView mChatButtonImage;
    @BindView(R.id.chat_button_text) TextView mChatButtonTV;

    public static final String ROOM_ID = "room_id";
    public static final String USER_ID = "user_id";

    private View mPersonDetailsView;
    private String mUserId;
    private int mRoomId;
    private boolean mIsFromDM;
    private String mItemId;

    /**
     * Stays null until the loader returns a row; the chat button checks for this before opening a
     * conversation.
     */
    private User mUser;
    /**
     * new Handler() binds to the looper of the thread that builds the fragment; onLoadFinished
     * posts the view fill-in through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Local copies of follow and block state that drive the button styling; the click handlers
     * flip them and onResume reloads them.
     */
    private boolean mIsFollowing;
    private boolean mIsBlocked;
    @Inject ApiJobManager mApiJobManager;
    @Inject MessagingManager mMessagingManager;

    /**
     * Packs the three values into the fragment arguments rather than fields so that onCreate can
     * read them back from getArguments().
     */
    public static ChannelsProfileCardDialogFragment createInstance(String userId, int roomId, boolean isFromDM) {
        ChannelsProfileCardDialogFragment chatProfileViewDialogFragment = new ChannelsProfileCardDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putInt(ROOM_ID, roomId);
        bundle.putBoolean(IS_FROM_DM, isFromDM);

        chatProfileViewDialogFragment.setArguments(bundle);

        return chatProfileViewDialogFragment;
    }

    /**
     * Held only in a field, not in the arguments; clicks tracked before this is called carry no
     * ItemId.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    @Override
    public void userContextCacheUpdated() {
        // Redraws only when the cache disagrees with the local flag, so an unchanged cache costs
        // no view work. The flag may have been flipped ahead of the cache by
        // handleFollowButtonClick, and this is where they meet again.
        boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(mUserId);
        if (mIsFollowing != isFollowing) {
            mIsFollowing = isFollowing;
            updateFollowButtonUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        mUserId = args.getString(USER_ID);
        mRoomId = args.getInt(ROOM_ID);
        // The default of true means a caller that omits the flag gets the dismiss-only chat
        // behaviour.
        mIsFromDM = args.getBoolean(IS_FROM_DM, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder profileBuilder = new AlertDialog.Builder(getActivity());

        // Inflated with a null parent because the AlertDialog, not a container, hosts this view.
        mPersonDetailsView = getActivity().getLayoutInflater().inflate(R.layout.channels_profile_card_view_dialog_fragment, null);

        // Binding must come before the listeners below, which call methods on the bound fields.
        ButterKnife.bind(this, mPersonDetailsView);

        // Injection has to come before loadUserData and onResume, since both reach
        // mMessagingManager.
        WelreTorApplication.getInstance().appComponent().inject(this);

        profileBuilder.setView(mPersonDetailsView);

        final AlertDialog profileDialog = profileBuilder.create();
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.setCancelable(true);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The card is cancelled before the metric is built, so tracking never delays
                // closing it.
                getDialog().cancel();

                MetricBuilder builder = MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("chatProfileButton")
                        .addMetadata("ChannelId", mRoomId)
                        .addMetadata("UserId", mUserId)
                        .addMetadata("Type", "cancelX");
                setItemIdMetric(builder);
                builder.track();
            }
        });

        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handleFollowButtonClick();
            }
        });

        // The chat button always uses the accent colour; only follow and block change style with
        // state.
        mChatButtonTV.setTextColor(getResources().getColor(R.color.material_color_accent));

        Utils.tintDrawable(mChatButtonImage.getDrawable(), getResources().getColor(R.color.material_color_accent));

        mChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                MetricBuilder builder = MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("chatProfileButton")
                        .addMetadata("ChannelId", mRoomId)
                        .addMetadata("UserId", mUserId)
                        .addMetadata("Type", "messageCompose");
                setItemIdMetric(builder);
                builder.track();

                // From a direct message, or before the user row has loaded, the button just closes
                // the card. Otherwise it opens a direct-message screen for mUser and leaves the
                // card as it is.
                if (mIsFromDM || mUser == null) {
                    ChannelsProfileCardDialogFragment.this.dismiss();
                } else {
                    Intent intent = MessagingActivity.createIntentDirectMessaging(WelreTorApplication.getInstance(), "", 0, mUser);

                    startActivity(intent);
                }
            }
        });

        mBlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                handleBlockButtonClick();
            }
        });

        mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                launchProfileDetail();
            }
        });

        // The query starts as soon as the dialog is built, so the card's fields fill in
        // asynchronously.
        loadUserData();

        return profileDialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the single row for mUserId in the user table, using the channel-user-details
        // projection that User.createChannelProfileCardCursor reads.
        return new CursorLoader(getActivity(), UserTable.buildGetByUserId(mUserId), UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // An empty or null cursor leaves mUser null and the card fields as inflated.
        if (data != null && data.moveToFirst()) {
            mUser = User.createChannelProfileCardCursor(data);

            // The blocked state is marked here, before the isAdded check; the name, company and
            // photo are filled in only while the fragment is attached.
            if (mMessagingManager.isUserBlocked(mUser.getUserId())) {
                mIsBlocked = true;
                updateBlockButtonUI();
            }

            if (isAdded()) {
                // Posting defers the view updates out of the loader callback to a later pass of
                // the handler's looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeUserData(mUser);
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads both flags on every resume so changes made on other screens show up when the
        // card returns.
        mIsFollowing = UserContextCacheImpl.getInstance().isFollowing(mUserId);
        updateFollowButtonUI();

        mIsBlocked = mMessagingManager.isUserBlocked(mUserId);
        updateBlockButtonUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadUserData() {
        // restartLoader, not initLoader, so each dialog creation runs a fresh query instead of
        // reusing an earlier result.
        getLoaderManager().restartLoader(USER_PROFILE_LOADER, null, this);
    }

    private void launchProfileDetail() {
        MetricBuilder builder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("profilePictureButton")
                .addMetadata("View", "chat")
                .addMetadata("UserId", mUserId);
        setItemIdMetric(builder);
        builder.track();

        Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, getActivity());
        startActivity(intent);
    }

    private void handleBlockButtonClick() {
        // Stamped with the current time; the same object serves both the unblock and the confirmed
        // block.
        final ChannelBlockedUser blockedUser = new ChannelBlockedUser(mUserId, Calendar.getInstance().getTime());
        // Unblocking happens at once with no confirmation; only blocking asks first.
        if (mIsBlocked) {
            mMessagingManager.removeBlockedUser(blockedUser);
            mIsBlocked = !mIsBlocked;
            updateBlockButtonUI();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), 0);
            alertDialogBuilder.setTitle(R.string.block_dialog_title);
            // setCancelable(false) means the back key cannot dismiss the confirmation, so the user
            // must pick OK or Cancel.
            alertDialogBuilder.setMessage(R.string.block_dialog_body).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    mMessagingManager.addBlockedUser(blockedUser);
                    mIsBlocked = !mIsBlocked;
                    updateBlockButtonUI();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel calls show() on this fragment's own dialog, bringing the profile card
                    // back.
                    getDialog().show();
                }
            });

            AlertDialog blockdialog = alertDialogBuilder.create();
            blockdialog.show();

            // Tracked as soon as the confirmation appears, whether or not the user goes on to
            // confirm.
            MetricBuilder builder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatProfileButton")
                    .addMetadata("ChannelId", mRoomId)
                    .addMetadata("UserId", mUserId)
                    .addMetadata("Type", "mute");
            setItemIdMetric(builder);
            builder.track();
        }
    }

    private void handleFollowButtonClick() {
        // The same FollowerJob is queued for both follow and unfollow, and the flag flips locally
        // before the job runs. For example, a false flag becomes true, "on" is reported, and the
        // button switches to the following style.
        mApiJobManager.addJobInBackground(new FollowerJob(mUserId));
        mIsFollowing = !mIsFollowing;

        String toggledTo = mIsFollowing ? "on" : "off";

        MetricBuilder builder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("followButton")
                .addMetadata("View", "chat")
                .addMetadata("UserId", mUserId)
                .addMetadata("ToggledTo", toggledTo);
        setItemIdMetric(builder);
        builder.track();

        updateFollowButtonUI();
    }

    private void updateFollowButtonUI() {
        if (mIsFollowing) {
            // Following uses the theme's primary colour and the "following" drawable. Not
            // following uses the accent colour and the "follow" drawable.
            int primaryColor = UIUtils.getPrimaryColor(getActivity());
            mFollowButtonTV.setTextColor(primaryColor);
            mFollowButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_following));
            Utils.tintDrawable(mFollowButtonImage.getDrawable(), primaryColor);
        } else {
            mFollowButtonTV.setTextColor(getResources().getColor(R.color.material_color_accent));
            mFollowButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_follow));
            Utils.tintDrawable(mFollowButtonImage.getDrawable(), getResources().getColor(R.color.material_color_accent));
        }
    }

    private void updateBlockButtonUI() {
        if (mIsBlocked) {
            mBlockButtonTV.setText(R.string.blocked);
            // Blocked state turns both text and icon red and swaps the label. The icon drawable
            // itself stays the same and is only re-tinted.
            mBlockButtonTV.setTextColor(Color.RED);
            Utils.tintDrawable(mBlockButtonImage.getDrawable(), Color.RED);
        } else {
            mBlockButtonTV.setText(R.string.block);
            mBlockButtonTV.setTextColor(getResources().getColor(R.color.material_color_accent));
            Utils.tintDrawable(mBlockButtonImage.getDrawable(), getResources().getColor(R.color.material_color_accent));
        }
    }

    private void initializeUserData(User user) {

        // Checks for the inflated view, since this runs from a posted Runnable after the load.
        if (mPersonDetailsView != null) {
            if (mProfileNameTV != null) {
                mProfileNameTV.setText(user.createUserViewName());
            }

            // A blank company, whether null, empty or whitespace only, hides the line with GONE so
            // it takes no space; the title below follows the same rule.
            if (mProfileCompanyTV != null && !StringUtils.isBlank(user.getCompany())) {
                mProfileCompanyTV.setText(user.getCompany());
            } else {
                mProfileCompanyTV.setVisibility(View.GONE);
            }

            if (mProfileTitleTV != null && !StringUtils.isBlank(user.getTitle())) {
                mProfileTitleTV.setText(user.getTitle());
            } else {
                mProfileTitleTV.setVisibility(View.GONE);
            }

            if (mProfilePhotoImageView != null) {
                mProfilePhotoImageView.setUserData(user, 1, null);
            }
        }
    }

    /**
     * Adds ItemId only when setItemId supplied a non-empty value, so callers can attach it without
     * checking themselves.
     */
    private void setItemIdMetric(MetricBuilder builder) {
        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
    }
}
