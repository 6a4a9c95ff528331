/*
 * Shows a title and a message from its arguments, plus one button tinted by
 * UIUtils.getPrimaryColor. What the button does depends on the error type stored by
 * createInstance: type 4 finishes the hosting activity, and any other value pops the fragment back
 * stack.
 */
package me.welretor.ui.requestmeeting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.model.Meeting;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;

/**
 * Error screen of the meeting flow. A sync error (type 2) goes back so the user can try again; a
 * meeting that is already over (type 4) closes the flow.
 */
public class RequestErrorFragment extends BaseFragment {

    public static final int ERROR_TYPE_SYNC = 2;
    public static final int ERROR_TYPE_MEETING_CANCELED = 4;

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MEETING = "meeting";
    private static final String ARG_ERROR_TYPE = "errorType";

    /**
     * The values go into the fragment's argument Bundle, so they survive when the framework
     * recreates the fragment.
     */
    public static RequestErrorFragment createInstance(String title, String message, Meeting meeting, int errorType) {
        RequestErrorFragment fragment = new RequestErrorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putSerializable(ARG_MEETING, meeting);
        args.putInt(ARG_ERROR_TYPE, errorType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.request_error_fragment, container, false);
        ((TextView) view.findViewById(R.id.request_error_title)).setText(getArguments().getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.request_error_message)).setText(getArguments().getString(ARG_MESSAGE));
        Button button = (Button) view.findViewById(R.id.request_error_button);
        button.setTextColor(UIUtils.getPrimaryColor(getActivity()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ERROR_TYPE_MEETING_CANCELED closes the activity; ERROR_TYPE_SYNC and any
                // other value, including a missing one read as 0, go back one step.
                if (getArguments().getInt(ARG_ERROR_TYPE) == ERROR_TYPE_MEETING_CANCELED) {
                    getActivity().finish();
                } else {
                    // Pops the last back-stack entry, which returns to the screen shown before
                    // this one when it was added with addToBackStack.
                    getFragmentManager().popBackStack();
                }
            }
        });
        return view;
    }

    @Override
    public String getViewTrackerConstant() {
        return "meetingError";
    }
}
