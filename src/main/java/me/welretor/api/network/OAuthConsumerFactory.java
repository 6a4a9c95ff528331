package me.welretor.api.network;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.SigningMethod;
import me.welretor.model.GlobalUser;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Makes the OAuth consumer that signs one request: the bundle credentials as consumer key pair,
 * and as token the pair the signing method names, when there is one.
 */
public class OAuthConsumerFactory {

    private final SigningMethod mSigningMethod;
    private final String mBundleId;
    private final String mBundleSecret;

    public OAuthConsumerFactory(SigningMethod signingMethod, String bundleId, String bundleSecret) {
        mSigningMethod = signingMethod;
        mBundleId = bundleId;
        mBundleSecret = bundleSecret;
    }

    /**
     * A DefaultOAuthConsumer, since OAuthStack signs an HttpURLConnection.
     */
    public OAuthConsumer create() {
        // Bundle id and secret are the consumer pair; with no token set, requests are signed with
        // that pair alone.
        OAuthConsumer consumer = new DefaultOAuthConsumer(mBundleId, mBundleSecret);
        // A new consumer per call, so each request reads the current signed-in state.
        WelreTorApplication app = WelreTorApplication.getInstance();
        if (mSigningMethod == SigningMethod.GLOBAL_USER_PASSWORD_TOKEN) {
            GlobalUser globalUser = StateManager.getGlobalUser(app);
            // No stored global user: no token is set.
            if (globalUser != null) {
                consumer.setTokenWithSecret(globalUser.getId(), globalUser.getPasswordToken());
            }
        } else if (mSigningMethod == SigningMethod.USER_PASSWORD_TOKEN) {
            String userId = StateManager.getUserId(app);
            // A blank user id means no signed-in user, and the password token is not read.
            if (StringUtils.isNotBlank(userId)) {
                consumer.setTokenWithSecret(userId, StateManager.getPasswordToken(app));
            }
        }
        return consumer;
    }
}
