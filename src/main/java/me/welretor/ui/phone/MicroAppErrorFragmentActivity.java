package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.MicroAppErrorFragment;

/**
 * Tells that a link of the event could not be opened.
 */
public class MicroAppErrorFragmentActivity extends TabFragmentActivity {

    /**
     * @param route the link that could not be opened, shown on the screen
     */
    public static Intent createIntent(Context context, String route) {
        Intent intent = new Intent(context, MicroAppErrorFragmentActivity.class);
        // The failed route goes under "ARGS", the key the other screens in this package use for
        // their pane's input.
        intent.putExtra("ARGS", route);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new MicroAppErrorFragment();
    }
}
