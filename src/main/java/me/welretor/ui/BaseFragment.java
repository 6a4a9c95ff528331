package me.welretor.ui;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;

/**
 * Base of the app's screens: reports a view metric each time the screen is resumed, lets the host
 * activity pass on Back and tab re-taps, and reaches the host's toolbar.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The name the screen is reported under in metrics, or null for a screen that is not
     * reported.
     */
    public String getViewTrackerConstant() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to a screen counts as another view.
        trackFragmentView();
    }

    /**
     * Sends the "view" metric under getViewTrackerConstant. Screens that report extra metadata, or
     * report elsewhere, override this.
     */
    protected void trackFragmentView() {
        String viewTrackerConstant = getViewTrackerConstant();
        if (viewTrackerConstant != null) {
            MetricBuilder.create().setMetricType("view").setIdentifier(viewTrackerConstant).track();
        }
    }

    /**
     * Called by the host activity on Back before it handles the key itself.
     *
     * @return true when the fragment consumed the key
     */
    public boolean onBackButtonPressed(int keyCode) {
        return false;
    }

    /**
     * True for screens that change the host's toolbar, so the host resets it when another screen
     * replaces them.
     */
    public boolean changesToolbar() {
        return false;
    }

    /**
     * Called when the bottom-bar tab of the screen already shown is tapped again.
     */
    public void onTabBarReClicked() {
    }

    /**
     * Shows the next screen of a flow in place of the host's current one (its root_container).
     *
     * @param addToBackStack whether Back returns to the current screen
     */
    public void nextFragment(Fragment fragment, boolean addToBackStack) {
        // The fragment must be attached, and the host layout must contain a root_container.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, fragment);
        if (addToBackStack) {
            // With a null name the entry can be popped, but it cannot be found by name.
            transaction.addToBackStack(null);
        }
        // Plain commit throws if the host has already saved its state, so this must not be called
        // after that point.
        transaction.commit();
    }

    /**
     * The host's toolbar, or null when the fragment is detached or the host has none.
     */
    public ActionBar getFlockActionBar() {
        // instanceof is false for a null activity, so a detached fragment gets null instead of an
        // exception.
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getSupportActionBar();
        }
        return null;
    }

    public String getFlockActionBarTitle() {
        ActionBar ab = getFlockActionBar();
        if (ab != null && ab.getTitle() != null) {
            return ab.getTitle().toString();
        }
        return null;
    }

    /**
     * This and the other toolbar setters do nothing when there is no toolbar.
     */
    public void setFlockActionBarTitle(String title) {
        ActionBar ab = getFlockActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    public void setFlockActionBarTitle(@StringRes int title) {
        ActionBar ab = getFlockActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    public void setFlockActionBarSubTitle(String subTitle) {
        ActionBar ab = getFlockActionBar();
        if (ab != null) {
            ab.setSubtitle(subTitle);
        }
    }

    public void showFlockActionBar() {
        ActionBar ab = getFlockActionBar();
        if (ab != null) {
            ab.show();
        }
    }

    public void setActionBarTitle(String title) {
        setFlockActionBarTitle(title);
    }

    public void setActionBarTitle(@StringRes int title) {
        setFlockActionBarTitle(title);
    }

    public void setActionBarDisplayShowTitleEnabled(boolean enabled) {
        ActionBar ab = getFlockActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(enabled);
        }
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        setActionBarDisplayShowTitleEnabled(enabled);
    }
}
