package me.welretor.ui;

import android.os.Bundle;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

/**
 * The settings screen. DDPreferencesFragment is a framework preference fragment, so it goes
 * through the framework fragment manager.
 */
public class DDPreferencesFragmentActivity extends TabFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore the framework manager brings the fragment back
        // itself. Nothing is added when there is no toolbar.
        if (mToolbar != null && savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.root_container, new DDPreferencesFragment()).commit();
        }
    }
}
