/*
 * Shared base for the app's fragment-hosting screens: it inflates a layout with a toolbar,
 * installs that toolbar as the support action bar, tints it with the stored primary color and then
 * hands over to subclasses through onLayoutInflated. The many action-bar helpers all look up
 * getSupportActionBar() and do nothing (some log) when it is null. Metric-session reporting
 * follows the lifecycle: onResume reports foreground and onStop reports background. On session
 * timeout the metric session is ended, the inherited logout runs, and a new session is started.
 * The two static helpers convert between an Intent and a fragment argument Bundle.
 */
package me.welretor.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.image.Utils;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

public abstract class BaseFragmentActivity extends BaseLiteActivity {

	public static final String SUICIDE_ACTION = "me.welretor.suicide";

	protected Toolbar mToolbar;
	protected Menu mOptionsMenu;
	protected MetricSessionHandler mMetricSessionHandler;

	/**
	 * Copies the intent's data URI under the "_uri" key and then all extras into one Bundle, so a
	 * fragment can read both from its arguments; a null intent gives an empty Bundle. Because
	 * putAll runs after the URI is stored, an extra that is itself named "_uri" replaces it.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		Bundle arguments = new Bundle();
		if (intent == null) {
			return arguments;
		}

		final Uri data = intent.getData();
		if (data != null) {
			arguments.putParcelable("_uri", data);
		}

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(intent.getExtras());
		}
		return arguments;
	}

	/**
	 * Inverse of intentToFragmentArguments: the "_uri" entry becomes the intent's data and is then
	 * removed from the extras, so it is not carried twice. A null Bundle gives an empty Intent.
	 */
	public static Intent fragmentArgumentsToIntent(Bundle arguments) {
		Intent intent = new Intent();
		if (arguments == null)
			return intent;

		final Uri data = arguments.getParcelable("_uri");
		if (data != null) {
			intent.setData(data);
		}
		intent.putExtras(arguments);
		intent.removeExtra("_uri");
		return intent;
	}

	/**
	 * The action bar is not null-checked here, so this must run after setSupportActionBar, as
	 * onCreate does. The stored color string and the default color resource are both given to
	 * UIUtils.getCustomColor to get the color.
	 */
	public void setToolbarPrimaryColor() {
		String primaryTextColor = StateManager.getPrimaryColor(this);
		getSupportActionBar().setBackgroundDrawable(
				new ColorDrawable(UIUtils.getCustomColor(primaryTextColor, R.color.action_bar_background, this)));
	}

	/**
	 * Set a string as a title in the action bar
	 *
	 * @param title
	 *            The string identifier reference
	 */
	public void setFlockActionBarTitle(int title) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(title);
		}
	}

	public void setFlockActionBarTitle(String title) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(title);
		}
	}

	public void setFlockActionBarSubTitle(String title) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setSubtitle(title);
		}
	}

	/**
	 * Show the current actionbar
	 */
	public void showFlockActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.show();
		}
	}

	/**
	 * Hide the current actionbar
	 */
	public void hideFlockActionBar() {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.hide();
		}
	}

	/**
	 * Set the drawable on the Actionbar
	 */
	public void setFlockActionBarDrawable(Drawable drawable) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Set the Navigation Mode for the current ActionBar
	 */
	public void setActionBarNavigationMode(int mode) {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setNavigationMode(mode);
		} else {
			DDLog.e("setNavigationMode: ActionBar is null");
		}
	}

	public void setActionBarHomeButtonEnabled(boolean enable) {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setHomeButtonEnabled(enable);
		} else {
			DDLog.e("setHomeButtonEnabled: ActionBar is null");
		}
	}

	public void setDisplayShowHomeEnabled(boolean enable) {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayShowHomeEnabled(enable);
		} else {
			DDLog.e("setDisplayShowHomeEnabled: ActionBar is null");
		}
	}

	public void setDisplayHomeAsUpEnabled(boolean enable) {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(enable);
		} else {
			DDLog.e("setDisplayHomeAsUpEnabled: ActionBar is null");
		}
	}

	/**
	 * setDisplayOptions with one argument replaces every display option at once, so only home,
	 * home-as-up and title stay on and any other option set earlier is cleared.
	 */
	public void showBackArrow() {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		} else {
			DDLog.e("showBackArrow: ActionBar is null");
		}
	}

	public void setDisplayShowTitleEnabled(boolean enable) {
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ab.setDisplayShowTitleEnabled(enable);
		} else {
			DDLog.e("setDisplayShowTitleEnabled: ActionBar is null");
		}
	}

	public void setActionBarSelectedNavigationItem(int position) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setSelectedNavigationItem(position);
		} else {
			DDLog.e("setSelectedNavigationItem: ActionBar is null");
		}
	}

	/**
	 * Swaps the refresh item's action view for a progress layout while syncing and clears it
	 * afterwards. Nothing happens until mOptionsMenu has been set or if the menu has no refresh
	 * item.
	 */
	public void updateRefreshStatus(boolean isSyncing) {
		if (mOptionsMenu != null) {
			MenuItem item = mOptionsMenu.findItem(R.id.menu_refresh);
			if (item != null) {
				if (isSyncing) {
					item.setActionView(R.layout.actionbar_indeterminate_progress);
				} else {
					item.setActionView(null);
				}
			}
		}
	}

	/**
	 * Works only when the current layout holds a fragment with id no_network_connection_fragment;
	 * otherwise the call is silently ignored. A null message is passed straight to the fragment.
	 */
	public void showNetworkErrorFrame(@Nullable String errorMessage) {
		NoNetworkConnectionFragment noNetworkConnectionFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);

		if(noNetworkConnectionFragment != null) {
			noNetworkConnectionFragment.showNoNetworkErrorFrame();
			noNetworkConnectionFragment.setErrorMessageText(errorMessage);
		}
	}

	public void showNetworkErrorFrame() {
	    showNetworkErrorFrame(null);
	}

	public void hideNetworkErrorFrame() {
		NoNetworkConnectionFragment noNetworkConnectionFragment = (NoNetworkConnectionFragment) getSupportFragmentManager().findFragmentById(R.id.no_network_connection_fragment);

		if(noNetworkConnectionFragment != null) {
			noNetworkConnectionFragment.hideNoNetworkErrorFrame();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before any early return below, so onResume, onStop and onSessionTimeout can use
		// it even when creation is cut short by the logout branch.
		mMetricSessionHandler = MetricSessionHandler.getInstance(this);
		super.onCreate(savedInstanceState);

		// The main tab must not be shown without a logged-in user
		if (this instanceof MainTabActivity && (!StateManager.isLoggedIn(this) || StateManager.getUser(this) == null)) {
			// Returning here skips setContentView, so mToolbar stays null and onLayoutInflated is
			// never called for this instance.
			Utils.logout(this);
			return;
		}

		setContentView(getLayoutToInflate());
		mToolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		// Needs the support action bar set above
		setToolbarPrimaryColor();
		onLayoutInflated();
	}

	protected abstract void onLayoutInflated();

	/**
	 * Inflating with a null parent means the root view of the layout gets no LayoutParams from its
	 * own layout_ attributes before setContentView(View) adds it.
	 */
	@Override
	public void setContentView(int layoutResId) {
		setContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Background is reported only when the whole application has gone to the background, not
		// whenever this one activity stops.
		if (Utils.isApplicationBroughtToBackground())
			mMetricSessionHandler.onAppInBackGround();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMetricSessionHandler.onAppReturnedToForeground();
	}

    protected int getLayoutToInflate(){
        return R.layout.base_fragment_container;
    }

	/**
	 * Unlike the inherited version, logout happens only when a user is logged in and stored; the
	 * metric session is closed first and a new one is opened after the logout request is sent.
	 */
	@Override
	public void onSessionTimeout() {
		if (StateManager.isLoggedIn(this) && StateManager.getUser(this) != null) {
			mMetricSessionHandler.endSession(true);
			callLogoutApi(this);
			mMetricSessionHandler.startSession();
		}
	}
}
