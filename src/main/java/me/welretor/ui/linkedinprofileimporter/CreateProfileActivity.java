package me.welretor.ui.linkedinprofileimporter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the profile form, to create the profile while signing in or to edit it later. The
 * LinkedIn variant starts the LinkedIn import as soon as the form opens.
 */
public class CreateProfileActivity extends TabFragmentActivity {

    public static Intent createProfileActivityIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        // True when the form is opened during sign-in rather than to edit an existing profile.
        intent.putExtra("fromLogin", fromLogin);
        return intent;
    }

    public static Intent createProfileActivityLinkedInIntent(Context context, boolean fromLogin) {
        Intent intent = createProfileActivityIntent(context, fromLogin);
        // Added to the plain intent, so the LinkedIn variant also carries fromLogin.
        intent.putExtra("ProvisionLinkedIn", true);
        return intent;
    }

    @Override
    protected Fragment onCreatePane() {
        // The extras become the form's arguments.
        return CreateProfileFragment.createInstance();
    }
}
