package me.welretor.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Item;
import me.welretor.ui.agenda.AgendaCursorAdapter;

/**
 * Card listing sessions with the agenda row layout; each row opens its session.
 */
public class AgendaCardView extends ListCardView<Item> {

    public AgendaCardView(Context context) {
        this(context, null);
    }

    public AgendaCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads every row of an agenda query, from the first one on.
     */
    public void setup(Cursor cursor, String viewTrackerConstant) {
        // Every row is read, even ones an earlier reader has passed, because moveToFirst rewinds
        // the cursor. An empty cursor gives a card with no rows.
        List<Item> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                items.add(new Item(cursor, true));
            } while (cursor.moveToNext());
        }
        setTitleMessage(getResources().getString(R.string.sessions));
        setData(items, viewTrackerConstant);
    }

    @Override
    public View createRowView(Item item, int pos) {
        View row = AgendaCursorAdapter.newView(mContext, null);
        AgendaCursorAdapter.bindView(mContext, row, item, null);
        return row;
    }

    @Override
    public void trackCardImpression() {
        List<String> itemIds = new ArrayList<>();
        // Reports the ids of the first mNumRows items, so mData must hold at least that many.
        for (int i = 0; i < mNumRows; i++) {
            itemIds.add(mData.get(i).getId());
        }
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("agendaCard")
                .addMetadata("ItemIds", itemIds)
                .track();
    }

    @Override
    public OnClickListener createViewAllOnClickListener(List<Item> data) {
        // Every session is listed, so there is nothing more to open.
        return null;
    }
}
