/*
 * Shows a targeted offer card as an activity feed entry. renderSingleItem binds the card field,
 * takes the first targeted offer of the item, records an impression tagged with the activities
 * view, and passes the offer to the card.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.TargetedOffer;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.cards.TargetedOfferCard;

public class TargetedOfferActivityInfoView extends ActivityInfoView {

    @BindView(R.id.targeted_offer_card_activity_style)
    TargetedOfferCard mTargetedOfferCard;

    public TargetedOfferActivityInfoView(Context context) {
        this(context, null);
    }

    public TargetedOfferActivityInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void renderSingleItem(ActivityFeedItem feedItem) {
        // Binding happens before the empty check, so the field is set even when nothing is
        // rendered. Items with no offers leave the card unchanged and record no metric.
        ButterKnife.bind(this);
        if(feedItem == null || feedItem.getTargetedOffers() == null || feedItem.getTargetedOffers().isEmpty()) {
            return;
        }

        TargetedOffer targetedOffer = feedItem.getTargetedOffers().get(0);
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("targetedOffer")
                .addMetadata("View", "activities")
                .addMetadata("OfferId", targetedOffer.getOfferId())
                .track();

        mTargetedOfferCard.setData(targetedOffer);
        // The card is told it sits in the activities view, matching the View metadata of the
        // impression above.
        mTargetedOfferCard.setTrackerViewSet("activities");
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.targeted_offer_activity_style_item;
    }

}
