/*
 * Holds two tab-like buttons above a child container. Each click recolours the buttons through
 * toggleViewProperties and replaces the child with a new fragment: the full agenda from
 * AgendaViewFragment or the bookmarked list from NestedAgendaListFragment. The list id and title
 * are read from "ARGS" and "TITLE" in onCreate and passed on to the children. The full agenda is
 * shown when the view is first created.
 */
package me.welretor.ui.agenda;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;

/**
 * Agenda micro app: switches between the whole agenda of the list, day by day, and the user's
 * own bookmarked sessions of it.
 */
public class MainAgendaFragment extends BaseFragment {

    private TextView mAgendaButton;
    private TextView mMyAgendaButton;
    /**
     * Passed to both children; with no "ARGS" entry it is null.
     */
    private String mListId;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListId = getArguments().getString("ARGS");
        mTitle = getArguments().getString("TITLE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.main_agenda_layout, container, false);
        mAgendaButton = (TextView) view.findViewById(R.id.agenda_button);
        mMyAgendaButton = (TextView) view.findViewById(R.id.agenda_secondary_button);
        // The strip behind the buttons takes the primary colour, so the unselected button, also
        // painted primary, blends into it.
        view.findViewById(R.id.button_container).setBackgroundColor(UIUtils.getPrimaryColor(getActivity()));

        mAgendaButton.setText(R.string.agenda_all_sessions);
        mMyAgendaButton.setText(R.string.my_agenda);
        mAgendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgenda();
            }
        });
        mMyAgendaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyAgenda();
            }
        });
        // A restored fragment keeps the child it showed.
        if (savedInstanceState == null) {
            showAgenda();
        }
        return view;
    }

    @Override
    public String getViewTrackerConstant() {
        return "list";
    }

    private void showAgenda() {
        toggleViewProperties(mAgendaButton, mMyAgendaButton);
        // A new child is made on every click, so switching back starts that view afresh instead of
        // restoring its earlier state.
        showFragment(AgendaViewFragment.createInstance(mListId, mTitle));
    }

    private void showMyAgenda() {
        toggleViewProperties(mMyAgendaButton, mAgendaButton);
        showFragment(NestedAgendaListFragment.createMyAgendaInstance(mListId));
    }

    /**
     * The chosen button turns white with primary text, the other the reverse.
     */
    private void toggleViewProperties(TextView enabled, TextView disabled) {
        // Read from the activity on every toggle, so both buttons use the same current primary
        // colour.
        int primaryColor = UIUtils.getPrimaryColor(getActivity());
        enabled.setBackgroundColor(Color.WHITE);
        enabled.setTextColor(primaryColor);
        disabled.setBackgroundColor(primaryColor);
        disabled.setTextColor(Color.WHITE);
    }

    private void showFragment(Fragment fragment) {
        // replace removes whichever child the container held, so only one of the two views exists
        // at a time. The commit is carried out asynchronously, not at once.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.agenda_main_container, fragment)
                .commit();
    }
}
