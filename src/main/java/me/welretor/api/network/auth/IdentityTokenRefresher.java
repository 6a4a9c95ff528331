package me.welretor.api.network.auth;

import com.google.gson.JsonParser;

import java.io.IOException;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Gets a new access token from the identity service's token endpoint, synchronously, on the
 * calling (network) thread: with the stored refresh token, or, when allowed and no user is signed
 * in, with the app's own client credentials. The new tokens go to the credential store.
 */
public class IdentityTokenRefresher {

    private static final String TAG = LogUtils.getTag(IdentityTokenRefresher.class);

    public static final String TOKEN_PATH = "/connect/token";

    /**
     * One client for all refreshes, so its connection pool and threads are shared.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    private final IdentityCredentialStore mCredentialStore;
    private final ServiceInfo mServiceInfo;
    /**
     * Read only while building the form; IdentityRetryPolicy sets it around each call.
     */
    private boolean mAllowClientCredentials;
    /**
     * The callback of the request last sent with a token, named in the log when its token cannot
     * be refreshed.
     */
    private NetworkRequestCallBack mApiRequestCallBack;

    public IdentityTokenRefresher(IdentityCredentialStore credentialStore, ServiceInfo serviceInfo) {
        mCredentialStore = credentialStore;
        mServiceInfo = serviceInfo;
    }

    public void setAllowClientCredentials(boolean allowClientCredentials) {
        mAllowClientCredentials = allowClientCredentials;
    }

    public void setApiRequestCallBack(NetworkRequestCallBack apiRequestCallBack) {
        mApiRequestCallBack = apiRequestCallBack;
    }

    /**
     * @return true when a new token was stored
     */
    public synchronized boolean refreshToken() {
        IdentityCredential credential = mCredentialStore.get();
        FormBody.Builder form = new FormBody.Builder()
                .add("client_id", mServiceInfo.getIdentityIdentifier());
        // A stored refresh token takes precedence over client credentials.
        if (StringUtils.isNotBlank(credential.getRefreshToken())) {
            form.add("grant_type", "refresh_token")
                    .add("refresh_token", credential.getRefreshToken());
        } else if (mAllowClientCredentials) {
            form.add("grant_type", "client_credentials")
                    .add("client_secret", mServiceInfo.getIdentitySecret());
        } else {
            // No refresh token and client credentials not allowed: nothing is sent.
            return false;
        }

        Request request = new Request.Builder()
                .url(mServiceInfo.getIdentityUrl() + TOKEN_PATH)
                .post(form.build())
                .build();
        Response response = null;
        try {
            // Blocking call; on Android it must not run on the main thread.
            response = sClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                // The callback's toString names the request in the log; with none set it logs
                // "null".
                DDLog.e(TAG, "Token refresh refused (" + response.code() + ") for " + mApiRequestCallBack);
                return false;
            }
            // string() reads the whole body; the finally block closes the response on every return
            // path.
            String body = response.body().string();
            // A body that is not a JSON object throws here and is caught below as a
            // RuntimeException, so the call returns false.
            mCredentialStore.update(IdentityCredential.fromTokenResponse(new JsonParser().parse(body).getAsJsonObject()));
            return true;
        } catch (IOException | RuntimeException e) {
            DDLog.e(TAG, "Token refresh failed", e);
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
