/*
 * Opens a React plugin screen by hosting a ReactPluginFragment, with the bundle url carried in the
 * launch intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.reactsdk.ReactPluginFragment;

/**
 * A React plugin, loaded from the url of its bundle.
 */
public class ReactPluginFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, ReactPluginFragmentActivity.class);
        // The url goes under the same "ARGS" key that the other screens here use for their single
        // argument.
        intent.putExtra("ARGS", url);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new ReactPluginFragment();
    }
}
