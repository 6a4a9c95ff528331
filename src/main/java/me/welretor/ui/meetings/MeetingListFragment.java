/*
 * Lists the user's meetings. Once the activity exists, it creates the adapter and asks the
 * meetings service for all meetings, showing the activity's refresh indicator until a reply or an
 * error comes back. Both outcomes go through showMeetings, which either refills the adapter or
 * shows the empty text. A tap opens MeetingDetailsFragmentActivity for that row's meeting.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.BaseListFragment;

/**
 * The user's meetings, fetched from the meetings service each time the list is shown; tapping one
 * opens its details.
 */
public class MeetingListFragment extends BaseListFragment {

    private MeetingAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before triggerDataSync runs, because the reply fills it.
        mAdapter = new MeetingAdapter(getActivity());
        getAbsListView().setAdapter(mAdapter);
        triggerDataSync();
    }

    @Override
    public String getViewTrackerConstant() {
        return "meetings";
    }

    @Override
    public void onListItemClick(AbsListView list, View v, int position, long id) {
        // false marks that the details were opened from the list, not from a route.
        startActivity(MeetingDetailsFragmentActivity.createIntent(getActivity(), mAdapter.getItem(position).getMeetingID(), false));
    }

    /**
     * Turns the refresh indicator on. Each callback turns it off again, but only while the
     * fragment is attached.
     */
    private void triggerDataSync() {
        ((BaseFragmentActivity) getActivity()).updateRefreshStatus(true);
        ServerApi.getProvider().getRequestMeetingService().getAllMeetings(new NetworkRequestCallBack<MeetingModel>() {
            @Override
            protected void handleResponse(ApiResponse<MeetingModel> response) {
                if (isAdded()) {
                    ((BaseFragmentActivity) getActivity()).updateRefreshStatus(false);
                    showMeetings(meetingsOf(response));
                }
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                if (isAdded()) {
                    ((BaseFragmentActivity) getActivity()).updateRefreshStatus(false);
                    // A server error is shown the same way as an empty list.
                    showMeetings(null);
                }
            }
        });
    }

    /**
     * The service's list parser answers a list of MeetingModel, whatever the callback's type says;
     * their meetings together, or null.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<Meeting> meetingsOf(ApiResponse response) {
        // The cast follows the parser's real type. A null value means no meetings and leads to the
        // empty text.
        List<MeetingModel> models = (List<MeetingModel>) response.getValue();
        if (models == null) {
            return null;
        }
        List<Meeting> meetings = new ArrayList<>();
        for (MeetingModel model : models) {
            // Models without a meeting list are skipped instead of being passed to addAll.
            // Example: models holding 2, null and 1 meetings give 3 meetings.
            if (model.getMeetings() != null) {
                meetings.addAll(model.getMeetings());
            }
        }
        return meetings;
    }

    private void showMeetings(List<Meeting> meetings) {
        // Cleared first so a refresh never shows old rows beside the new ones.
        mAdapter.clear();
        if (meetings != null && !meetings.isEmpty()) {
            mAdapter.addAll(meetings);
            mEmptyView.setVisibility(View.GONE);
        } else {
            setEmptyText(getString(R.string.nothing_here_));
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows: whom the meeting is with, and when.
     */
    private static class MeetingAdapter extends ArrayAdapter<Meeting> {

        MeetingAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a reused view is refilled here. Both texts are set every time
            // so no old values remain, and text1 is set to null when there is no requestee.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Meeting meeting = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    meeting.getMeetingRequestee() == null ? null : meeting.getMeetingRequestee().getName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(MeetingDetailsFragmentActivity.formatMeetingTime(getContext(), meeting));
            return view;
        }
    }
}
