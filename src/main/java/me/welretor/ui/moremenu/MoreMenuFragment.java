/*
 * Builds the more tab's list from the event config's grids. TabConfigBuilder in MORE_MENU mode
 * turns the grids into TabConfig entries, MoreMenuAdapter draws each entry's title and icon, and a
 * tap calls that entry's own tab-selected listener. The optional TITLE argument replaces the
 * action bar title once the activity exists.
 */
package me.welretor.ui.moremenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.activity.MainTabActivity;
import me.welretor.bottombar.TabConfig;
import me.welretor.model.Grid;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.PicassoHelper;
import me.welretor.views.microappnavigation.TabConfigBuilder;

/**
 * The more tab: lists the grids of the event config that do not fit on the bottom bar. An entry
 * opens its micro app in a screen of its own.
 */
public class MoreMenuFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_menu_fragment, container, false);
        List<Grid> grids = EventConfigManager.getInstance(getActivity()).getEventConfig().getConfiguration().getGrid();
        // The cast requires this fragment to be hosted by MainTabActivity.
        TabConfigBuilder builder = new TabConfigBuilder(grids, (MainTabActivity) getActivity(), MainTabActivity.MODE.MORE_MENU);
        // Final so the click listener uses the same list the adapter shows, which keeps click
        // positions and rows in step.
        final List<TabConfig> tabConfigs = builder.build();

        ListView listView = (ListView) view.findViewById(R.id.more_menu_list);
        listView.setAdapter(new MoreMenuAdapter(getActivity(), tabConfigs));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening the entry is left to the listener that TabConfigBuilder attached.
                tabConfigs.get(position).getOnTabItemSelectedListener().OnTabSelected();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments or a TITLE, the action bar title is left as it is.
        if (getArguments() != null && getArguments().getString("TITLE") != null) {
            setFlockActionBarTitle(getArguments().getString("TITLE"));
        }
    }

    @Override
    public String getViewTrackerConstant() {
        return "moreButtonMenu";
    }

    private static class MoreMenuAdapter extends ArrayAdapter<TabConfig> {

        private final int mIconColor;

        MoreMenuAdapter(Context context, List<TabConfig> tabConfigs) {
            super(context, R.layout.more_menu_item, tabConfigs);
            mIconColor = UIUtils.getPrimaryColor(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.more_menu_item, parent, false);
            }
            TabConfig tabConfig = getItem(position);
            ((TextView) view.findViewById(R.id.more_menu_item_title)).setText(tabConfig.getTitle());

            ImageView icon = (ImageView) view.findViewById(R.id.more_menu_item_icon);
            // An icon URL takes precedence over a resource id. With neither, the icon is cleared,
            // because a recycled row would otherwise keep the previous entry's image.
            if (tabConfig.getIconUrl() != null) {
                PicassoHelper.with(getContext()).load(tabConfig.getIconUrl()).into(icon);
            } else if (tabConfig.getIconResId() != 0) {
                icon.setImageResource(tabConfig.getIconResId());
            } else {
                icon.setImageDrawable(null);
            }
            // Only DD_ICON icons are tinted with the primary color; SRC_IN keeps the icon's shape
            // and replaces its colors. Other rows clear the filter so a recycled, tinted view does
            // not stay tinted.
            if (tabConfig.getIconType() == TabConfig.IconType.DD_ICON) {
                icon.setColorFilter(mIconColor, PorterDuff.Mode.SRC_IN);
            } else {
                icon.clearColorFilter();
            }
            return view;
        }
    }
}
