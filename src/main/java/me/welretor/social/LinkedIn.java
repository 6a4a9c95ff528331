package me.welretor.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mastertechsoftware.tasker.DefaultTask;
import com.mastertechsoftware.tasker.Tasker;

import java.io.IOException;

import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.network.NetworkUtils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Finishes a LinkedIn sign-in that WebOAuthActivity started in its web view: the authorization
 * code from the callback URL is traded for an access token at LinkedIn, and the token is handed
 * to the server, which connects the account to the user and answers with the user.
 */
public class LinkedIn extends BaseSocialProvider {

    private static final String TAG = LogUtils.getTag(LinkedIn.class);

    /**
     * Told once per processResult: the intent carries the user under
     * WebOAuthActivity.INTENT_RESULT_USER, or is null when the sign-in failed or was refused.
     */
    public interface LoginCallback {
        void onResult(Intent intent);
    }

    private final Activity mActivity;
    private final LoginCallback mLoginCallback;
    /**
     * Whether the user's profile takes over the LinkedIn profile (name, photo, ...) and the
     * updated user is kept as the signed-in one; otherwise the account is only connected.
     */
    private boolean mSaveUser;

    public LinkedIn(Activity activity, LoginCallback loginCallback) {
        mActivity = activity;
        mLoginCallback = loginCallback;
    }

    /**
     * Set this before processResult, because it is read twice: when the token is sent and again
     * when the server answers.
     */
    public void setSaveUser(boolean saveUser) {
        mSaveUser = saveUser;
    }

    /**
     * Takes the callback URL LinkedIn redirected to. Its state must be the one WebOAuthActivity
     * sent, so that a forged redirect is refused.
     */
    public void processResult(String url) {
        Uri uri = Uri.parse(url);
        // Null when the redirect has no code parameter.
        final String code = uri.getQueryParameter("code");
        // Both checks are needed. Without a code there is nothing to trade, and a missing or
        // different state means the redirect does not answer this app's request. In either case
        // the callback gets null and no network call is made.
        if (code == null || !WebOAuthActivity.STATE_CODE.equals(uri.getQueryParameter("state"))) {
            mLoginCallback.onResult(null);
            return;
        }

        // The token exchange is blocking network I/O, so it runs in a background task. The UI task
        // that follows receives its result through getPreviousResult.
        Tasker.create().addTask(new DefaultTask<String>() {
            @Override
            public String run() {
                return retrieveAccessToken(code);
            }
        }).addUITask(new DefaultTask() {
            @Override
            public Object run() {
                String accessToken = (String) getPreviousResult();
                if (accessToken == null) {
                    mLoginCallback.onResult(null);
                } else {
                    // The token is saved before the server call, so it stays saved even if
                    // connecting the account then fails.
                    StateManager.saveLinkedInAccessToken(mActivity, accessToken);
                    connectUser(accessToken);
                }
                return null;
            }
        }).run();
    }

    /**
     * Runs off the main thread. Null when LinkedIn refuses the code or cannot be reached.
     */
    private String retrieveAccessToken(String code) {
        WelreTorApplication app = WelreTorApplication.getInstance();
        NetworkUtils networkUtils = new NetworkUtils();
        Response response = null;
        try {
            // This is an authorization-code grant posted as a form. The redirect_uri must match
            // the one used in the authorization request, or the code is refused.
            Request request = new Request.Builder()
                    .url(app.getLinkedInAccessTokenUrl())
                    .post(new FormBody.Builder()
                            .add("grant_type", "authorization_code")
                            .add("code", code)
                            .add("redirect_uri", app.getLinkedInCallbackUrl())
                            .add("client_id", app.getLinkedInAppId())
                            .add("client_secret", app.getLinkedInSecret())
                            .build())
                    .build();
            response = networkUtils.execute(request);
            // A null response and any non-2xx status are both treated as a refusal.
            if (response == null || !response.isSuccessful()) {
                DDLog.e(TAG, "LinkedIn refused the authorization code: " + response);
                return null;
            }
            // This reads the whole body. A body that is not a JSON object throws, and the catch
            // below handles it.
            JsonObject json = new JsonParser().parse(response.body().string()).getAsJsonObject();
            // A 2xx answer without access_token also yields null.
            return json.has("access_token") ? json.get("access_token").getAsString() : null;
        } catch (IOException | RuntimeException e) {
            // RuntimeException: an answer that is not the expected JSON object.
            DDLog.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            // This runs on every path, including the early returns. The response can still be null
            // here if execute threw or returned null.
            networkUtils.close(response);
        }
    }

    /**
     * A null user and a server error both end with the callback receiving null.
     */
    private void connectUser(String accessToken) {
        ServerApi.addOAuthToken(OAuthPartner.LINKEDIN, accessToken, mSaveUser, new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> response) {
                User user = response.getValue();
                if (user == null) {
                    mLoginCallback.onResult(null);
                    return;
                }
                if (mSaveUser) {
                    // Only in save mode does the answer replace the signed-in user. In
                    // connect-only mode the user is just passed on in the intent.
                    WelreTorApplication.getInstance().updateUser(user);
                }
                Intent intent = new Intent();
                // The mode marks this result as coming from the LinkedIn flow.
                intent.putExtra(WebOAuthActivity.INTENT_ARG_MODE, WebOAuthActivity.MODE_LINKEDIN);
                intent.putExtra(WebOAuthActivity.INTENT_RESULT_USER, user);
                mLoginCallback.onResult(intent);
            }

            @Override
            protected void handleServerError(ResponseException e) {
                // The base error handling still runs before the login is reported as failed.
                super.handleServerError(e);
                mLoginCallback.onResult(null);
            }
        });
    }
}
