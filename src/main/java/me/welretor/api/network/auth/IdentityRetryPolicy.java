package me.welretor.api.network.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Retries like Volley's default policy, and on a rejected token (401 or 403) first gets a new one
 * from the identity service; when that fails the request fails at once. It is not a
 * DefaultRetryPolicy on purpose: ApiRequestStack replaces those on every attempt, which would
 * reset the count.
 */
public class IdentityRetryPolicy implements RetryPolicy {

    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;
    private final IdentityTokenRefresher mTokenRefresher;
    private final boolean mAllowClientCredentials;

    public IdentityRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier,
                               IdentityTokenRefresher tokenRefresher, boolean allowClientCredentials) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
        mTokenRefresher = tokenRefresher;
        mAllowClientCredentials = allowClientCredentials;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // The timeout grows before the limit check: 2500 ms with multiplier 1 becomes 5000 ms,
        // then 10000 ms.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        // With maxNumRetries 1 the first retry goes ahead and the second throws; a token refresh
        // also uses up a retry.
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
        if (error instanceof AuthFailureError) {
            // Client credentials are allowed for this one refresh only and switched off right
            // after, so later refreshes through the same refresher do not inherit it.
            mTokenRefresher.setAllowClientCredentials(mAllowClientCredentials);
            boolean refreshed = mTokenRefresher.refreshToken();
            mTokenRefresher.setAllowClientCredentials(false);
            if (!refreshed) {
                throw error;
            }
        }
    }
}
