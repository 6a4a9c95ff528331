/*
 * Fetches one user's badges from the server each time the view is built and shows them in a grid.
 * Only acquired badges are kept unless SHOW_LOCKED is true in the arguments. The empty view shows
 * a no-badges text after a successful load, or an error text after a server error. A tap on a cell
 * opens that badge's detail screen.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.Badge;
import me.welretor.views.BadgesAdapter;

/**
 * A user's badges in a grid: the acquired ones, and with SHOW_LOCKED also the ones still locked.
 * A tap opens the badge's details.
 */
public class BadgesFragment extends BaseFragment {

    /**
     * Argument keys: USER_ID names whose badges are fetched, and SHOW_LOCKED defaults to false
     * when absent.
     */
    public static final String SHOW_LOCKED = "SHOW_LOCKED";
    public static final String USER_ID = "USER_ID";

    private GridView mGridView;
    private TextView mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.badges_fragment, container, false);
        mGridView = (GridView) view.findViewById(R.id.badges_grid);
        mEmptyView = (TextView) view.findViewById(R.id.badges_empty);
        mGridView.setEmptyView(mEmptyView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell's adapter item is cast to Badge and handed to the details intent.
                startActivity(BadgeDetailsFragment.createIntent(getActivity(), (Badge) parent.getItemAtPosition(position)));
            }
        });
        String title = getArguments().getString("TITLE");
        setFlockActionBarTitle(title != null ? title : getString(R.string.badges));
        loadBadges();
        return view;
    }

    @Override
    public String getViewTrackerConstant() {
        return "badges";
    }

    private void loadBadges() {
        // Read once, before the request, so the callback filters with the value that held when the
        // request was sent.
        final boolean showLocked = getArguments().getBoolean(SHOW_LOCKED, false);
        ServerApi.getUserBadges(getArguments().getString(USER_ID), new NetworkRequestCallBack<List<Badge>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Badge>> apiResponse) {
                // The answer can arrive after the fragment has left its activity, when getActivity
                // would return null.
                if (!isAdded()) {
                    return;
                }
                List<Badge> badges = new ArrayList<>();
                // A null value is treated like an empty list, which leaves the grid empty with the
                // no-badges text.
                if (apiResponse.getValue() != null) {
                    for (Badge badge : apiResponse.getValue()) {
                        if (showLocked || badge.isAcquired) {
                            badges.add(badge);
                        }
                    }
                }
                mEmptyView.setText(R.string.no_badges);
                mGridView.setAdapter(new BadgesAdapter(getActivity(), badges));
            }

            @Override
            protected void handleServerError(ResponseException e) {
                // The error text shows through the empty view, since no adapter is set on failure.
                if (isAdded()) {
                    mEmptyView.setText(R.string.generic_error_message);
                }
            }
        });
    }
}
