/*
 * Opens the details of one map location. createIntent stores the LocationViewModel as a
 * serializable extra under LOCATION_VIEWMODEL. onCreatePane reads that extra back and passes it to
 * LocationDetailsMainFragment.createInstance, so both sides must use the same key.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * The sessions and exhibitors at one map location, shown by {@link LocationDetailsMainFragment}.
 */
public class LocationDetailsActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, LocationViewModel locationViewModel) {
        Intent intent = new Intent(context, LocationDetailsActivity.class);
        intent.putExtra(LocationDetailsMainFragment.LOCATION_VIEWMODEL, locationViewModel);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return LocationDetailsMainFragment.createInstance(
                (LocationViewModel) getIntent().getSerializableExtra(LocationDetailsMainFragment.LOCATION_VIEWMODEL));
    }
}
