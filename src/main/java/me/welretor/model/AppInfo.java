/*
 * Read-only app settings model: its fields carry branding, login and privacy-policy options plus
 * asset proxying and session timeout settings. They are exposed only through getters, with the id
 * and update time inherited from BaseModel.
 */
package me.welretor.model;

import java.util.Date;

public class AppInfo extends BaseModel {

    /**
     * These defaults are public and not final. Each instance takes their values when its field
     * initializers run, so a later change to them only affects objects built afterwards.
     */
    public static boolean DEFAULT_ARE_ASSETS_PROXIED_VALUE = false;
    public static boolean DEFAULT_HAS_SESSION_TIMEOUT_VALUE = true;
    /**
     * Counted in seconds, as getSessionTimeoutInSeconds reports, so 600 is ten minutes.
     */
    public static int DEFAULT_SESSION_TIMEOUT_EXPIRATION_VALUE = 600;

    private String name;
    private boolean canRegister;
    private boolean isEmailLogin;
    private String primaryColor;
    private String privacyPolicyUrl;
    private boolean isPrivacyPolicyConfirmationEnabled;
    private boolean areAssetsProxied = DEFAULT_ARE_ASSETS_PROXIED_VALUE;
    private boolean hasSessionTimeout = DEFAULT_HAS_SESSION_TIMEOUT_VALUE;
    private int sessionTimeout = DEFAULT_SESSION_TIMEOUT_EXPIRATION_VALUE;

    @Override
    public Date getUpdated() {
        return this.updated;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public boolean canRegister() {
        return this.canRegister;
    }

    public boolean isEmailLogin() {
        return this.isEmailLogin;
    }

    public String getPrimaryColor() {
        return this.primaryColor;
    }

    public boolean isPrivacyPolicyConfirmationEnabled() {
        return this.isPrivacyPolicyConfirmationEnabled;
    }

    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    public boolean areAssetsProxied() {
        return this.areAssetsProxied;
    }

    public boolean hasSessionTimeout() {
        return this.hasSessionTimeout;
    }

    /**
     * Independent of hasSessionTimeout: this value is returned whatever that flag says.
     */
    public int getSessionTimeoutInSeconds() {
        return this.sessionTimeout;
    }
}
