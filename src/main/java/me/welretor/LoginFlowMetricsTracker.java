package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Login-flow flags that the sign-in metrics report, kept as one JSON record in its own preferences
 * file so that they outlive the per-event preferences, which are cleared on every event change.
 */
public class LoginFlowMetricsTracker {

    private static final String PREFS_NAME = "LoginFlowMetrics";
    private static final String KEY_TRACKER = "loginFlowMetricsTracker";
    /**
     * Gson leaves static fields out, so only the four flags are stored.
     */
    private static final Gson sGson = new Gson();

    /**
     * True until a first login has completed on this install.
     */
    private boolean initialLogin = true;
    /**
     * True while the profile-filler checkpoint of the current login is still to be sent.
     */
    private boolean loginFlowProgress = true;
    /**
     * Written by the setters below and stored with the record.
     */
    private boolean enterPasswordActivityCalled;
    private boolean ssoLoginSuccess;

    /**
     * Returns the stored tracker, or a new one with its defaults when none was saved yet.
     */
    public static LoginFlowMetricsTracker getLoginFlowMetricsTracker(Context context) {
        String json = getPrefs(context).getString(KEY_TRACKER, null);
        // Gson builds the tracker through the implicit no-argument constructor, so a flag missing
        // from the stored JSON keeps its initial value. A stored "null" or empty record parses to
        // null and falls back to the defaults.
        LoginFlowMetricsTracker tracker = json == null ? null : sGson.fromJson(json, LoginFlowMetricsTracker.class);
        return tracker == null ? new LoginFlowMetricsTracker() : tracker;
    }

    public static void saveLoginFlowMetricsTracker(Context context, LoginFlowMetricsTracker tracker) {
        // apply writes to disk in the background. It updates the in-memory preferences at once, so
        // a read right after already sees the new record.
        getPrefs(context).edit().putString(KEY_TRACKER, sGson.toJson(tracker)).apply();
    }

    /**
     * Same as saveLoginFlowMetricsTracker.
     */
    public static void save(Context context, LoginFlowMetricsTracker tracker) {
        saveLoginFlowMetricsTracker(context, tracker);
    }

    /**
     * Drops the stored record and puts this tracker back to its defaults; the caller saves it
     * again if it changes a flag afterwards.
     */
    public void clear(Context context) {
        // With the key gone, the next getLoginFlowMetricsTracker returns a fresh tracker with the
        // same defaults set below.
        getPrefs(context).edit().remove(KEY_TRACKER).apply();
        initialLogin = true;
        loginFlowProgress = true;
        enterPasswordActivityCalled = false;
        ssoLoginSuccess = false;
    }

    public boolean getInitialLogin() {
        return initialLogin;
    }

    public void setInitialLogin(boolean initialLogin) {
        this.initialLogin = initialLogin;
    }

    public boolean getLoginFlowProgess() {
        return loginFlowProgress;
    }

    public void setLoginFlowProgress(boolean loginFlowProgress) {
        this.loginFlowProgress = loginFlowProgress;
    }

    public void setEnterPasswordActivityCalled(boolean enterPasswordActivityCalled) {
        this.enterPasswordActivityCalled = enterPasswordActivityCalled;
    }

    public void setSSOLoginSuccess(boolean ssoLoginSuccess) {
        this.ssoLoginSuccess = ssoLoginSuccess;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
