package me.welretor.onboarding;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.IdentityCredential;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

/**
 * Signs the user in at the identity service: trades a grant (password, sign-in page code or magic
 * link code) for tokens, stores them, then fetches the global user they belong to and hands it to
 * the listener.
 */
public class IdentityAuthenticator {

    /**
     * The e-mail passed to onAuthenticationError is the user name for password sign-in and null
     * for both code grants.
     */
    public interface AuthenticatorListener {
        void onAuthenticationSuccess(GlobalUser globalUser);

        void onAuthenticationError(String email, ResponseException exception);
    }

    private final IdentityCredentialStore mCredentialStore;
    private final AuthenticatorListener mListener;

    public IdentityAuthenticator(Context context, AuthenticatorListener listener) {
        mCredentialStore = new SharedPrefIdentityCrendentialStore(context);
        mListener = listener;
    }

    public void authenticate(String userName, String password) {
        Map<String, String> grant = new HashMap<>();
        grant.put("grant_type", "password");
        grant.put("username", userName);
        grant.put("password", password);
        requestToken(grant, userName);
    }

    /**
     * @param redirectUri the redirect uri the sign-in page was opened with
     */
    public void authenticateCode(String code, String redirectUri) {
        Map<String, String> grant = new HashMap<>();
        grant.put("grant_type", "authorization_code");
        grant.put("code", code);
        grant.put("redirect_uri", redirectUri);
        // No e-mail is known for a code grant, so any error reaches the listener with a null
        // e-mail.
        requestToken(grant, null);
    }

    /**
     * @param identifier the identifier the link was requested with
     */
    public void authenticateMagicLinkCode(String code, String identifier) {
        Map<String, String> grant = new HashMap<>();
        grant.put("grant_type", "magic_link");
        grant.put("code", code);
        grant.put("identifier", identifier);
        requestToken(grant, null);
    }

    /**
     * email is used only to report errors; the grant map is sent as it is.
     */
    private void requestToken(Map<String, String> grant, final String email) {
        ServerApi.requestIdentityToken(grant, new IdentityRequestCallback<IdentityCredential>() {
            @Override
            public void onResponse(IdentityCredential credential) {
                // The tokens are stored before the user is fetched, and nothing here removes them
                // if that fetch fails.
                mCredentialStore.store(credential);
                fetchGlobalUser(credential.getAccessToken(), email);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                mListener.onAuthenticationError(email, refusal(volleyError));
            }
        });
    }

    /**
     * The identity service says why it refused a grant by the "ErrorCode" of its answer (2500 a
     * wrong e-mail or password, 2501 an expired and 2502 a locked identity, which the sign-in
     * screens tell apart); without one, the HTTP status stands for the error.
     */
    private static ResponseException refusal(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        // Without a body there is no ErrorCode to read, so the plain error is used.
        if (response != null && response.data != null) {
            try {
                // A body that is not JSON, not an object, or has a non-numeric ErrorCode makes
                // Gson throw a RuntimeException, which is caught below and falls back to the plain
                // error.
                JsonElement code = new JsonParser().parse(new String(response.data, "UTF-8")).getAsJsonObject().get("ErrorCode");
                if (code != null && !code.isJsonNull()) {
                    return new ResponseException(volleyError.getMessage(), code.getAsInt());
                }
            } catch (RuntimeException | UnsupportedEncodingException e) {
                // not the identity service's answer
            }
        }
        // Also reached when the JSON has no ErrorCode or it is JSON null.
        return new ResponseException(volleyError);
    }

    private void fetchGlobalUser(String accessToken, final String email) {
        ServerApi.getGlobalUser(accessToken, new IdentityRequestCallback<GlobalUser>() {
            @Override
            public void onResponse(GlobalUser globalUser) {
                mListener.onAuthenticationSuccess(globalUser);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                // Errors while fetching the user are not searched for an ErrorCode.
                mListener.onAuthenticationError(email, new ResponseException(volleyError));
            }
        });
    }
}
