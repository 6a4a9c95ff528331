/*
 * Fills the about screen from the event config and a stored preference each time the view is
 * built. The event name is always set and the description only when it has text. The app section
 * is either removed or bound to the version and a link. The toolbar title is set afterwards, once
 * the activity exists.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.Admin;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * About the event: its name and description, then the app's own section (version, a link to
 * more about the app) unless the event config asks to hide it.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);

        Admin event = EventConfigManager.getInstance(getActivity()).getEventConfig();
        ((TextView) view.findViewById(R.id.about_event_name)).setText(event.getName());
        TextView description = (TextView) view.findViewById(R.id.about_event_description);
        // isNotBlank treats null, empty and whitespace-only text as missing, and the view is then
        // removed; otherwise the description is rendered as HTML.
        if (StringUtils.isNotBlank(event.getDescription())) {
            description.setText(Html.fromHtml(event.getDescription()));
        } else {
            description.setVisibility(View.GONE);
        }

        View appSection = view.findViewById(R.id.about_app_section);
        // GONE collapses the whole section, and the version and link views inside it are then left
        // unbound.
        if (StateManager.shouldHideAppByWelretorSection(getActivity())) {
            appSection.setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.about_app_version))
                    .setText(getString(R.string.flock_version, UIUtils.getVersionName(getActivity())));
            TextView link = (TextView) view.findViewById(R.id.about_app_link);
            // The link takes the app's primary color; a tap opens the about_this_app_url string in
            // UrlFragmentActivity.
            link.setTextColor(UIUtils.getPrimaryColor(getActivity()));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(UrlFragmentActivity.createIntent(getActivity(), getString(R.string.about_this_app_url)));
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments may be absent, so a missing bundle or a missing TITLE key both fall back to
        // the about string.
        String title = getArguments() != null ? getArguments().getString("TITLE") : null;
        setFlockActionBarTitle(title != null ? title : getString(R.string.about));
    }
}
