/*
 * Renders a profile header for one User. setUser stores the user, and updateViews fills in the
 * picture, the name, the optional title and company, the social buttons and the action buttons,
 * logging analytics impressions along the way. setupActionButton decides what the first button
 * does from three things: whether the user is the viewer, cloud-config flags and the user's
 * messaging permission. It shows the meeting-request button only when the meeting-availability
 * setting allows it. A connectivity receiver, which the host registers and unregisters through the
 * two public methods, feeds onReceive, and the direct-message click handler reads the resulting
 * flag at tap time.
 */
package me.welretor.ui.user.profilev2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.action.TextCollector;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.responses.MeetingAvailability;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MailUserJob;
import me.welretor.model.User;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.NetworkStateReceiver;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Profile header showing the user's picture, name, title, company, LinkedIn and Twitter buttons
 * and up to two action buttons. It listens for connectivity changes so the direct-message button can refuse to
 * open when offline.
 */
public class ProfileHeroShotView extends LinearLayout implements NetworkStateReceiver.NetworkChangeEventListener {

    /**
     * Top padding in dp, converted to pixels in init; isHeroShotImageVisible adds the resulting
     * pixel padding to the image height.
     */
    public static final int PADDING_TOP = 24;

    /**
     * Filled by the application component in init, except in edit mode where injection is skipped
     * and it stays null; only mailUser uses it, to queue the mail job.
     */
    @Inject
    ApiJobManager mApiJobManager;

    @BindView(R.id.hero_shot_img)
    CircularPersonView mUserImg;
    @BindView(R.id.first_button)
    ColoredButton mFirstButton;
    @BindView(R.id.request_meeting_button)
    ColoredButton mRequestMeetingButton;
    @BindView(R.id.hero_shot_name)
    TextView mName;
    @BindView(R.id.hero_shot_title)
    TextView mTitle;
    @BindView(R.id.hero_shot_company)
    TextView mCompany;
    @BindView(R.id.hero_shot_linkedin)
    LinkedinSocialButton mLinkedin;
    @BindView(R.id.hero_shot_twitter)
    TwitterSocialButton mTwitter;

    /**
     * Holds the result of inflate with this view as root, which is this view itself, so
     * updateViews colours the whole header background.
     */
    protected View mRootView;

    private User mUser;
    private Context mContext;
    private BroadcastReceiver mNetworkStateReceiver;
    /**
     * Starts true so the direct-message button works before any connectivity broadcast arrives;
     * only onReceive changes it afterwards.
     */
    private boolean isNetworkPresent = true;

    public ProfileHeroShotView(final Context context) {
        this(context, null);
    }

    public ProfileHeroShotView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileHeroShotView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The user must not be null, because updateViews and every click handler dereference mUser;
     * each call re-runs updateViews, so impression metrics may be logged again.
     */
    public void setUser(final User user) {
        mUser = user;
        updateViews();
    }

    public void setLinkedinButtonEnabled(final boolean isEnabled) {
        if (isEnabled) mLinkedin.setEnabled();
        else mLinkedin.setDisabled();
    }

    /**
     * True while the image has no measured height yet, or while this view's Y is below the image
     * height plus top padding. Example: height 200 and padding 72 give a limit of 272, so a Y of
     * -100 or 100 returns true and a Y of 300 returns false.
     */
    public boolean isHeroShotImageVisible() {
        return mUserImg.getHeight() == 0 || getY() < mUserImg.getHeight() + getPaddingTop();
    }

    /**
     * Creates a new receiver on each call and registers it for connectivity broadcasts with this
     * view as its listener; only the receiver from the latest call is kept for unregistering.
     */
    public void registerNetworkStateReceiver() {
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unRegisterNetworkStateReceiver() {
        // Call this only after registerNetworkStateReceiver, and once per registration, since it
        // unregisters the receiver that call stored.
        mContext.unregisterReceiver(mNetworkStateReceiver);
    }

    /**
     * Enables or disables the first button directly, independently of the isNetworkPresent flag
     * that the direct-message handler checks.
     */
    public void updateSendMessageState(boolean isNetworkUp) {
        mFirstButton.setEnabled(isNetworkUp);
    }

    @Override
    public void onReceive(boolean isNetWorkUp) {
        // Only records the state; the direct-message click handler reads this flag when tapped,
        // and nothing here changes any button.
        isNetworkPresent = isNetWorkUp;
    }

    private void init(Context context) {

        // isInEditMode is true inside layout preview tools, so dependency injection runs only in
        // the running app.
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }

        mContext = context;
        // Inflating with this view as root attaches the layout's children here; binding has to
        // come after this so the ids can be found.
        mRootView = inflate(mContext, R.layout.profile_view_hero_shot, this);
        ButterKnife.bind(this);
        setOrientation(VERTICAL);

        // Only top padding is set, and it is part of the limit that isHeroShotImageVisible
        // computes.
        setPadding(0, UIUtils.convertDPtoPX(PADDING_TOP, mContext), 0, 0);
    }

    protected void updateViews() {

        mRootView.setBackgroundColor(UIUtils.getPrimaryColor(mContext));

        // Passes the image's current height, which is 0 if this runs before the first layout pass.
        mUserImg.setMinimumProfilePicDimension(mUserImg.getHeight());
        mUserImg.setUserData(mUser, 1, "profile");
        setupActionButton();
        mUserImg.updateTextCircleBackgroundColor(UIUtils.getDarkerPrimaryColorWithHSB(mContext, 0.7f));


        // The listener is replaced on each update and reads mUser at click time, so it always
        // follows the latest setUser.
        mUserImg.setOnClickListener(new OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                // Opens the full-size image only for a non-blank URL that Utils.isUrlNoFaceImage
                // does not flag; otherwise the tap does nothing and no metric is logged.
                if (StringUtils.isNotBlank(mUser.getImageUrl()) && !Utils.isUrlNoFaceImage(mUser.getImageUrl())) {
                    final Intent intent = FullProfileImageFragmentActivity.createIntent(mContext, mUser.getImageUrl());
                    // Casts the context to Activity, so this view must be created with an Activity
                    // context; the profile_image_transition name links the image as a shared
                    // element to the opened screen, and makeSceneTransitionAnimation needs API 21.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, mUserImg, mContext.getString(R.string.profile_image_transition));
                    mContext.startActivity(intent, options.toBundle());

                    trackProfileImageAction();
                }
            }
        });

        // The impression is logged whenever a URL is present, even for a URL the click handler
        // would not open.
        if(StringUtils.isNotBlank(mUser.getImageUrl())){
            trackUserImageImpression();
        }

        mName.setText(mUser.getName());

        // isNotBlank treats null, empty and whitespace-only values alike; the else branch hides
        // the row so a later setUser does not leave stale text showing. The company row below
        // follows the same rule.
        if (StringUtils.isNotBlank(mUser.getTitle())) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mUser.getTitle());
        } else {
            mTitle.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(mUser.getCompany())) {
            mCompany.setVisibility(View.VISIBLE);
            mCompany.setText(mUser.getCompany());
        } else {
            mCompany.setVisibility(View.GONE);
        }

        mLinkedin.setup(mUser, "profile");
        mTwitter.setup(mUser, "profile");

        // The social-button impression is logged only when viewing someone else's profile.
        if(!Utils.isCurrentUser(mUser, mContext)){
            trackSocialButtonImpression();
        }

    }

    private void trackSocialButtonImpression() {
        // Lists LinkedIn only when the user has a non-empty LinkedIn id, and otherwise sends the
        // metric with an empty list; Twitter is never listed.
        final List<String> networkArray = new ArrayList<>();
        if (!StringUtils.isEmpty(mUser.getLinkedInId())) {
            networkArray.add("linkedIn");
        }
        MetricBuilder.create()
                .setMetricType("impression")
                .addMetadata("View", "profile")
                .addMetadata("Networks", networkArray)
                .setIdentifier("profileSocialNetworkButton")
                .track();
    }

    private void setupActionButton() {
        // The first button is made visible and styled up front; the final else branch hides it
        // again when no action applies.
        mFirstButton.setVisibility(View.VISIBLE);
        mFirstButton.setFontFamily("sans-serif-light");
        mFirstButton.setButtonGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mFirstButton.setTextSize(12.0f);
        mFirstButton.setTextAllCaps(false);


        String meetingAvailabilitySetting = CloudConfigFileManager.getSetting(getContext(), CloudConfigSetting.MEETING_AVAILABILITY_ENABLED);
        MeetingAvailability setting = MeetingAvailability.parseAvailability(meetingAvailabilitySetting);
        // The meeting button appears only on another user's profile, and only when availability is
        // WITH_ANYONE, or WITH_EXHIBITORS and this user is an exhibitor. Example: WITH_EXHIBITORS
        // with a non-exhibitor goes to the else branch.
        if (!Utils.isCurrentUser(mUser, mContext) && (setting == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE || (mUser.isExhibitor() && setting == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS))) {
            mRequestMeetingButton.setVisibility(View.VISIBLE);
            mRequestMeetingButton.setFontFamily("sans-serif-light");
            mRequestMeetingButton.setTextSize(12.0f);
            mRequestMeetingButton.setData(mContext.getString(R.string.request_meeting), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editProfileIntent = RequestMeetingActivity.createRequestMeetingActivityIntent(mContext, mUser, RequestMeetingActivity.CALLING_ACTIVITY.USER_PROFILE);
                    mContext.startActivity(editProfileIntent);

                    //Analytics
                    MetricBuilder.create("action", "meetingRequestButton")
                            .addMetadata("View", "profile")
                            .addMetadata("UserId", mUser.getUserId())
                            .track();
                }
            });
            mRequestMeetingButton.setDrawableLeft(R.drawable.calendar_white);
            mRequestMeetingButton.setTextAllCaps(false);
            mRequestMeetingButton.setBackgroundResource(R.drawable.transparent_border_white);
            mRequestMeetingButton.setButtonGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            // Without a meeting button, the first button is centred vertically in its parent, and
            // the cast requires that parent to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFirstButton.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        }

        // The branches are tried in order. The viewer's own profile gets Edit Profile. Another
        // user gets direct messaging when the identity service, direct messaging and the user's
        // messaging permission all hold. Failing that, they get mail-style messaging when
        // messaging is enabled and permitted. Otherwise the button is hidden.
        if (Utils.isCurrentUser(mUser, mContext)) {
            mFirstButton.setData(mContext.getString(R.string.edit_profile), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editProfileIntent = CreateProfileActivity.createProfileActivityIntent(mContext, false);
                    mContext.startActivity(editProfileIntent);

                    trackEditProfileAction();
                }
            });
            mFirstButton.setDrawableLeft(R.drawable.ic_edit_profile);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else if (Utils.isIdentityServiceEnabled(mContext) && CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_DIRECT_MESSAGING) && mUser.isAllowMessaging()) {
            mFirstButton.setData(mContext.getString(R.string.send_message), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks the flag at tap time rather than disabling the button, so an offline
                    // tap shows a toast and starts nothing.
                    if (isNetworkPresent) {
                        Intent intent = MessagingActivity.createIntentDirectMessaging(WelreTorApplication.getInstance(), "", 0, mUser);
                        mContext.startActivity(intent);


                        trackSendMessageAction();

                    } else {
                        Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            });
            mFirstButton.setDrawableLeft(R.drawable.ic_send_message);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.MESSAGING_ENABLED) && mUser.isAllowMessaging()) {
            mFirstButton.setData(mContext.getString(R.string.send_message), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a text prompt; the start metric is logged as soon as the prompt opens,
                    // while submitSendMessage and the mail job follow only once text is collected.
                    TextCollector textView = new TextCollector(mContext) {
                        @Override
                        protected void onTextCollected(String shoutMessage) {
                            super.onTextCollected(shoutMessage);

                            trackSendPrivateMessage();
                            // Queues the mail as a background job; unlike the direct-message
                            // branch, this path does not check connectivity.
                            mailUser(shoutMessage);
                        }
                    };

                    textView.show(R.string.profile_mail_shouter_title, R.string.profile_mail_shouter_done, R.string.profile_mail_shouter_cancel);

                    trackSendMessageAction();
                }

            });
            mFirstButton.setDrawableLeft(R.drawable.ic_send_message);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else {
            mFirstButton.setVisibility(View.GONE);
        }
    }

    private void mailUser(String mailMessage) {
        // Queues a MailUserJob carrying the viewed user's id and the entered text through the
        // injected job manager.
        mApiJobManager.addJobInBackground(new MailUserJob(mUser.getUserId(), mailMessage));
    }

    private void trackUserImageImpression() {
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("profilePicture")
                .addMetadata("UserId", mUser.getUserId())
                .track();
    }

    /**
     * Logged only after the full-size image activity has been started.
     */
    private void trackProfileImageAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("profilePictureButton")
                .addMetadata("UserId", mUser.getUserId())
                .addMetadata("View", "profile")
                .track();
    }

    private void trackEditProfileAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("editProfileButton")
                .addMetadata("View", "profile")
                .track();
    }

    /**
     * Shared by both messaging branches; it counts opening the message flow, not sending a
     * message.
     */
    private void trackSendMessageAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("startSendMessage")
                .addMetadata("UserId", mUser.getUserId())
                .addMetadata("View", "profile")
                .track();
    }

    /**
     * Counts a submitted message in the mail-style branch only.
     */
    private void trackSendPrivateMessage() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitSendMessage")
                .addMetadata("UserId", mUser.getUserId())
                .addMetadata("View", "profile")
                .track();
    }
}
