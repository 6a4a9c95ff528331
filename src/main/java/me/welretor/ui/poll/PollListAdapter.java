/*
 * Binds a list of Polls to PollCard rows inflated from the layout id given at construction;
 * setData swaps in a whole new list.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import me.welretor.model.Poll;
import me.welretor.ui.cards.PollCard;

/**
 * One poll card per poll; the row layout's root is the PollCard.
 */
public class PollListAdapter extends ArrayAdapter<Poll> {

    private final int mLayoutId;

    public PollListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        mLayoutId = layoutId;
    }

    /**
     * Replaces all rows; null leaves the list empty.
     */
    public void setData(List<Poll> polls) {
        // Clearing first means that a null list leaves no stale rows behind.
        clear();
        if (polls != null) {
            addAll(polls);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the layout's root to be a PollCard; any other root throws
        // ClassCastException here.
        PollCard pollCard = (PollCard) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false));
        // Tagged on every bind, since a recycled card may come from any row.
        pollCard.setTrackerViewSet("polls");
        pollCard.setPoll(getItem(position));
        return pollCard;
    }
}
