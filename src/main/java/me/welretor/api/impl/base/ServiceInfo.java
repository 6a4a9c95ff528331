/*
 * A plain holder of ten strings, each with a getter and setter. Nothing is validated, so any value
 * may be null. Because one instance is shared, a setter call changes what every service holding it
 * uses from then on.
 */
package me.welretor.api.impl.base;

/**
 * Where the services live and who the app is to them, as read from api.properties by
 * ServiceFactory. One instance is shared by every service.
 */
public class ServiceInfo {

    /**
     * These three base URLs are joined to path fragments by BaseService with one added "/", so
     * they should not end in a slash.
     */
    private String apiV2Url;
    private String exhibitorApiUrl;
    private String apiChatUrl;
    /**
     * The chat socket address, kept apart from apiChatUrl, which BaseService uses for HTTP chat
     * calls.
     */
    private String apiChatWSSUrl;
    private String apiVersion;
    private String identityUrl;
    private String identityIdentifier;
    private String identitySecret;
    /**
     * Bundle id and secret are the app credentials that, per SigningMethod, sign requests together
     * with a user token.
     */
    private String bundleId;
    private String bundleSecret;

    public String getApiV2Url() {
        return apiV2Url;
    }

    public void setApiV2Url(String apiV2Url) {
        this.apiV2Url = apiV2Url;
    }

    public String getExhibitorApiUrl() {
        return exhibitorApiUrl;
    }

    public void setExhibitorApiUrl(String exhibitorApiUrl) {
        this.exhibitorApiUrl = exhibitorApiUrl;
    }

    public String getApiChatUrl() {
        return apiChatUrl;
    }

    public void setApiChatUrl(String apiChatUrl) {
        this.apiChatUrl = apiChatUrl;
    }

    public String getApiChatWSSUrl() {
        return apiChatWSSUrl;
    }

    public void setApiChatWSSUrl(String apiChatWSSUrl) {
        this.apiChatWSSUrl = apiChatWSSUrl;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getIdentityUrl() {
        return identityUrl;
    }

    public void setIdentityUrl(String identityUrl) {
        this.identityUrl = identityUrl;
    }

    /**
     * The app's client id at the identity service.
     */
    public String getIdentityIdentifier() {
        return identityIdentifier;
    }

    public void setIdentityIdentifier(String identityIdentifier) {
        this.identityIdentifier = identityIdentifier;
    }

    public String getIdentitySecret() {
        return identitySecret;
    }

    public void setIdentitySecret(String identitySecret) {
        this.identitySecret = identitySecret;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getBundleSecret() {
        return bundleSecret;
    }

    public void setBundleSecret(String bundleSecret) {
        this.bundleSecret = bundleSecret;
    }
}
