package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;

/**
 * Shown in place of a screen the app cannot open: a grid of an unknown type, or a link ("ARGS")
 * that leads nowhere, which is shown under the message.
 */
public class MicroAppErrorFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.micro_app_error, container, false);
        TextView link = (TextView) view.findViewById(R.id.micro_app_error_link);
        Bundle arguments = getArguments();
        // With no arguments or no "ARGS", the link line stays empty.
        link.setText(arguments != null ? arguments.getString("ARGS") : null);
        return view;
    }
}
