/*
 * Shows a star-rating card for one item. The constructor inflates the layout, tints the stars and
 * text with the app's primary color, and hides the average until setMetaRatingData gets at least
 * one rating. setItemData binds the item, picks stars or thank-you from the user context cache,
 * resets the stars and installs the listener that posts the review and tracks a metric. The item,
 * list, view and metric fields set there are the ones that listener's tracking reads later.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.DDRatingBar;

/**
 * Card on which the user rates an item with stars, showing the item's average rating. Once the
 * user has rated, a thank-you replaces the stars.
 */
public class RatingCardView extends BaseCardView {

    private final TextView mTitle;
    private final TextView mAverage;
    private final DDRatingBar mUserRating;
    private final TextView mThankYou;

    private String mItemId;
    private String mListId;
    private String mViewTrackerConstant;
    private String mMetricIdentifier;

    public RatingCardView(Context context) {
        this(context, null);
    }

    public RatingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this card itself, so the findViewById calls below look it up
        // inside the card.
        inflate(context, R.layout.rating_card_view, this);
        mTitle = (TextView) findViewById(R.id.rating_card_title);
        mAverage = (TextView) findViewById(R.id.rating_card_average);
        mUserRating = (DDRatingBar) findViewById(R.id.rating_card_user_rating);
        mThankYou = (TextView) findViewById(R.id.rating_card_thank_you);

        int primaryColor = UIUtils.getPrimaryColor(context);
        mUserRating.setDrawableColor(primaryColor, Color.GRAY);
        mAverage.setTextColor(primaryColor);
        mThankYou.setTextColor(primaryColor);
        mAverage.setVisibility(GONE);
    }

    /**
     * The metric identifier, when given, names the rating action in metrics instead of the
     * default one.
     */
    public void setItemData(final String itemId, String itemName, String listId, String viewTrackerConstant, String metricIdentifier) {
        mItemId = itemId;
        mListId = listId;
        mViewTrackerConstant = viewTrackerConstant;
        mMetricIdentifier = metricIdentifier;
        mTitle.setText(getResources().getString(R.string.rate_item, itemName));
        // An item that the user context cache already marks as rated opens with the thank-you
        // instead of the stars.
        showRatedState(UserContextCacheImpl.getInstance().hasRated(itemId));

        // The stars start empty each time the card is bound to an item.
        mUserRating.setRating(0);
        mUserRating.setOnRatingChangeListener(new DDRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(int rating) {
                // The thank-you shows at once; the review is posted in the background.
                showRatedState(true);
                // The review carries only the rating and an empty text, and is posted through the
                // application context rather than the view's.
                new Reviewer(getContext().getApplicationContext()).postReview(mItemId, rating, "");
                trackRating(rating);
            }
        });
    }

    public void setMetaRatingData(int numberOfRatings, double averageRating) {
        if (numberOfRatings > 0) {
            mAverage.setVisibility(VISIBLE);
            // Example: 4 ratings averaging 3.5 pick the plural form for 4 and fill it with 3.5 and
            // 4, in that order.
            mAverage.setText(getResources().getQuantityString(R.plurals.average_rating, numberOfRatings, averageRating, numberOfRatings));
        } else {
            mAverage.setVisibility(GONE);
        }
    }

    private void showRatedState(boolean hasRated) {
        mUserRating.setVisibility(hasRated ? View.GONE : View.VISIBLE);
        mThankYou.setVisibility(hasRated ? View.VISIBLE : View.GONE);
    }

    private void trackRating(int rating) {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier(mMetricIdentifier != null ? mMetricIdentifier : "rateItemButton")
                .addMetadata("View", mViewTrackerConstant)
                .addMetadata("ItemId", mItemId)
                .addMetadata("Rating", rating);
        // ListId goes into the metric only when a list id was given.
        if (mListId != null) {
            metricBuilder.addMetadata("ListId", mListId);
        }
        metricBuilder.track();
    }
}
