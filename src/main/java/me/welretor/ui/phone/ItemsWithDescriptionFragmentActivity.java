package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.model.ListConfig;
import me.welretor.ui.ListRouterFragment;

/**
 * The items of a list, in the screen that suits the list.
 */
public class ItemsWithDescriptionFragmentActivity extends TabFragmentActivity {

    /**
     * @param title the screen title; null leaves the list screen's own
     */
    public static Intent createIntent(Context context, ListConfig listConfig, String title) {
        Intent intent = new Intent(context, ItemsWithDescriptionFragmentActivity.class);
        // Only the list's id is passed, under "ARGS". listConfig must not be null.
        intent.putExtra("ARGS", listConfig.getId());
        // The title key is put even when the title is null.
        intent.putExtra("TITLE", title);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new ListRouterFragment();
    }
}
