package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;

import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;

/**
 * Shows a user's profile image on its own, full size. The fragment reads the URL from this
 * activity's intent.
 */
public class FullProfileImageFragmentActivity extends TabFragmentActivity {

    /**
     * The fragment reads the URL from this activity's intent under its own key, not from
     * arguments.
     */
    public static Intent createIntent(Context context, String imageUrl) {
        Intent intent = new Intent(context, FullProfileImageFragmentActivity.class);
        intent.putExtra(FullProfileImageFragment.IMAGE_URL_KEY, imageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs after super.onCreate, which sets up the layout that the container is looked up
        // in.
        super.onCreate(savedInstanceState);
        // The hero shot opens this screen with its profile picture as shared element under this
        // name, so the picture grows into the image area. There is no layout when the base class
        // is logging out.
        View container = findViewById(R.id.root_container);
        if (container != null) {
            ViewCompat.setTransitionName(container, getString(R.string.profile_image_transition));
        }
    }

    @Override
    protected Fragment onCreatePane() {
        // A new fragment each time the pane is created; its state comes from the intent.
        return new FullProfileImageFragment();
    }
}
