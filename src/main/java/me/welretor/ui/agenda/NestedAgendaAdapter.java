/*
 * Backs the list for one agenda day with sessions in the order they are given. Each row is drawn
 * with AgendaCursorAdapter's static row view and binding. setItems swaps in new rows and refreshes
 * the list. getNowPosition scans the same rows for the first session whose end has not passed, and
 * the fragment scrolls to that position.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.model.Item;
import me.welretor.util.DateUtils;

/**
 * Rows of one agenda day, drawn with the agenda row layout of AgendaCursorAdapter.
 */
public class NestedAgendaAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Item> mItems = new ArrayList<>();

    public NestedAgendaAdapter(Context context) {
        WelreTorApplication.getInstance().appComponent().inject(this);
        mContext = context;
    }

    public void setItems(List<Item> items) {
        // The caller's list is kept as it is, not copied. Its entries must not be null, because
        // getNowPosition and getView read them directly.
        mItems = items;
        notifyDataSetChanged();
    }

    /**
     * Position of the first session that has not ended yet, or 0 when all of them have.
     */
    public int getNowPosition() {
        for (int i = 0; i < mItems.size(); i++) {
            Item item = mItems.get(i);
            // A session with no end date is skipped, so it can never be chosen as the current row.
            if (item.getEndDate() != null && !DateUtils.isInPast(item.getEndDate())) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is only the default single view type, so any recycled row can be rebound to any
        // session.
        View view = convertView != null ? convertView : AgendaCursorAdapter.newView(mContext, parent);
        AgendaCursorAdapter.bindView(mContext, view, getItem(position), null);
        return view;
    }
}
