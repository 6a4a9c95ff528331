/*
 * Lists user groups by name, one plain text row each, and offers no view-all action. setup()
 * stores the view tracker constant and hands the list to the base class. trackCardImpression then
 * logs an impression with the ids of the first mNumRows groups, that count and the stored
 * constant. Both mData and mNumRows are base-class fields that the shown code only reads.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.UserGroup;

public class InterestsCardView extends ListCardView<UserGroup> {

    /**
     * Kept so the impression metric can report which view showed the card.
     */
    private String mViewTrackerConstant;

    public InterestsCardView(Context context) {
        this(context, null);
    }

    public InterestsCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterestsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setup(@NonNull List<UserGroup> userGroups, String viewTrackerConstant) {
        mViewTrackerConstant = viewTrackerConstant;
        super.setData(userGroups, viewTrackerConstant);
    }

    /**
     * Rows show only the group name and get no click listener.
     */
    @Override public View createRowView(UserGroup obj, int pos) {
        View view = inflate(mContext, R.layout.list_card_simple_item, null);
        TextView text = (TextView) view.findViewById(R.id.list_card_simple_item_text);
        text.setText(obj.getName());
        return view;
    }

    @Override public void trackCardImpression() {
        List<String> groupsToTrack = new ArrayList<>();
        // mNumRows must not exceed mData's size, or get throws. For example, with mNumRows at 3,
        // the ids of groups 0, 1 and 2 are logged and Count is 3.
        for (int i = 0; i < mNumRows; i++) {
            groupsToTrack.add(super.mData.get(i).getId());
        }
        MetricBuilder
                .create()
                .setMetricType("impression")
                .setIdentifier("interestCard")
                .addMetadata("Groups", groupsToTrack)
                .addMetadata("Count", mNumRows)
                .addMetadata("View", mViewTrackerConstant)
                .track();
    }

    /**
     * Returns null, so this card supplies no view-all listener.
     */
    @Nullable @Override
    public OnClickListener createViewAllOnClickListener(List<UserGroup> data) {
        return null;
    }
}
