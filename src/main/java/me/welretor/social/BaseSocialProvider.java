package me.welretor.social;

import android.content.Context;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;

/**
 * Base of the social networks a user can connect to their profile (Twitter, LinkedIn).
 */
public abstract class BaseSocialProvider {

    /**
     * Disconnects the partner from the signed-in user's account on the server, with a progress
     * dialog over the given screen, then keeps the user the server returns and hands it to the
     * callback. On failure nothing changes and the callback is not called.
     */
    public static void deleteToken(Context context, OAuthPartner partner, final UpdateUserCallback callback) {
        // The progress dialog belongs to the given context, so that context should be a screen
        // that is still showing.
        ServerApi.deleteOAuthToken(partner, new NetworkRequestProgressDialogCallback<User>(context, R.string.profile_updating) {
            @Override
            public void onResult(ApiResponse<User> response) {
                User user = response.getValue();
                if (user != null) {
                    // The application stores the user before the callback runs, so the callback
                    // already sees the new user there.
                    WelreTorApplication.getInstance().updateUser(user);
                    // The callback is not null-checked and must be non-null whenever the server
                    // returns a user.
                    callback.userUpdated(user);
                }
            }
        });
    }
}
