/*
 * Renders an activity feed entry that asks the user to rate an item. It shows the item title, the
 * average rating, the review count, and a star bar for the user's own rating. renderSingleItem
 * binds the views, then setupUiComponents switches between the rating controls and a thank-you
 * button according to the cached rated state. Choosing stars switches straight to the thank-you
 * state and posts the rating with an empty comment through Reviewer.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.RatingsToComplete;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.DDRatingBar;
import me.welretor.views.activityfeed.ActivityInfoView;

public class RatingsCardActivityInfoView extends ActivityInfoView {

    @BindView(R.id.rating_card_average_rating_text)
    TextView mAverageRatingText;

    @BindView(R.id.rating_card_user_rating)
    DDRatingBar mUserRating;

    @BindView(R.id.rating_card_average_rating_stars)
    DDRatingBar mAverageRating;

    @BindView(R.id.rating_card_number_of_ratings_text)
    TextView mNumReviews;

    @BindView(R.id.rating_card_body)
    TextView mRatingCardBody;

    @BindView(R.id.rating_card_thank_you_button)
    Button mThankYouButton;

    @BindView(R.id.ratings_card_separator)
    View mViewSeparator;

    private LinearLayout mRateSessionLayout;
    private Context mContext;

    public RatingsCardActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {

        // Binding happens on each render, since the fields are filled only here and not in the
        // constructor.
        ButterKnife.bind(this);

        if (feedItem != null && feedItem.getActivityContext() != null) {

            final RatingsToComplete ratings = feedItem.getActivityContext().getRatingsToComplete();

            // Looked up by id rather than bound. It must be set before setupUiComponents, which
            // changes its visibility.
            mRateSessionLayout = (LinearLayout) findViewById(R.id.rate_session_layout);

            boolean hasUserRated = false;
            // The cached rated state for this item decides whether the card opens in thank-you
            // mode.
            if (UserContextCacheImpl.getInstance().hasRated(ratings.getItemId())) {
                hasUserRated = true;
            }

            setupUiComponents(hasUserRated);

            final int reviewsCompleted = ratings.getRatingReviews();
            mRatingCardBody.setText(ratings.getItemTitle());
            // The star bar takes an int, so the average is truncated: 3.8 shows 3 stars while the
            // text below shows 3.8.
            mAverageRating.setRating((int) ratings.getAverageRating());
            mUserRating.setDrawableColor(UIUtils.getPrimaryColor(mContext), Color.GRAY);

            mAverageRatingText.setText("" + ratings.getAverageRating());
            mAverageRatingText.setTextColor(UIUtils.getPrimaryColor(mContext));

            mNumReviews.setText(getResources()
                    .getQuantityString(R.plurals.reviews_, reviewsCompleted, reviewsCompleted));
            // The user's star bar starts empty on each render.
            mUserRating.setRating(0);
            mUserRating.setTrackerData("activities", null, null, null);

            // An impression metric is logged on every render, with the truncated average as
            // Rating.
            MetricBuilder.create()
                    .setMetricType("impression")
                    .setIdentifier("rateSessionCard")
                    .addMetadata("ItemId", ratings.getItemId())
                    .addMetadata("Rating", (int) ratings.getAverageRating())
                    .addMetadata("Count", ratings.getRatingReviews())
                    .track();

            mUserRating.setOnRatingChangeListener(new DDRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(int rating) {
                    // The UI switches to thank-you before the review is posted and does not wait
                    // for a result.
                    setupUiComponents(true);
                    submitFullReview(rating, "", ratings.getItemId());
                }
            });
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.ratings_to_complete_card;
    }


    /**
     * When rated, hides the session layout, title, separator and star bar and shows the button;
     * when unrated, does the reverse. The color and non-clickable state are applied only in the
     * rated case.
     */
    private void setupUiComponents(boolean hasUserRated) {
        int visibilityThankYouButton = hasUserRated ? View.VISIBLE : View.GONE;
        int visibility = hasUserRated ? View.GONE : View.VISIBLE;
        mRateSessionLayout.setVisibility(visibility);
        mRatingCardBody.setVisibility(visibility);
        mViewSeparator.setVisibility(visibility);
        mUserRating.setVisibility(visibility);
        mThankYouButton.setVisibility(visibilityThankYouButton);
        if (hasUserRated) {
            mThankYouButton.setTextColor(UIUtils.getPrimaryColor(mContext));
            mThankYouButton.setClickable(false);
        }
    }

    private void submitFullReview(int rating, String comment, String itemId) {
        // Reviewer is given the application context rather than the view's context.
        Reviewer reviewer = new Reviewer(mContext.getApplicationContext());
        reviewer.postReview(itemId, rating, comment);
    }

}
