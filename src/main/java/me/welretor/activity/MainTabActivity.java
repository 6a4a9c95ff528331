package me.welretor.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.bottombar.TabConfig;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.PicassoHelper;
import me.welretor.views.microappnavigation.TabConfigBuilder;

/**
 * The main screen: a bottom bar with the first grids of the event config as tabs (the last of them
 * the more menu), each tab showing its micro app's fragment above the bar or starting its
 * activity.
 */
public class MainTabActivity extends BaseFragmentActivity {

    /**
     * BOTTOM_BAR: the screen shows the bottom bar. MORE_MENU: a screen opened from the more menu,
     * shown without the bar.
     */
    public enum MODE {
        BOTTOM_BAR, MORE_MENU
    }

    /**
     * Key of the selected tab index in the saved instance state.
     */
    private static final String SELECTED_TAB = "selectedTab";

    private TabConfigBuilder mTabConfigBuilder;
    private List<TabConfig> mTabConfigs;
    private ViewGroup mBottomBar;
    /**
     * An index into both mTabConfigs and the bottom bar's children, which setUpBottomBar adds in
     * the same order.
     */
    private int mSelectedTab;

    /**
     * onLayoutInflated reads this to decide whether the bar is built. TabFragmentActivity returns
     * MORE_MENU, so mTabConfigBuilder stays null there.
     */
    public MODE getMode() {
        return MODE.BOTTOM_BAR;
    }

    @Override
    protected int getLayoutToInflate() {
        return R.layout.main_tab_activity;
    }

    @Override
    protected void onLayoutInflated() {
        // Looked up in both modes, because MORE_MENU has to hide it.
        mBottomBar = (ViewGroup) findViewById(R.id.bottom_bar);
        if (getMode() == MODE.BOTTOM_BAR) {
            setUpBottomBar();
        } else {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user the base class logs out before building the bar.
        if (mTabConfigBuilder != null && !mTabConfigs.isEmpty()) {
            // Tabs are not kept across recreation, so the saved tab is opened again.
            int tab = savedInstanceState != null ? savedInstanceState.getInt(SELECTED_TAB) : 0;
            // A saved index that no longer fits the current tabs falls back to the first tab. For
            // example, index 4 with 3 tabs opens tab 0.
            selectTab(tab < mTabConfigs.size() ? tab : 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate opens this tab again after recreation.
        outState.putInt(SELECTED_TAB, mSelectedTab);
    }

    private void setUpBottomBar() {
        Admin eventConfig = EventConfigManager.getInstance(this).getEventConfig();
        // Every grid goes to the builder, which decides which of them become tabs.
        List<Grid> grids = eventConfig.getConfiguration().getGrid();
        mTabConfigBuilder = new TabConfigBuilder(grids, this, MODE.BOTTOM_BAR);
        mTabConfigs = mTabConfigBuilder.build();

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < mTabConfigs.size(); i++) {
            TabConfig tabConfig = mTabConfigs.get(i);
            // Not attached here: addView below adds the view once its title, icon and listener are
            // set.
            View tabView = inflater.inflate(R.layout.main_tab_item, mBottomBar, false);
            ((TextView) tabView.findViewById(R.id.tab_title)).setText(tabConfig.getTitle());
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
            // A remote icon takes precedence over a resource icon. A tab with neither keeps the
            // layout's own image.
            if (tabConfig.getIconUrl() != null) {
                PicassoHelper.with(this).load(tabConfig.getIconUrl()).into(icon);
            } else if (tabConfig.getIconResId() != 0) {
                icon.setImageResource(tabConfig.getIconResId());
            }
            // Copied to a final local so each listener keeps its own index.
            final int tab = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
            mBottomBar.addView(tabView);
        }
    }

    /**
     * Runs the tab's micro app. A micro app that starts an activity leaves the previous tab
     * marked, since that tab is still what this screen shows.
     */
    private void selectTab(int tab) {
        // The listener either shows a fragment through showFragment or starts an activity, which
        // isHasStartedActivity reports afterwards.
        mTabConfigs.get(tab).getOnTabItemSelectedListener().OnTabSelected();
        if (!mTabConfigBuilder.isHasStartedActivity()) {
            mSelectedTab = tab;
            updateTabColors();
        }
    }

    private void updateTabColors() {
        int selectedColor = UIUtils.getPrimaryColor(this);
        int color = ContextCompat.getColor(this, R.color.gray_text_color);
        for (int i = 0; i < mBottomBar.getChildCount(); i++) {
            View tabView = mBottomBar.getChildAt(i);
            // Child i of the bar belongs to mTabConfigs.get(i), so the same index picks the colour
            // and the icon type.
            int tabColor = i == mSelectedTab ? selectedColor : color;
            ((TextView) tabView.findViewById(R.id.tab_title)).setTextColor(tabColor);
            ImageView icon = (ImageView) tabView.findViewById(R.id.tab_icon);
            // Only DD_ICON icons are tinted. Other icon types keep their own colours.
            if (mTabConfigs.get(i).getIconType() == TabConfig.IconType.DD_ICON) {
                icon.setColorFilter(tabColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Shows a tab's fragment. Switching tabs drops the screens opened inside the previous tab.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the new tab starts with
        // no back stack.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Not added to the back stack, so Back never returns to the previous tab through the
        // stack. onBackPressed sends it to tab 0 instead.
        fm.beginTransaction().replace(R.id.root_container, fragment).commit();
    }

    /**
     * Undoes what a screen changed on the toolbar: subtitle, hidden title, hidden toolbar, or a
     * hidden bar with the screen's own toolbar as the action bar.
     */
    public void resetToolbar() {
        // A screen may have hidden the whole app bar.
        findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
        // Puts this activity's toolbar back in case a screen installed its own as the action bar.
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setSubtitle(null);
            ab.setDisplayShowTitleEnabled(true);
            ab.show();
        }
        setToolbarPrimaryColor();
    }

    public void setSubTitle(@StringRes int subTitle) {
        setSubTitle(getString(subTitle));
    }

    public void setSubTitle(String subTitle) {
        setFlockActionBarSubTitle(subTitle);
    }

    /**
     * The fragment shown gets the first chance to handle Back. On the bottom bar, Back on a tab's
     * own screen goes to the first tab before it leaves the app.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.root_container);
        // The fragment consumed Back, so nothing else happens.
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackButtonPressed(KeyEvent.KEYCODE_BACK)) {
            return;
        }
        // mTabConfigBuilder is set only in BOTTOM_BAR mode, so a MORE_MENU screen never jumps to a
        // tab.
        if (mTabConfigBuilder != null && fm.getBackStackEntryCount() == 0 && mSelectedTab != 0) {
            selectTab(0);
            return;
        }
        // With no screen to go back to the screen closes; a fragment that leaves at once (a link
        // opened elsewhere) calls this while its own transaction still runs.
        if (fm.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        // With entries on the back stack, the default handling pops the top one.
        super.onBackPressed();
    }
}
