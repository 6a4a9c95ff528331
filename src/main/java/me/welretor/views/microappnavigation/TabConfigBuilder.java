/*
 * Turns a list of Grid entries into TabConfig objects for the main tab screen and launches the
 * matching micro app when a tab is selected. build makes one TabConfig per chosen grid through
 * getTabConfig, which wraps a MicroApp in a DDTabConfigSelectedListener, and selecting a tab calls
 * back into startMicroApp. startMicroApp keeps state across calls. currentMicroApp is the last app
 * started, currentTabMicroApp is the last one shown as a fragment on the tab bar, and
 * mHasStartedActivity records whether the last bottom-bar start launched an activity. Each start
 * is first reported by trackButtonClickedMetric, which reads currentTabMicroApp before it changes.
 */
package me.welretor.views.microappnavigation;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.MainTabActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.MicroApps;
import me.welretor.bottombar.TabConfig;
import me.welretor.bottombar.TabConfigSelectedListener;
import me.welretor.image.Utils;
import me.welretor.model.Grid;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.ItemRouterFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.moremenu.MoreMenuFragment;
import me.welretor.ui.util.MicroAppBuilder;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Utility builder to create instances of TabConfig objects from microApps.
 */
public class TabConfigBuilder {

    /**
     * Number of grids that go on the bottom bar; grids from this index onward are the ones built
     * in the other mode.
     */
    public static final int MIN_SIZE = 5;
    public static final String ARGS = "ARGS";
    private MainTabActivity mContext;
    private List<Grid> mGridList;
    private MicroApp currentMicroApp;
    private MicroApp currentTabMicroApp;
    private MainTabActivity.MODE mMode;
    /**
     * Set only in BOTTOM_BAR mode: true after an activity micro app starts, false after a fragment
     * one.
     */
    private boolean mHasStartedActivity;

    public TabConfigBuilder(List<Grid> gridList, MainTabActivity context, MainTabActivity.MODE mode) {
        mGridList = gridList;
        mContext = context;
        mMode = mode;
    }

    public boolean isHasStartedActivity() {
        return mHasStartedActivity;
    }

    /**
     * Bottom-bar mode takes the first MIN_SIZE grids and the other mode takes the rest. With 7
     * grids the bar gets indices 0 to 4 and the other mode gets 5 and 6; with 3 grids the bar gets
     * all 3 and the other mode none. A null list gives an empty result.
     */
    public List<TabConfig> build() {
        List<TabConfig> tabConfigs = new ArrayList<>();
        if (mGridList != null) {
            int size = mGridList.size();
            if (mMode == MainTabActivity.MODE.BOTTOM_BAR) {
                size = size < MIN_SIZE ? size : MIN_SIZE;
                for (int i = 0; i < size; i++) {
                    tabConfigs.add(getTabConfig(mGridList.get(i)));
                }
            } else {
                for(int i = MIN_SIZE; i < size; i++){
                    tabConfigs.add(getTabConfig(mGridList.get(i)));
                }
            }
        }
        return tabConfigs;
    }


    /**
     * Returns the micro app of the first tab whose grid has the given type, or null if none
     * matches. Every listener must be a DDTabConfigSelectedListener, as configs from getTabConfig
     * are, or the cast throws.
     */
    public MicroApp getMicroApp(List<TabConfig> tabConfigList, MicroApps type) {
        for (TabConfig tabConfig : tabConfigList) {
            DDTabConfigSelectedListener tabItemSelectedListener = (DDTabConfigSelectedListener) tabConfig.getOnTabItemSelectedListener();
            Grid grid = tabItemSelectedListener.getMicroApp().getGrid();
            if (grid != null && type.equals(grid.getMicroAppType())) {
                return tabItemSelectedListener.getMicroApp();
            }
        }
        return null;
    }

    public void startMicroApp(MicroApp microApp) {
        trackButtonClickedMetric(currentTabMicroApp, microApp);

        // Activity micro apps are launched with their arguments as extras and never change
        // currentTabMicroApp, so the tab state still points at the fragment shown.
        if (microApp.isActivity()) {
            if (mMode == MainTabActivity.MODE.BOTTOM_BAR) {
                mHasStartedActivity = true;
            }

            Intent intent = microApp.createActivityIntent(mContext);
            Bundle bundle = microApp.createArguments();
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        } else {
            if (mMode == MainTabActivity.MODE.BOTTOM_BAR) {
                mHasStartedActivity = false;
            }

            if (microApp.isOnTabBar()) {
                if (currentTabMicroApp != null) {
                    Fragment currentTopFragment = currentTabMicroApp.getFragment();
                    // Selecting the app that was started last, while a tab fragment is shown,
                    // counts as a re-click. The top fragment is notified and nothing else changes,
                    // including currentMicroApp.
                    if (currentMicroApp.equals(microApp)) {
                        if (currentTopFragment != null) {
                            if (currentTopFragment instanceof BaseFragment) {
                                BaseFragment baseFragment = (BaseFragment) currentTopFragment;
                                baseFragment.onTabBarReClicked();
                            }
                        }
                        return;
                    } else {
                        // Reset the toolbar when leaving the more menu or a fragment that changed it
                        Class topFragment = currentTabMicroApp.getMicroAppClass();
                        // For a ListRouterFragment, the inner fragment is the one checked for
                        // toolbar changes.
                        if (currentTopFragment instanceof ListRouterFragment) {
                            ListRouterFragment listFragment = (ListRouterFragment) currentTopFragment;
                            currentTopFragment = listFragment.getFragment();
                        }

                        // Moving from the more menu to another app whose class is also the more
                        // menu keeps the toolbar, unless the inner fragment check below resets it.
                        if (MoreMenuFragment.class.equals(topFragment)) {
                            if (!MoreMenuFragment.class.equals(microApp.getMicroAppClass())) {
                                mContext.resetToolbar();
                            }
                        }
                        if (currentTopFragment instanceof BaseFragment) {
                            BaseFragment baseFragment = (BaseFragment) currentTopFragment;
                            if (baseFragment.changesToolbar()) {
                                mContext.resetToolbar();
                            }
                        }
                    }
                }

                // The new fragment replaces the one shown and becomes currentTabMicroApp, which
                // later starts and metrics compare against.
                Fragment newFragment = microApp.createFragment(true);
                mContext.showFragment(newFragment);
                currentTabMicroApp = microApp;
            } else {
                // Micro apps not on the tab bar are hosted in a separate TabFragmentActivity and
                // leave currentTabMicroApp unchanged.
                Intent showFragmentIntent = TabFragmentActivity.createIntent(mContext, microApp);
                mContext.startActivity(showFragmentIntent);
            }
        }
        currentMicroApp = microApp;
    }

    private void trackButtonClickedMetric(MicroApp currentTabMicroApp, MicroApp microApp) {
        Grid grid = microApp.getGrid();
        if (grid != null && StringUtils.isNotBlank(grid.getAndroidUrl())) {

            String url = grid.getAndroidUrl();

            // Targeted offers urls are reported with a trailing slash
            if (StringUtils.isNotEmpty(url) && url.endsWith("targetedoffers")) {
                StringBuilder sb = new StringBuilder(url);
                sb.append("/");
                url = sb.toString();
            }
            MetricBuilder metricBuilder = MetricBuilder.create("action", "menuItem").addMetadata("Url", url);
            if(microApp.isOnTabBar()) {
                if(currentTabMicroApp != null && currentTabMicroApp.getFragment() != null ) {
                    Fragment fragment = currentTabMicroApp.getFragment();
                    String fragmentViewTrackerConstant = null;
                    if(fragment instanceof MoreMenuFragment) {
                        fragmentViewTrackerConstant = "moreButtonMenu";
                    }
                    else if(fragment instanceof ListRouterFragment && ((ListRouterFragment) fragment).getFragment() instanceof BaseFragment){
                        fragmentViewTrackerConstant = (((BaseFragment)((ListRouterFragment) fragment).getFragment())).getViewTrackerConstant();
                    }
                    else if(fragment instanceof ItemRouterFragment && ((ItemRouterFragment) fragment).getFragment() instanceof BaseFragment){
                        fragmentViewTrackerConstant = (((BaseFragment)((ItemRouterFragment) fragment).getFragment())).getViewTrackerConstant();
                    }
                    else if(fragment instanceof BaseFragment){
                        fragmentViewTrackerConstant = ((BaseFragment)currentTabMicroApp.getFragment()).getViewTrackerConstant();
                    }
                    if(fragmentViewTrackerConstant != null) {
                        metricBuilder.addMetadata("View", fragmentViewTrackerConstant);
                    }
                }else if(currentTabMicroApp == null && url.equals("dd://activityfeed/")){
                    metricBuilder.addMetadata("View", "activities");
                }

            }else{
                metricBuilder.addMetadata("View", "moreButtonMenu");
            }
            metricBuilder.track();
        }
    }

    private TabConfig getTabConfig(Grid grid) {
        Resources res = mContext.getResources();
        MicroApp microApp = MicroAppBuilder.createMicroApp(mContext, grid);
        if (mMode == MainTabActivity.MODE.BOTTOM_BAR) {
            microApp.setOnTabBar(true);
        } else {
            microApp.setOnTabBar(false);
        }
        String title = Utils.getLocalizeString(mContext, grid.getTitle());
        TabConfig tabConfig;

        if (StringUtils.isNotBlank(grid.getIcon()) &&
                CloudConfigFileManager.imageFileExists(grid.getIcon(), mContext, CloudConfigFileManager.ImageType.GRID)) {
            String fileName = CloudConfigFileManager.getImageNameToLoad(mContext, CloudConfigFileManager.ImageType.GRID, grid.getIcon());

            if (fileName != null) {
                String fileName2 = "file://" + mContext.getFileStreamPath(fileName).getAbsolutePath();
                tabConfig = new TabConfig(fileName2, title, grid.getAndroidUrl(), grid.getIconType(), new DDTabConfigSelectedListener(microApp));
            } else {
                tabConfig = new TabConfig(null, title, grid.getAndroidUrl(), grid.getIconType(), new DDTabConfigSelectedListener(microApp));
            }
        } else if (StringUtils.isNotEmpty(grid.getIconResourceName())
                && getResourceIdForResourceName(res, grid.getIconResourceName()) != 0) {
            tabConfig = new TabConfig(getResourceIdForResourceName(res, grid.getIconResourceName()), title, grid.getAndroidUrl(), new DDTabConfigSelectedListener(microApp));
        } else {
            tabConfig = new TabConfig(null, title, grid.getAndroidUrl(), grid.getIconType(), new DDTabConfigSelectedListener(microApp));
        }

        return tabConfig;
    }

    private int getResourceIdForResourceName(@NonNull Resources res, @NonNull String iconResourceName) {
        // Returns 0 when no drawable has that name, which getTabConfig treats as no resource.
        return res.getIdentifier(iconResourceName, "drawable", mContext.getPackageName());
    }

    private class DDTabConfigSelectedListener implements TabConfigSelectedListener {
        private MicroApp microApp;

        public DDTabConfigSelectedListener(MicroApp microApp) {
            this.microApp = microApp;
        }

        public MicroApp getMicroApp() {
            return microApp;
        }

        /**
         * Runs startMicroApp on the builder that created this listener, so all tabs share that
         * builder's state.
         */
        @Override
        public void OnTabSelected() {
            startMicroApp(microApp);
        }
    }
}
