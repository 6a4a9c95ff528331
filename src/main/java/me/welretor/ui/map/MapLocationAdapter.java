/*
 * Feeds a RecyclerView from one mixed list the owner supplies. getItemViewType tells a String
 * header from a LocationViewModel row by its class, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder casts the entry back to fill it. setFilter only stores the search
 * text, and the bold part appears only when rows are bound again, so the owner must set the filter
 * before refreshing the list. A click on a row passes the location last bound to that row to the
 * listener.
 */
package me.welretor.ui.map;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import me.welretor.R;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Map location list: level names (String entries) as headers, each followed by its locations
 * (LocationViewModel entries); the part of a booth name matching the search is shown in bold.
 */
public class MapLocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMapLocationClickListener {
        void onLocationClicked(LocationViewModel locationViewModel);
    }

    private static final int HEADER_TYPE = 0;
    private static final int LOCATION_TYPE = 1;

    private final List<Object> mItems;
    private final OnMapLocationClickListener mListener;
    private String mFilter;

    /**
     * The list is kept, not copied: the owner refills it and calls notifyDataSetChanged.
     */
    public MapLocationAdapter(List<Object> items, OnMapLocationClickListener listener) {
        mItems = items;
        mListener = listener;
    }

    public void setFilter(String filter) {
        mFilter = filter;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a LocationViewModel counts as a header, and onBindViewHolder then
        // casts it to String, so the list may hold only these two kinds.
        return mItems.get(position) instanceof LocationViewModel ? LOCATION_TYPE : HEADER_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER_TYPE) {
            return new HeaderViewHolder(inflater.inflate(R.layout.map_location_header_item, parent, false));
        }
        return new LocationViewHolder(inflater.inflate(R.layout.map_location_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class follows the view type chosen above, so checking it is the same as
        // checking the entry's class.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).mLevelName.setText((String) mItems.get(position));
        } else {
            LocationViewHolder locationHolder = (LocationViewHolder) holder;
            LocationViewModel location = (LocationViewModel) mItems.get(position);
            // Stored so the click listener, which is set once when the holder is made, reports
            // whichever location the recycled row shows now.
            locationHolder.mLocation = location;
            locationHolder.mBoothName.setText(highlightFilter(location.boothName));
            locationHolder.mLocationText.setText(location.getLocationText(holder.itemView.getContext()));
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private CharSequence highlightFilter(String text) {
        // A null name, or a null, empty or whitespace-only filter, leaves the text plain.
        if (text == null || StringUtils.isBlank(mFilter)) {
            return text;
        }
        // Both sides are lowercased in the default locale so the match ignores case, and only the
        // first occurrence is found. Example: filter "hall" in "Main Hall B" gives start 5 and
        // bolds "Hall", characters 5 up to 9.
        int start = text.toLowerCase(Locale.getDefault()).indexOf(mFilter.toLowerCase(Locale.getDefault()));
        if (start == -1) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + mFilter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView mLevelName;

        HeaderViewHolder(View view) {
            super(view);
            mLevelName = (TextView) view.findViewById(R.id.map_location_header_name);
        }
    }

    /**
     * Not static, so the click handler can reach the adapter's listener.
     */
    private class LocationViewHolder extends RecyclerView.ViewHolder {
        final TextView mBoothName;
        final TextView mLocationText;
        LocationViewModel mLocation;

        LocationViewHolder(View view) {
            super(view);
            mBoothName = (TextView) view.findViewById(R.id.map_location_booth_name);
            mLocationText = (TextView) view.findViewById(R.id.map_location_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onLocationClicked(mLocation);
                }
            });
        }
    }
}
