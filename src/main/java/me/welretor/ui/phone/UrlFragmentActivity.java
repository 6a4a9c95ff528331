package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.UrlFragment;

/**
 * Opens a url in a custom tab or browser; the screen closes once it is handed on.
 */
public class UrlFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, UrlFragmentActivity.class);
        // Unlike the other screens in this package, the url goes under "url", not "ARGS".
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        return new UrlFragment();
    }
}
