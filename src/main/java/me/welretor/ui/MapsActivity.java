/*
 * Opens the venue map, with the intent built by either factory turned into the map fragment's
 * arguments.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.BaseFragmentActivity;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.map.MapsFragment;

/**
 * Hosts the venue map; an item id in "ARGS" or a booth id focuses the map on that location.
 */
public class MapsActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, MapsActivity.class);
        // Each factory sets only its own key, so an intent carries either an item id or a booth
        // id, never both.
        intent.putExtra("ARGS", itemId);
        return intent;
    }

    public static Intent createIntentByboothId(Context context, String boothId) {
        Intent intent = new Intent(context, MapsActivity.class);
        intent.putExtra(MapsFragment.ARG_BOOTH_ID, boothId);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        Fragment fragment = new MapsFragment();
        // Whichever id the factory put into the intent reaches the fragment through this
        // conversion.
        fragment.setArguments(BaseFragmentActivity.intentToFragmentArguments(getIntent()));
        return fragment;
    }
}
