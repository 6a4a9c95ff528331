/*
 * Keeps the access and refresh tokens in a private SharedPreferences file named by PREFS_NAME.
 * Every method is synchronized on the store instance and reopens the preferences before use.
 * update does the same as store, and delete drops the whole file.
 */
package me.welretor.api.network.auth;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.util.SharedPreferenceUtils;

public class SharedPrefIdentityCrendentialStore implements IdentityCredentialStore {

    private static final String ACCESS_TOKEN = "access_token";
    private static final String PREFS_NAME = "credentials";
    private static final String REFRESH_TOKEN = "refresh_token";

    private SharedPreferences sharedPref;
    private Context mContext;

    public SharedPrefIdentityCrendentialStore(Context context) {
        // The application context is kept, so the store does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    @Override
    public synchronized void store(IdentityCredential identityCredential) {
        sharedPref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Null tokens are skipped, not removed, so storing a credential with only a new access
        // token keeps the old refresh token.
        if (identityCredential.getAccessToken() != null ) {
            editor.putString(ACCESS_TOKEN, identityCredential.getAccessToken());
        }
        if (identityCredential.getRefreshToken() != null ) {
            editor.putString(REFRESH_TOKEN, identityCredential.getRefreshToken());
        }
        // apply writes to disk in the background, and get sees the new values at once.
        editor.apply();
    }

    @Override
    public synchronized IdentityCredential get() {
        sharedPref = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing token comes back as an empty string rather than null.
        String accessToken = sharedPref.getString(ACCESS_TOKEN, "");
        String refreshToken = sharedPref.getString(REFRESH_TOKEN, "");
        return new IdentityCredential(accessToken, refreshToken);
    }

    @Override
    public synchronized boolean delete() {
        SharedPreferenceUtils.deleteSharedPreference(mContext, PREFS_NAME);
        // Always reports success, because no result from the delete call is checked.
        return true;
    }

    @Override
    public synchronized void update(IdentityCredential identityCredential) {
        store(identityCredential);
    }

}
