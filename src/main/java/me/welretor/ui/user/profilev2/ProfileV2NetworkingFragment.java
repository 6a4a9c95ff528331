/*
 * Shows the Network tab of a profile: a following card, a followers card and a card shown when the
 * signed-in user has neither. The view model arrives as a serialized argument read in onCreate, or
 * later through updateData, and init pushes its two user lists into the cards. The sticky scroll
 * listener may be set before or after the view exists, so it is stored and applied by whichever of
 * setFragmentScrollListener or onCreateView runs second. Opening the tab records two metrics keyed
 * by the profile's user id.
 */
package me.welretor.ui.user.profilev2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.cards.ConnectionCard;
import me.welretor.ui.cards.NoFollowersCard;
import me.welretor.ui.views.parallexedtabs.ObservableScrollView;
import me.welretor.ui.views.parallexedtabs.StickyScrollListener;

public class ProfileV2NetworkingFragment extends BaseProfileV2Fragment {
    @BindView(R.id.profile_v2_networking_scrollview)
    ObservableScrollView mObservableScrollView;

    @BindView(R.id.profile_following_card)
    ConnectionCard mFollowingCard;

    @BindView(R.id.profile_followers_card)
    ConnectionCard mFollowersCard;

    @BindView(R.id.profile_no_followers_card)
    NoFollowersCard mNoFollowersCard;

    private StickyScrollListener mScrollListener;

    private ProfileV2ViewModel mProfileV2ViewModel;

    /**
     * Stores the view model under the key ARGS, which onCreate reads back; putSerializable only
     * accepts it because the model is Serializable.
     */
    public static ProfileV2NetworkingFragment createInstance(ProfileV2ViewModel profileV2ViewModel) {
        ProfileV2NetworkingFragment profileNetworkingFragment = new ProfileV2NetworkingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", profileV2ViewModel);

        profileNetworkingFragment.setArguments(bundle);

        return profileNetworkingFragment;
    }

    @Override
    public void updateData(ProfileV2ViewModel profileV2ViewModel) {
        // Replaces the model and redraws the cards; the pager adapter calls this from
        // getItemPosition after its own data changes.
        mProfileV2ViewModel = profileV2ViewModel;
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfileV2ViewModel = (ProfileV2ViewModel) getArguments().getSerializable("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_v2_networking, container, false);
        // Binding must come before the next two lines, since both use fields that ButterKnife
        // fills in.
        ButterKnife.bind(this,view);
        // mScrollListener may still be null here if the adapter has not yet called
        // setFragmentScrollListener; that method then applies it later.
        mObservableScrollView.setScrollListener(mScrollListener);
        init();
        return view;
    }

    @Override
    public void setFragmentScrollListener(StickyScrollListener scrollListener) {
        mScrollListener = scrollListener;
        // Before onCreateView the scroll view is not bound, so the listener is only kept and
        // onCreateView applies it.
        if (getScrollView() != null) {
            getScrollView().setScrollListener(mScrollListener);
        }
    }

    @Override
    public ObservableScrollView getScrollView() {
        return mObservableScrollView;
    }

    @Override
    public void trackStickyTabFragment(String userId) {
        // Logs two events: an action for the network button press, marked as coming from the
        // profile view, and a view of the network tab, both tagged with the profile's user id.
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("profileNetworkButton")
                .addMetadata("UserId",userId)
                .addMetadata("View","profile").track();
        MetricBuilder.create().setMetricType("view")
                .addMetadata("UserId",userId)
                .setIdentifier("network")
                .track();
    }

    private void init() {
        initFollowingCard(mProfileV2ViewModel.following);
        initFollowersCard(mProfileV2ViewModel.followers);

        // The no-followers card stays visible only when both lists are empty and the profile
        // belongs to the signed-in user; for example another user's empty profile, or one's own
        // profile with one follower, hides it.
        if(!(mProfileV2ViewModel.following.isEmpty()&&
                mProfileV2ViewModel.followers.isEmpty()&&
                Utils.isCurrentUser(mProfileV2ViewModel.userId,getActivity()))){
            mNoFollowersCard.setVisibility(View.GONE);
        }
    }

    private void initFollowingCard(List<User> following) {
        // The two cards are set up the same way and differ only in the list and the index, 0 here
        // and 1 for followers.
        mFollowingCard.setup(following, "profile", 0,mProfileV2ViewModel.userId);
    }

    private void initFollowersCard(List<User> followers) {
        mFollowersCard.setup(followers, "profile", 1,mProfileV2ViewModel.userId);
    }
}
