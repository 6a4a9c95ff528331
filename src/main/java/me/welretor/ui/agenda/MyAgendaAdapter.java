package me.welretor.ui.agenda;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.model.Item;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * The user's bookmarked sessions in time order, with a header row before each new day. Rows are
 * either a day title (String) or a session (Item).
 */
public class MyAgendaAdapter extends BaseAdapter {

    private static final int TYPE_DAY = 0;
    private static final int TYPE_SESSION = 1;

    private final Context mContext;
    /**
     * Only sessions that follow each other with the same title share a header.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault());
    private List<Object> mRows = new ArrayList<>();

    public MyAgendaAdapter(Context context) {
        WelreTorApplication.getInstance().appComponent().inject(this);
        mContext = context;
        // Days are cut in the event's time zone, as the agenda pager cuts them.
        String timeZone = CloudConfigFileManager.getEventConfig(context).getTimeZone();
        if (StringUtils.isNotEmpty(timeZone)) {
            mDayFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
    }

    /**
     * Sessions must come sorted by start; a header is added whenever the day changes.
     */
    public void setItems(List<Item> items) {
        // Rows are built in a new list and swapped in whole, so the list view never sees a
        // half-built set.
        List<Object> rows = new ArrayList<>();
        String lastDay = null;
        for (Item item : items) {
            // Sessions without a start share one empty-titled header while they come in a row.
            String day = item.getStartDate() != null ? mDayFormat.format(item.getStartDate()) : "";
            // lastDay starts at null, so the first session always gets a header, even an empty
            // one.
            if (!day.equals(lastDay)) {
                rows.add(day);
                lastDay = day;
            }
            rows.add(item);
        }
        mRows = rows;
        notifyDataSetChanged();
    }

    /**
     * Position of the first session that has not ended yet, or 0 when all of them have.
     */
    public int getNowPosition() {
        for (int i = 0; i < mRows.size(); i++) {
            Object row = mRows.get(i);
            // Sessions with no end are passed over.
            if (row instanceof Item && ((Item) row).getEndDate() != null && !DateUtils.isInPast(((Item) row).getEndDate())) {
                // The day header above it is shown too.
                return i > 0 && mRows.get(i - 1) instanceof String ? i - 1 : i;
            }
        }
        // Also 0 when there are no rows.
        return 0;
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) instanceof Item ? TYPE_SESSION : TYPE_DAY;
    }

    @Override
    public boolean isEnabled(int position) {
        // Day headers take no taps or selection.
        return getItemViewType(position) == TYPE_SESSION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = mRows.get(position);
        if (row instanceof Item) {
            View view = convertView != null ? convertView : AgendaCursorAdapter.newView(mContext, parent);
            AgendaCursorAdapter.bindView(mContext, view, (Item) row, null);
            return view;
        }
        // Recycled views only come from rows of the same type, so a header's convertView is always
        // a TextView.
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(mContext);
            int padding = UIUtils.convertDPtoPX(12, mContext);
            header.setPadding(padding, padding, padding, padding / 2);
            header.setTextColor(UIUtils.getPrimaryColor(mContext));
        }
        header.setText((String) row);
        return header;
    }
}
