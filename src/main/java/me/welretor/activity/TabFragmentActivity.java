package me.welretor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;

import me.welretor.R;
import me.welretor.ui.MicroApp;

/**
 * Shows one screen without the bottom bar: a micro app opened from the more menu, or the fragment
 * a subclass creates in onCreatePane. Screens opened from it stack up and Back returns through
 * them.
 */
public class TabFragmentActivity extends MainTabActivity {

    /**
     * Extra holding the name of the fragment class that onCreatePane creates.
     */
    private static final String EXTRA_FRAGMENT_CLASS = "fragmentClass";

    /**
     * The micro app's arguments become the extras, and so the arguments of its fragment.
     */
    public static Intent createIntent(Context context, MicroApp microApp) {
        Intent intent = new Intent(context, TabFragmentActivity.class);
        // The arguments go in first, so an argument that uses the EXTRA_FRAGMENT_CLASS key is
        // overwritten by the class name.
        intent.putExtras(microApp.createArguments());
        // Passed by name because Fragment.instantiate creates the fragment through its public
        // no-argument constructor.
        intent.putExtra(EXTRA_FRAGMENT_CLASS, microApp.getMicroAppClass().getName());
        return intent;
    }

    @Override
    public MODE getMode() {
        return MODE.MORE_MENU;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mToolbar == null) {
            // No signed-in user: the base class is logging out.
            return;
        }
        setDisplayHomeAsUpEnabled(true);
        // Micro apps carry their grid title.
        String title = getIntent().getStringExtra("TITLE");
        if (title != null) {
            setTitle(title);
        }
        // On recreation the fragment manager brings the shown fragments back itself.
        if (savedInstanceState == null) {
            Fragment fragment = onCreatePane();
            if (fragment != null) {
                // Arguments that a subclass set itself are kept, not replaced by the extras.
                if (fragment.getArguments() == null) {
                    fragment.setArguments(intentToFragmentArguments(getIntent()));
                }
                showFragment(fragment);
            }
        }
    }

    /**
     * The first screen; a fragment without arguments gets the extras as its arguments. By default
     * the fragment class named by createIntent; null when there is none, for subclasses that show
     * their fragment themselves.
     */
    protected Fragment onCreatePane() {
        String fragmentClass = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (fragmentClass == null) {
            return null;
        }
        // Throws if the named class cannot be found or instantiated.
        return Fragment.instantiate(this, fragmentClass);
    }

    /**
     * The first fragment fills the empty container; later ones go on the back stack.
     */
    @Override
    public void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // The first screen is added without a back stack entry. Back on it therefore reaches
        // MainTabActivity.onBackPressed with an empty stack, which finishes the activity.
        if (fm.findFragmentById(R.id.root_container) == null) {
            fm.beginTransaction().add(R.id.root_container, fragment).commit();
        } else {
            // Each later screen is pushed, so Back pops to the one before it.
            fm.beginTransaction().replace(R.id.root_container, fragment).addToBackStack(null).commit();
        }
    }

    public void setAppBarElevation(int elevation) {
        // ViewCompat.setElevation takes pixels, not dp.
        ViewCompat.setElevation(findViewById(R.id.app_bar), elevation);
    }

    /**
     * Up goes back one screen, unless the screen shown handles Up itself.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
            // The fragment sees Up first. Only when it does not handle Up is Up treated as Back.
            if (fragment == null || !fragment.onOptionsItemSelected(item)) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
