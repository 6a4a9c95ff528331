/*
 * Shows one speaker's profile, read from the local user table, and lets another user toggle
 * following them. onCreate injects dependencies and takes the user id from the arguments.
 * onCreateView binds the views, and onActivityCreated starts a cursor loader whose first row
 * becomes a User handed to showSpeaker. showSpeaker fills the header and hides an empty title or
 * bio. It hides the follow button when the speaker is the signed-in user; otherwise the button
 * queues a FollowerJob and records a metric. The follow state shown is read from the shared user
 * context cache, both when drawn and again on each click.
 */
package me.welretor.ui.speaker.details;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.cards.WebCardView;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * A speaker ("ARGS" is the speaker's user id): picture, name, title and company, biography, and a
 * follow toggle for other users.
 */
public class SpeakerDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Identifies this fragment's loader within its LoaderManager; restartLoader uses it to replace
     * any loader already running under the same id.
     */
    private static final int SPEAKER_LOADER_ID = 150;

    /**
     * Package-private so SpeakerDetailsFragment_MembersInjector can assign it; it is filled by the
     * inject call in onCreate.
     */
    @Inject
    ApiJobManager mApiJobManager;

    private String mUserId;
    private CircularPersonView mImage;
    private TextView mName;
    private TextView mTitle;
    private ImageButton mFollowButton;
    private WebCardView mBio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any follow click, since the click handler uses mApiJobManager.
        WelreTorApplication.getInstance().appComponent().inject(this);
        // The arguments must carry the speaker's user id under "ARGS"; with no arguments bundle,
        // getArguments() returns null and this line throws.
        mUserId = getArguments().getString("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speaker_details_fragment, container, false);
        mImage = (CircularPersonView) view.findViewById(R.id.speaker_details_image);
        mName = (TextView) view.findViewById(R.id.speaker_details_name);
        mTitle = (TextView) view.findViewById(R.id.speaker_details_title);
        mFollowButton = (ImageButton) view.findViewById(R.id.speaker_details_follow);
        mBio = (WebCardView) view.findViewById(R.id.speaker_details_bio);
        // The bio card's title is set once here; showSpeaker only fills its body.
        mBio.setTitle(getString(R.string.about));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any earlier loader under this id, so the user is queried afresh
        // each time the activity is created.
        getLoaderManager().restartLoader(SPEAKER_LOADER_ID, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "speaker";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI alone selects the user, so no selection, arguments or sort order are passed.
        return new CursorLoader(getActivity(), UserTable.buildGetByUserId(mUserId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // isAdded skips results that arrive after the fragment is detached. Only the first row is
        // used; an empty cursor leaves the views as inflated.
        if (isAdded() && cursor != null && cursor.moveToFirst()) {
            showSpeaker(User.createUserFromCursor(cursor));
        }
    }

    /**
     * Nothing to release, because no cursor is kept after onLoadFinished.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void showSpeaker(final User speaker) {
        setFlockActionBarTitle(speaker.getName());
        mImage.setUserData(speaker, CircularPersonView.TYPE_SPEAKER, getViewTrackerConstant());
        mName.setText(speaker.getName());
        // For example, title "Engineer" with a blank company gives "Engineer", and the title view
        // stays visible. When both are blank the result is "", and the title view is hidden.
        String titleText = SpeakerViewModel.createSpeakerTitleText(speaker.getTitle(), speaker.getCompany());
        mTitle.setVisibility(StringUtils.isNotBlank(titleText) ? View.VISIBLE : View.GONE);
        mTitle.setText(titleText);

        // isNotBlank treats null, empty and whitespace-only bios alike, so each of these hides the
        // card.
        if (StringUtils.isNotBlank(speaker.getBio())) {
            mBio.setVisibility(View.VISIBLE);
            mBio.setWebViewData(speaker.getBio());
        } else {
            mBio.setVisibility(View.GONE);
        }

        // Nobody follows themselves.
        if (speaker.getUserId().equalsIgnoreCase(StateManager.getUserId(getActivity()))) {
            // Ids are compared ignoring case. If no signed-in id is stored, equalsIgnoreCase(null)
            // is false, so the button shows.
            mFollowButton.setVisibility(View.GONE);
        } else {
            mFollowButton.setVisibility(View.VISIBLE);
            // The icon starts from the cached follow state for this speaker.
            updateFollowButton(UserContextCacheImpl.getInstance().isFollowing(speaker.getUserId()));
            mFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read at click time rather than captured when drawn, so the icon
                    // follows whatever the cache holds at each tap.
                    boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(speaker.getUserId());
                    // The icon flips at once; the job changes the follow on the server.
                    updateFollowButton(!isFollowing);
                    mApiJobManager.addJobInBackground(new FollowerJob(speaker.getUserId()));
                    // ToggledTo names the state after the click: "on" when the user was not
                    // following before.
                    MetricBuilder.create().setMetricType("action")
                            .setIdentifier("followButton")
                            .addMetadata("UserId", speaker.getUserId())
                            .addMetadata("ToggledTo", isFollowing ? "off" : "on")
                            .addMetadata("View", getViewTrackerConstant())
                            .track();
                }
            });
        }
    }

    /**
     * Picks the followed or unfollowed icon and tints it with the activity's primary color.
     */
    private void updateFollowButton(boolean isFollowing) {
        mFollowButton.setImageDrawable(UIUtils.colorImageDrawablesAndMutate(
                isFollowing ? R.drawable.ic_following : R.drawable.ic_follow, getActivity(), UIUtils.getPrimaryColor(getActivity())));
    }
}
