/*
 * Holds an error banner that starts hidden and whose visibility and text the host sets. Every
 * public method uses views found in onCreateView, so they can be called only once the view exists.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;

/**
 * A banner under the toolbar telling that the network is unreachable. Hidden until the host
 * activity shows it.
 */
public class NoNetworkConnectionFragment extends Fragment {

    private View mErrorFrame;
    private TextView mErrorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_network_connection, container, false);
        mErrorFrame = view.findViewById(R.id.no_network_error_frame);
        mErrorMessage = (TextView) view.findViewById(R.id.no_network_error_message);
        // Hidden here whatever the layout says, so the banner appears only after
        // showNoNetworkErrorFrame.
        mErrorFrame.setVisibility(View.GONE);
        return view;
    }

    public void showNoNetworkErrorFrame() {
        mErrorFrame.setVisibility(View.VISIBLE);
    }

    public void hideNoNetworkErrorFrame() {
        mErrorFrame.setVisibility(View.GONE);
    }

    /**
     * A null message shows the default no-network text.
     */
    public void setErrorMessageText(String errorMessage) {
        if (errorMessage != null) {
            mErrorMessage.setText(errorMessage);
        } else {
            mErrorMessage.setText(R.string.no_network_connection_found_);
        }
    }
}
