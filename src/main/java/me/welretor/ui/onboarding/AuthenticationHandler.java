package me.welretor.ui.onboarding;

import android.app.Activity;

import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;
import me.welretor.onboarding.IdentityAuthenticator;

/**
 * Runs a sign-in through IdentityAuthenticator for a screen and hands the outcome to the listener
 * the screen set. Screens subclass it as their listener, so an unset listener drops the outcome.
 */
public class AuthenticationHandler implements IdentityAuthenticator.AuthenticatorListener {

    private final Activity mActivity;
    /**
     * Read when the outcome arrives, not when a sign-in starts, so the listener set at that moment
     * is the one told.
     */
    private IdentityAuthenticator.AuthenticatorListener mListener;

    public AuthenticationHandler(Activity activity) {
        mActivity = activity;
    }

    public void setListener(IdentityAuthenticator.AuthenticatorListener listener) {
        mListener = listener;
    }

    /**
     * Signs in with the user name and password typed on the password screen.
     */
    public void authenticate(String userName, String password) {
        // A new authenticator for each attempt. This handler is its listener, so each outcome goes
        // through the null check below.
        new IdentityAuthenticator(mActivity, this).authenticate(userName, password);
    }

    /**
     * Exchanges the code that the identity service sign-in page returned.
     */
    public void authenticateCode(String code, String redirectUri) {
        // Same path as a password sign-in, so both report through the same listener.
        new IdentityAuthenticator(mActivity, this).authenticateCode(code, redirectUri);
    }

    @Override
    public void onAuthenticationSuccess(GlobalUser globalUser) {
        if (mListener != null) {
            mListener.onAuthenticationSuccess(globalUser);
        }
    }

    @Override
    public void onAuthenticationError(String email, ResponseException exception) {
        if (mListener != null) {
            mListener.onAuthenticationError(email, exception);
        }
    }
}
