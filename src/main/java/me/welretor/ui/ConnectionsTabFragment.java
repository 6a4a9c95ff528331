/*
 * Builds a two-tab pager of one user's connections. createInstance stores the user id and the tab
 * to start on in the arguments. getTabsForPager turns the id into one ConnectionsListFragmnet tab
 * per list type. onViewCreated then sets the title and moves to the requested tab.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;

/**
 * A user's connections in two tabs, following and followers. "ARGS" is the user and "index" the
 * tab to open on.
 */
public class ConnectionsTabFragment extends BaseTabsFragment {

    public static ConnectionsTabFragment createInstance(String userId, int index) {
        ConnectionsTabFragment fragment = new ConnectionsTabFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", userId);
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public List<Pair<Class<?>, Bundle>> getTabsForPager() {
        String userId = getArguments().getString("ARGS");
        List<Pair<Class<?>, Bundle>> tabs = new ArrayList<>();
        // The order of these two calls sets the tab indices, 0 for following and 1 for followers,
        // and the "index" argument refers to them.
        tabs.add(createTab(userId, ConnectionsListFragmnet.TYPE_FOLLOWING, R.string.following));
        tabs.add(createTab(userId, ConnectionsListFragmnet.TYPE_FOLLOWERS, R.string.followers));
        return tabs;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // createInstance never puts a "TITLE" argument, so the connections string is used unless
        // the arguments get a title some other way.
        String title = getArguments().getString("TITLE");
        setFlockActionBarTitle(title != null ? title : getString(R.string.connections));
        // When the "index" argument is missing, the screen opens on the first tab.
        switchToPage(getArguments().getInt("index", 0));
    }

    @Override
    public String getViewTrackerConstant() {
        return "friends";
    }

    private Pair<Class<?>, Bundle> createTab(String userId, int type, int titleId) {
        Bundle args = ConnectionsListFragmnet.createArguments(userId, type);
        // Each tab's visible title travels in its own argument bundle under TAB_TITLE, next to the
        // user id and list type.
        args.putString(TAB_TITLE, getString(titleId));
        return new Pair<Class<?>, Bundle>(ConnectionsListFragmnet.class, args);
    }
}
