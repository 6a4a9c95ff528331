package me.welretor.ui.onboarding;

import android.content.Context;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Works out the next sign-in step from what is saved: a pending automatic login code, the
 * remembered user name, the signed-in global user, the chosen event, its download and the
 * profile. Nothing is cached, so each call reflects the latest saved state.
 */
public class OnboardingState {

    public enum State {
        STARTING,
        SSO_LOGIN,
        ENTER_PASSWORD,
        REQUEST_AUTOMATIC_LOGIN_EMAIL,
        AUTMATIC_LOGIN_AUTHENTICATION,
        CHOOSE_EVENT,
        CONFIG_DOWNLOAD,
        FILL_PROFILE,
        OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY,
        MAIN_ACTIVITY
    }

    private final Context mContext;
    /**
     * Held only in memory, unlike everything else read here, and it wins over every saved state
     * until set to null.
     */
    private String mAutomaticLoginCode;

    public OnboardingState(Context context) {
        mContext = context;
    }

    /**
     * A code that is not blank makes the next step its authentication; null clears it.
     */
    public void setAutomaticLoginCode(String automaticLoginCode) {
        mAutomaticLoginCode = automaticLoginCode;
    }

    public State getOnboardingState() {
        // Checked first, so a pending code is authenticated even when a user is already signed in.
        if (StringUtils.isNotBlank(mAutomaticLoginCode)) {
            return State.AUTMATIC_LOGIN_AUTHENTICATION;
        }

        // A signed-in user is saved as the global user; signing out clears it.
        if (StateManager.getGlobalUser(mContext) == null) {
            // Not signed in yet: SSO apps sign in on the web, the others ask for the user name
            // first and then for the password or, with the identity service, offer a login link.
            if (mContext.getResources().getBoolean(R.bool.sso_login)) {
                // SSO apps never use the remembered user name.
                return State.SSO_LOGIN;
            }
            // Blank includes whitespace only, which sends the flow back to asking for the name.
            if (StringUtils.isBlank(StateManager.getUsername(mContext))) {
                return State.STARTING;
            }
            if (mContext.getResources().getBoolean(R.bool.identity_service_authentication)) {
                return State.REQUEST_AUTOMATIC_LOGIN_EMAIL;
            }
            return State.ENTER_PASSWORD;
        }

        // The event user is saved only once the user was linked to the chosen event.
        if (!StateManager.isLoggedIn(mContext)
                || StringUtils.isEmpty(EventConfigManager.getInstance(mContext).getEventConfig().getId())) {
            return State.CHOOSE_EVENT;
        }
        // The assets too: an upgrade marks them for downloading again.
        if (!StateManager.isConfigDownloaded(mContext) || !StateManager.isAssetsDownloaded(mContext)) {
            return State.CONFIG_DOWNLOAD;
        }

        User user = StateManager.getUser(mContext);
        // With no saved user, or in guest mode, the profile step is skipped.
        if (user != null && !user.isProfileSetup() && !StateManager.isGuestMode(mContext)) {
            return State.FILL_PROFILE;
        }
        // Off when the setting is absent; once the screen has been seen it is not shown again.
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_OFFLINE_FILES_DOWNLOAD, false)
                && !StateManager.hasSeenOfflineFilesDownloadScreen(mContext)) {
            return State.OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY;
        }
        return State.MAIN_ACTIVITY;
    }

    /**
     * Signs the user out and drops the chosen event, so the flow starts over; the remembered user
     * name is kept only when asked.
     */
    public void clearUserAndEvent(boolean shouldRetainEmailAddress) {
        WelreTorApplication.getInstance().setLoggedOut(shouldRetainEmailAddress);
    }
}
