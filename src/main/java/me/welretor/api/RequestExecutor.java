/*
 * Builds OAuth-signed API URLs. The consumer is the bundle id and key, and the token comes from
 * either the stored user credentials or the global user, chosen by SigningMethod. The setters only
 * store state that signWithOAuth reads later, so bundle credentials must be set before any signing
 * call. Signing failures are logged, and the caller still gets a URL back.
 */
package me.welretor.api;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.StateManager;
import me.welretor.model.GlobalUser;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

public class RequestExecutor {
	
	/**
	 * Logging tag
	 */
	private static final String TAG = LogUtils.getTag(RequestExecutor.class);
	
	/**
	 * User token pair used only by SigningMethod.USER_PASSWORD_TOKEN; both are null after
	 * ServiceProvider.clearCredentials.
	 */
	private String userId;
	private String passwordToken;
	
	/**
	 * Consumer key pair passed to every CommonsHttpOAuthConsumer this class creates.
	 */
	private String bundleId;
	private String bundleKey;
	
	public void setCredentials(String userId, String passwordToken) {
		this.userId = userId;
		this.passwordToken = passwordToken;
	}
	
	public void setBundleCredentials(String bundleId, String bundleKey) {
		this.bundleId = bundleId;
		this.bundleKey = bundleKey;
	}
	
	public String signWithOAuth(String url, SigningMethod signingMethod) {
		try {
			// Picks the separator from whether the URL already has a query, so "/feed" becomes
			// "/feed?authbypasstoken=true" and "/feed?a=1" becomes
			// "/feed?a=1&authbypasstoken=true".
			if(url.contains("?"))
				url += "&";
			else
				url += "?";
		
			url+="authbypasstoken=true";
			OAuthConsumer consumer = new CommonsHttpOAuthConsumer(bundleId, bundleKey);
			url+="&isbundlecredentials=1";

			// The application id is appended only when a config and a non-null id exist. With id
			// "7", "/feed" ends as
			// "/feed?authbypasstoken=true&isbundlecredentials=1&applicationid=7" before signing.
			EventConfigManager eventConfigManager = EventConfigManager.getInstance(WelreTorApplication.getInstance());
			if (eventConfigManager != null && eventConfigManager.getEventConfig() != null) {
				String applicationId = eventConfigManager.getEventConfig().getId();
				if (applicationId != null) {
					url += "&applicationid=" + applicationId;
				}
			}

			// The token must be set before consumer.sign, because signing reads the token held by
			// the consumer.
			signRequest(consumer, signingMethod);

			return consumer.sign(url);
		} catch (OAuthMessageSignerException | OAuthExpectationFailedException | OAuthCommunicationException e) {
			DDLog.e(TAG, e.getLocalizedMessage(), e);
		}
		
		// Reached only after a signing exception; this URL already has the extra query parameters
		// but no OAuth signature.
		return url;
	}

	/**
	 * Defaults to the global user's token, not the credentials set through setCredentials.
	 */
	public String signWithOAuth(String url) {
		return signWithOAuth(url, SigningMethod.GLOBAL_USER_PASSWORD_TOKEN);
	}

	/**
	 * Sets the token on the OAuthConsumer according to the signing method
	 * @param consumer The OAuthConsumer
	 * @param signingMethod The signing method to use.
	 */
	protected void signRequest(OAuthConsumer consumer, SigningMethod signingMethod) {
		// If the chosen credentials are absent (null userId or no global user), or the method is
		// any other value, no token is set and the URL is signed with the consumer key alone.
		switch (signingMethod) {
			case USER_PASSWORD_TOKEN:
				if (userId != null) {
					consumer.setTokenWithSecret(userId, passwordToken);
				}
				break;
			case GLOBAL_USER_PASSWORD_TOKEN:
				GlobalUser globalUser = StateManager.getGlobalUser(WelreTorApplication.getInstance());
				if (globalUser != null) {
					consumer.setTokenWithSecret(globalUser.getId(), globalUser.getPasswordToken());
				}
				break;
			default:
				break;
		}
	}

}
