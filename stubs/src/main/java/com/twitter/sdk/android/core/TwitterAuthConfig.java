// Stand-in for Twitter Kit, a sign-in service that cannot be had here: it keeps the kit's
// configuration and session, signs requests for real, and its sign-in always fails.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Null key or secret is accepted here; Twitter Kit throws.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
