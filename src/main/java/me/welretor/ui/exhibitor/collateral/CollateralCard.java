/*
 * Configures a ListCardView of collateral for one exhibitor. It keeps the item id and the
 * exhibitor UID that each row needs to email its collateral, and it tracks a card impression.
 * setup must run first, since the rows and the metric read these ids.
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.spec.Collateral;
import me.welretor.ui.cards.ListCardView;

/**
 * Card on the exhibitor profile listing the exhibitor's collateral; each row can be emailed to the
 * user.
 */
public class CollateralCard extends ListCardView<Collateral> {

    private String mItemId;
    private String mExhibitorUID;

    public CollateralCard(Context context) {
        this(context, null);
    }

    public CollateralCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollateralCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The item id serves the metrics, and the exhibitor UID is the value the email job uses.
     */
    public void setup(List<Collateral> collateral, String itemId, String exhibitorUID, String viewTrackerConstant) {
        mItemId = itemId;
        mExhibitorUID = exhibitorUID;
        mTitleMessage = getResources().getString(R.string.collateral);
        setData(collateral, viewTrackerConstant);
    }

    @Override
    public View createRowView(Collateral collateral, int pos) {
        // Each row gets a new CollateralItemRow with both ids, so a tap can queue its own email
        // job.
        CollateralItemRow row = new CollateralItemRow(mContext);
        row.setData(collateral, mItemId, mExhibitorUID);
        return row;
    }

    @Override
    public void trackCardImpression() {
        // The impression includes the view tracker constant given to setup, which records where
        // the card was shown.
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("exhibitorCollateralCard")
                .addMetadata("ItemId", mItemId)
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    /**
     * All collateral rows are shown on the card, so there is no "view all".
     */
    @Override
    public OnClickListener createViewAllOnClickListener(List<Collateral> data) {
        return null;
    }
}
