/*
 * Extends Volley's HurlStack to prepare each request for identity-based authentication before it
 * is sent. When the access token is blank and the ApiRequest allows client credentials, the
 * IdentityTokenRefresher first obtains a token. A Bearer Authorization header is then added for
 * requests that require auth. A missing or default retry policy is replaced by an
 * IdentityRetryPolicy that shares the same refresher.
 */
package me.welretor.api.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.Map;

import me.welretor.api.impl.base.ApiRequest;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.IdentityCredentialStore;
import me.welretor.api.network.auth.IdentityRetryPolicy;
import me.welretor.api.network.auth.IdentityTokenRefresher;

import org.apache.commons.lang3.repacked.StringUtils;
import org.apache.http.HttpResponse;

public class ApiRequestStack extends HurlStack {
    public static final int TIME_OUT = 50 * 1000; // 50 sec
    private final IdentityTokenRefresher mIdentityTokenRefresher;
    private IdentityCredentialStore mCredentialStore;

    public ApiRequestStack(IdentityCredentialStore credentialStore, ServiceInfo info) {
        mCredentialStore = credentialStore;
        mIdentityTokenRefresher = new IdentityTokenRefresher(mCredentialStore, info);
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {

        // Every request sent through this stack must be a NetworkRequester, or this cast throws
        // ClassCastException.
        final ApiRequest apiRequest = ((NetworkRequester) request).getApiRequest();

        if(StringUtils.isBlank(mCredentialStore.get().getAccessToken()) && apiRequest.isClientCredentialAllowed) {
            // Client credentials are enabled only around this single refresh and switched off
            // again right after it.
            mIdentityTokenRefresher.setAllowClientCredentials(true);
            mIdentityTokenRefresher.refreshToken();
            mIdentityTokenRefresher.setAllowClientCredentials(false);
        }

        if (apiRequest.isAuthRequired) {
            // The header carries whatever token the store holds at this point, including one just
            // refreshed above; additionalHeaders must therefore be a mutable map.
            additionalHeaders.put("Authorization", "Bearer " + mCredentialStore.get().getAccessToken());
            mIdentityTokenRefresher.setApiRequestCallBack(apiRequest.networkRequestCallBack);

        }

        // Any policy other than DefaultRetryPolicy is left in place untouched.
        if (request.getRetryPolicy() == null || request.getRetryPolicy() instanceof DefaultRetryPolicy) {
            RetryPolicy policy = new IdentityRetryPolicy(TIME_OUT, apiRequest.retryCount, 1,mIdentityTokenRefresher, apiRequest.isClientCredentialAllowed);
            request.setRetryPolicy(policy);
        }

        return super.performRequest(request, additionalHeaders);
    }
}
