/*
 * The base class passes the group's first activity to renderSingleItem, which fills the inflated
 * layout from it. Each call rebinds the user image and name, shows the notes and the first image
 * only when present, and replaces the click listeners. A like tap queues a job and flips the icon.
 * A tap on the comment button, or anywhere on the view, opens the comments screen. Both taps send
 * an action metric with the activity id and the screen constant from setInfo.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinLikerJob;
import me.welretor.model.Image;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.util.DDLog;
import me.welretor.util.PicassoHelper;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * A check-in of the feed: who posted it, the text, the first photo, and buttons to like it and to
 * open its comments.
 */
public class CheckinInfoView extends ActivityInfoView {

    /**
     * Set by inject in the constructor, except in edit mode.
     */
    @Inject
    ApiJobManager mApiJobManager;

    public CheckinInfoView(Context context) {
        this(context, null);
    }

    public CheckinInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }
    }

    @Override
    protected void renderSingleItem(final ActivityFeedItem feedItem) {
        // A group without activities leaves the views as inflated or as last bound.
        if (feedItem == null) {
            return;
        }
        CircularPersonView userImage = (CircularPersonView) findViewById(R.id.checkin_info_user_image);
        userImage.setUserData(feedItem.getSource(), CircularPersonView.TYPE_ATTENDEE, mViewTrackerConstant);
        ((TextView) findViewById(R.id.checkin_info_user_name)).setText(feedItem.getSource().getName());

        TextView notes = (TextView) findViewById(R.id.checkin_info_notes);
        // Notes that are null, empty or only spaces hide the view.
        notes.setVisibility(StringUtils.isNotBlank(feedItem.getNotes()) ? VISIBLE : GONE);
        notes.setText(feedItem.getNotes());

        ImageView image = (ImageView) findViewById(R.id.checkin_info_image);
        List<Image> images = feedItem.getImages();
        // Only the first image is used; a null or empty list or a blank first URL hides the view.
        if (images == null || images.isEmpty() || StringUtils.isBlank(images.get(0).getUrl())) {
            image.setVisibility(GONE);
        } else {
            image.setVisibility(VISIBLE);
            // A failing load is logged, so the rest of the item still binds.
            try {
                PicassoHelper.with(mContext).load(images.get(0).getUrl()).fit().centerCrop().into(image);
            } catch (IllegalArgumentException e) {
                DDLog.e("Image URL is null", e);
            }
        }

        final ImageButton likeButton = (ImageButton) findViewById(R.id.checkin_info_like);
        // Shows the cached like state as it is before any tap.
        updateLikeButton(likeButton, feedItem);
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon below is picked from the state before the job runs, which is why its
                // drawables are the reverse of updateLikeButton's.
                mApiJobManager.addJobInBackground(new CheckinLikerJob(feedItem));
                trackAction("likeButton", feedItem);
                // The job caches the new like when it runs; the icon shows it right away.
                likeButton.setImageResource(UserContextCacheImpl.getInstance().isLiked(feedItem) ? R.drawable.like_actionbar : R.drawable.liked_actionbar);
            }
        });

        // One listener serves the comment button and the whole view.
        OnClickListener openComments = new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("commentButton", feedItem);
                mContext.startActivity(CheckinCommentsFragment.createIntent(mContext, feedItem.getActivityId(), feedItem));
            }
        };
        findViewById(R.id.checkin_info_comment).setOnClickListener(openComments);
        setOnClickListener(openComments);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.checkin_info_view;
    }

    private void updateLikeButton(ImageButton likeButton, ActivityFeedItem feedItem) {
        likeButton.setImageResource(UserContextCacheImpl.getInstance().isLiked(feedItem) ? R.drawable.liked_actionbar : R.drawable.like_actionbar);
    }

    private void trackAction(String identifier, ActivityFeedItem feedItem) {
        // Sends one action metric under the given identifier, with the activity id and the screen
        // constant set by setInfo.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier(identifier)
                .addMetadata("ActivityId", feedItem.getActivityId())
                .addMetadata("View", mViewTrackerConstant)
                .track();
    }
}
