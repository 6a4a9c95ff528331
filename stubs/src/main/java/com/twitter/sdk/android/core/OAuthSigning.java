// Stand-in for Twitter Kit, a sign-in service that cannot be had here: it keeps the kit's
// configuration and session, signs requests for real, and its sign-in always fails.
package com.twitter.sdk.android.core;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;

/** Signs with the served signpost library; the connection is only opened, never connected. */
public class OAuthSigning {

    private final TwitterAuthConfig authConfig;
    private final TwitterAuthToken authToken;

    public OAuthSigning(TwitterAuthConfig authConfig, TwitterAuthToken authToken) {
        this.authConfig = authConfig;
        this.authToken = authToken;
    }

    /**
     * postParams is ignored here, so form parameters never enter the signature, unlike Twitter
     * Kit.
     */
    public String getAuthorizationHeader(String method, String url, Map<String, String> postParams) {
        try {
            DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(authConfig.getConsumerKey(),
                    authConfig.getConsumerSecret());
            consumer.setTokenWithSecret(authToken.token, authToken.secret);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            consumer.sign(connection);
            return connection.getRequestProperty("Authorization");
        } catch (Exception e) {
            throw new TwitterException(e.getMessage());
        }
    }
}
