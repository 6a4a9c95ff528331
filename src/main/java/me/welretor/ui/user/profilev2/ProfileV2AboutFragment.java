/*
 * Shows the About tab of a profile: a bio card, an achievements card and an interests card, all
 * filled from one ProfileV2ViewModel. The model arrives as a serialized argument read in onCreate
 * and can be replaced later through updateData. onCreateView binds the views and fills them, and
 * updateData refills them. The host's scroll listener may arrive before or after the views exist,
 * and both orders end with it attached to the scroll view.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Badge;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.cards.AchievementsCard;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.InterestsCardView;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

public class ProfileV2AboutFragment extends BaseProfileV2Fragment  {

    public static final String PROFILE_VIEW_MODEL = "PROFILE_VIEW_MODEL";

    @BindView(R.id.profile_v2_about_scrollview)
    ObservableScrollView mObservableScrollView;
    @BindView(R.id.profile_about_collapsable_web_card)
    CollapsableAboutWebCardView mCollapsableAboutWebCardView;
    @BindView(R.id.profile_interests_card)
    InterestsCardView mInterestsCard;
    @BindView(R.id.profile_achievements_card)
    AchievementsCard mAchievementsCard;

    private ProfileV2ViewModel mProfileV2ViewModel;
    private StickyScrollListener mScrollListener;

    /**
     * Stores the model under the ARGS key, which onCreate reads back, so the model must be
     * Serializable and travels with the fragment's arguments.
     */
    public static ProfileV2AboutFragment createInstance(ProfileV2ViewModel ProfileV2ViewModel) {
        ProfileV2AboutFragment profileAboutFragment = new ProfileV2AboutFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", ProfileV2ViewModel);
        profileAboutFragment.setArguments(bundle);

        return profileAboutFragment;
    }

    @Override
    public void updateData(ProfileV2ViewModel profileViewModel) {
        mProfileV2ViewModel = profileViewModel;
        init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileV2ViewModel = (ProfileV2ViewModel)getArguments().getSerializable("ARGS");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.profile_v2_about, container, false);
        // Views must be bound before the listener is attached and init fills them; mScrollListener
        // is still null here if the host has not called setFragmentScrollListener yet.
        ButterKnife.bind(this, view);
        mObservableScrollView.setScrollListener(mScrollListener);
        init();

        return view;
    }

    @Override
    public void setFragmentScrollListener(final StickyScrollListener scrollListener) {
        mScrollListener = scrollListener;
        if (getScrollView() != null) {
            getScrollView().setScrollListener(mScrollListener);
        }
    }

    @Override
    public @Nullable ObservableScrollView getScrollView() {
        return mObservableScrollView;
    }

    @Override
    public void trackStickyTabFragment(String userId) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("profileAboutButton")
                .addMetadata("UserId", userId)
                .addMetadata("View", "profile")
                .track();

        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("about")
                .addMetadata("UserId", userId)
                .track();
    }

    /**
     * Assumes the model's user and badge list are set; each card decides its own visibility.
     */
    private void init() {
        initAboutCard(mProfileV2ViewModel.user);
        initAchievementsCard(mProfileV2ViewModel.allBadges, mProfileV2ViewModel.acquiredBadges);
        initInterestsCard(mProfileV2ViewModel.userGroupList);
    }

    private void initAboutCard(User user) {
        // Shows the card only for a non-blank bio, and hides it otherwise so a refill from
        // updateData clears a stale bio.
        if (StringUtils.isNotBlank(user.getBio())) {
            mCollapsableAboutWebCardView.setVisibility(View.VISIBLE);
            mCollapsableAboutWebCardView.setTitle(user.getName());
            mCollapsableAboutWebCardView.setSubTitle(user.getTitle());
            mCollapsableAboutWebCardView.setWebViewData(user.getBio());
        } else {
           mCollapsableAboutWebCardView.setVisibility(View.GONE);
        }
    }

    private void initInterestsCard(List<UserGroup> userGroupList) {
        mInterestsCard.setup(userGroupList, "profile");
    }

    private void initAchievementsCard(List<Badge> allBadges, List<Badge> acquiredBadge) {
        //Do not render achievements card if the cloud config says so
        if (!CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance().getApplicationContext(), CloudConfigSetting.SHOW_USER_BADGES)) {
            mAchievementsCard.setVisibility(View.GONE);
            return;
        }

        //AchievementCard requires the lists of badges to be exclusive, so the acquired badges are removed from the list of all badges
        if(acquiredBadge == null) {
            // A null acquired list is treated as empty, so both removeAll and the card receive a
            // list.
            acquiredBadge = new ArrayList<>();
        }
        // removeAll changes the model's allBadges list in place, using Badge equality. Example:
        // all A, B, C with acquired B leaves all as A, C, and the card receives B as acquired and
        // A, C as the rest. A later init with the same lists removes nothing more.
        allBadges.removeAll(acquiredBadge);

        mAchievementsCard.setup(acquiredBadge, allBadges, mProfileV2ViewModel.userId, "profile");
    }
}
