/*
 * Copies ten property keys onto a fresh ServiceInfo once, in the constructor. getServiceInfo then
 * returns that same instance on every call, so a later change made through its setters is seen by
 * every holder.
 */
package me.welretor.api;

import java.util.Properties;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * Reads the service settings of api.properties into a ServiceInfo. A missing key leaves its value
 * null.
 */
public class ServiceFactory {

    /**
     * Keys looked up in the Properties given to the constructor; renaming one here changes which
     * entry is read.
     */
    public static final String API_V2_URL = "api.v2_url";
    public static final String API_EXHIBITOR_URL = "api.exhibitor_url";
    public static final String API_CHAT_URL = "api.chat_url";
    public static final String API_CHAT_WSS_URL = "api.chat_wss_url";
    public static final String API_VERSION = "api.version";
    public static final String IDENTITY_URL = "api.identity_url";
    public static final String IDENTITY_IDENTIFIER = "api.identity_identifier";
    public static final String IDENTITY_SECRET = "api.identity_secret";
    public static final String BUNDLE_ID = "api.bundle_id";
    public static final String BUNDLE_SECRET = "api.bundle_secret";

    private final ServiceInfo serviceInfo;

    /**
     * Properties.getProperty also looks in any default Properties chained to props before it falls
     * back to null.
     */
    public ServiceFactory(Properties props) {
        serviceInfo = new ServiceInfo();
        serviceInfo.setApiV2Url(props.getProperty(API_V2_URL));
        serviceInfo.setExhibitorApiUrl(props.getProperty(API_EXHIBITOR_URL));
        serviceInfo.setApiChatUrl(props.getProperty(API_CHAT_URL));
        serviceInfo.setApiChatWSSUrl(props.getProperty(API_CHAT_WSS_URL));
        serviceInfo.setApiVersion(props.getProperty(API_VERSION));
        serviceInfo.setIdentityUrl(props.getProperty(IDENTITY_URL));
        serviceInfo.setIdentityIdentifier(props.getProperty(IDENTITY_IDENTIFIER));
        serviceInfo.setIdentitySecret(props.getProperty(IDENTITY_SECRET));
        serviceInfo.setBundleId(props.getProperty(BUNDLE_ID));
        serviceInfo.setBundleSecret(props.getProperty(BUNDLE_SECRET));
    }

    /**
     * Returns the instance built in the constructor, not a copy.
     */
    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}
