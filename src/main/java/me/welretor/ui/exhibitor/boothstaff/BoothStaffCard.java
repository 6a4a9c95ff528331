/*
 * Configures the shared PeopleCard with a booth-staff title and a row limit, and tracks analytics
 * for it. setup stores the item id before passing the users to setData. Row taps, the card
 * impression and the "view all" action each read that id. Row opening and the "view all"
 * visibility are handled by PeopleCard.
 */
package me.welretor.ui.exhibitor.boothstaff;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;
import me.welretor.ui.cards.PeopleCard;

/**
 * Card on the exhibitor profile listing the exhibitor's booth staff; a row opens that person's
 * profile, and "view all" the list of all of them when there are more than the card shows.
 */
public class BoothStaffCard extends PeopleCard {

    /**
     * At most three staff rows appear on the card itself.
     */
    private static final int MAX_ROWS = 3;

    private String mItemId;

    public BoothStaffCard(Context context) {
        this(context, null);
    }

    public BoothStaffCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BoothStaffCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Must run before the card is used, because mItemId is null until then and the metrics and the
     * "view all" intent read it.
     */
    public void setup(List<User> boothStaff, String itemId, String viewTrackerConstant) {
        mItemId = itemId;
        mTitleMessage = getResources().getString(R.string.booth_staff);
        mMaxListItems = MAX_ROWS;
        setData(boothStaff, viewTrackerConstant);
    }

    @Override
    public void trackUserRowAction(@NonNull User user, int pos) {
        // Records which staff member was tapped and at what row position, under the exhibitor's
        // item id.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("exhibitorProfileButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", "boothStaff")
                .addMetadata("UserId", user.getUserId())
                .addMetadata("Index", pos)
                .track();
    }

    @Override
    public void trackCardImpression() {
        // The impression carries the tracked users from generateTrackedUsers along with the item
        // id.
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("exhibitorBoothStaffCard")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Users", generateTrackedUsers())
                .track();
    }

    @Override
    public OnClickListener createViewAllOnClickListener(List<User> data) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list activity reloads the staff by item id, so the data argument is not
                // passed on.
                mContext.startActivity(BoothStaffListFragmentActivity.createIntent(mContext, mItemId));
            }
        };
    }
}
