/*
 * Drives the sign-in flow as a state machine. Each time a step is needed, launchNextActivity asks
 * OnboardingState for the current state and starts the matching screen for a result. When a screen
 * returns, onActivityResult either advances by asking the state again or, on cancel, finishes or
 * reroutes depending on the request code. An automatic login code from the launching intent is
 * kept both in a field and in OnboardingState, and it is cleared once used or once the flow falls
 * back to email entry. Authentication callbacks store the user through StateManager and then
 * re-enter launchNextActivity.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import me.welretor.EventConfigManager;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.onboarding.IdentityAuthenticator;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.linkedinprofileimporter.LinkedInProfileActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

public class OnboardingFlowActivity extends AppCompatActivity implements IdentityAuthenticator.AuthenticatorListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult compares them to choose
     * what a cancelled step does, so each screen needs its own distinct value.
     */
    public static final int ENTER_EMAIL_ACTIVITY = 1;
    public static final int ENTER_PASSWORD_ACTIVITY = 2;
    public static final int ENTER_SSO_LOGIN_ACTIVITY = 6;
    private static final int AUTOMATIC_LOGIN_REQUEST_ACTIVITY = 7;
    public static final int OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY = 8;
    private static final int CHOOSE_EVENT_ACTIVITY = 3;
    public static final int PROFILE_FILLER_ACTIVITY = 4;
    private static final int CONFIG_DOWNLOAD_ACTIVITY = 5;

    /**
     * Intent extra read in onCreate; when true, the task is moved to the back right after the
     * first step has been launched.
     */
    public static final String EXTRA_START_IN_BACKGROUND = "EXTRA_START_IN_BACKGROUND";
    public static final String AUTOMATIC_LOGIN_CODE = "automaticLoginCode";

    private MetricSessionHandler mMetricSessionHandler;

    private OnboardingState state;
    private String mAutomaticLoginCode;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of this activity to the top and closes
     * the screens above it, instead of stacking a second flow.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, OnboardingFlowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same as the plain intent, plus the code that onCreate hands to setAutomaticLoginCode.
     */
    public static Intent createIntent(Context context, @NonNull String automaticLoginCode) {
        Intent intent = new Intent(context, OnboardingFlowActivity.class);
        intent.putExtra(AUTOMATIC_LOGIN_CODE, automaticLoginCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Builds on the one-argument factory, so the clear-top flag is kept.
     */
    public static Intent createIntent(Context context, boolean startInBackground) {
        Intent intent = createIntent(context);
        intent.putExtra(EXTRA_START_IN_BACKGROUND, startInBackground);
        return intent;
    }

    @Override
    public void onAuthenticationSuccess(GlobalUser globalUser) {
        String email = globalUser.getUserName();

        StateManager.keepUsername(this, email);
        StateManager.setGlobalUser(this, globalUser);
        StateManager.setAutomaticLoginIdentifier(this, null);

        launchNextActivity();
    }

    @Override
    public void onAuthenticationError(String email, ResponseException exception) {
        DDLog.e(exception.getMessage(), exception);
        Toast.makeText(this, getString(R.string.magic_link_error), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        state = new OnboardingState(this);

        // Stored in the state object before the first launch so the first routing decision sees
        // it.
        setAutomaticLoginCode(getIntent().getStringExtra(AUTOMATIC_LOGIN_CODE));

        launchNextActivity();

        Intent intent = getIntent();
        // Checked after launchNextActivity, so the first step is already started when the task
        // goes behind other apps.
        if (intent != null && intent.getBooleanExtra(EXTRA_START_IN_BACKGROUND, false)) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the app as backgrounded only when the whole app has left the foreground, not
        // when this activity is merely covered by a step screen it started.
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from any step means that step is done; the next screen is derived again from
        // the stored state, not from requestCode.
        if (resultCode == RESULT_OK) {
            this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            launchNextActivity();
        }
        else if (resultCode == RESULT_CANCELED) {
            // Reverse slide, to show that the user is going back.
            this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            // Cancelling the first screen (email or SSO) leaves onboarding entirely. Cancelling
            // the profile step returns to event choice. Any other cancel re-runs the router, which
            // may reopen the same step.
            if (requestCode == ENTER_EMAIL_ACTIVITY || requestCode == ENTER_SSO_LOGIN_ACTIVITY) {
                finish();
            } else if (requestCode == PROFILE_FILLER_ACTIVITY) {
                startEventChooserActivity();
            } else {
                launchNextActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mMetricSessionHandler.onAppReturnedToForeground();
    }

    /**
     * Each case maps one state to one launcher; if the state matches none of the listed cases,
     * nothing is started.
     */
    private void launchNextActivity() {
        OnboardingState.State currentState = state.getOnboardingState();

        switch (currentState) {
            case STARTING:
                startEnterEmailActivity();
                break;
            case SSO_LOGIN:
                startSSOLoginActivity();
                break;
            case ENTER_PASSWORD:
                startEnterPasswordActivity();
                break;
            case CHOOSE_EVENT:
                startEventChooserActivity();
                break;
            case CONFIG_DOWNLOAD:
                startConfigActivity();
                break;
            case FILL_PROFILE:
                startProfileActivity();
                break;
            case REQUEST_AUTOMATIC_LOGIN_EMAIL:
                startRequestAutomaticLoginActivity();
                break;
            case AUTMATIC_LOGIN_AUTHENTICATION:
                startAutomaticLogin();
                break;
            case OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY:
                startOfflineDownloadActivity();
                break;
            case MAIN_ACTIVITY:
                startMainActivity();
                break;
        }
    }

// ----- START ACTIVITIES -----

    private void startOfflineDownloadActivity() {
        Intent intent = new Intent(OnboardingFlowActivity.this, OfflineFileDownloadPermissionActivity.class);
        startActivityForResult(intent, OFFLINE_DOWNLOAD_PERMISSION_ACTIVITY);
    }

    private void startConfigActivity() {
        Intent intent = new Intent(OnboardingFlowActivity.this, ConfigDownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The current event config from EventConfigManager is handed to the download screen under
        // the "event" extra.
        intent.putExtra("event", EventConfigManager.getInstance(this).getEventConfig());
        startActivityForResult(intent, CONFIG_DOWNLOAD_ACTIVITY);
    }

    private void startProfileActivity() {
        Intent intent;
        // The LinkedIn importer is chosen when this cloud setting check returns true; otherwise
        // the plain profile form is used. Both report under the same request code.
        if (CloudConfigFileManager.isSettingEnabled(this, CloudConfigSetting.ENABLE_LINKEDIN_PROFILE_IMPORT, true)) {
            intent = new Intent(OnboardingFlowActivity.this, LinkedInProfileActivity.class);
        } else {
            intent = new Intent(OnboardingFlowActivity.this, CreateProfileActivity.class);
        }
        startActivityForResult(intent, PROFILE_FILLER_ACTIVITY);
    }

    private void startEnterEmailActivity() {
        // Reaching email entry while a code is still held means automatic login was not used. The
        // user is told the link failed, and the code is dropped so the toast is not shown again.
        if (StringUtils.isNotBlank(mAutomaticLoginCode)) {
            Toast.makeText(this, getString(R.string.magic_link_error), Toast.LENGTH_SHORT).show();
            setAutomaticLoginCode(null);
        }
        Intent intent = new Intent(OnboardingFlowActivity.this, SigninEnterEmailActivity.class);
        startActivityForResult(intent,  ENTER_EMAIL_ACTIVITY);
    }

    private void startSSOLoginActivity() {
        Intent intent = new Intent(OnboardingFlowActivity.this, SSOLoginActivity.class);
        startActivityForResult(intent, ENTER_SSO_LOGIN_ACTIVITY);
    }

    private void startEnterPasswordActivity() {
        Intent intent = new Intent(OnboardingFlowActivity.this, SigninEnterPasswordActivity.class);
        startActivityForResult(intent, ENTER_PASSWORD_ACTIVITY);
    }

    private void startRequestAutomaticLoginActivity() {
        Intent intent = new Intent(OnboardingFlowActivity.this, AutomaticLoginActivity.class);
        startActivityForResult(intent, AUTOMATIC_LOGIN_REQUEST_ACTIVITY);
    }

    private void startEventChooserActivity() {
        Intent intent = new Intent(OnboardingFlowActivity.this, SignInEventPickerActivity.class);
        startActivityForResult(intent, CHOOSE_EVENT_ACTIVITY);
    }

    private void startAutomaticLogin() {
        // This activity is both the context and the listener, so the outcome arrives in
        // onAuthenticationSuccess or onAuthenticationError.
        IdentityAuthenticator identityAuthenticator = new IdentityAuthenticator(this, this);
        identityAuthenticator.authenticateMagicLinkCode(
                mAutomaticLoginCode,
                StateManager.getAutomaticLoginIdentifier(this));
        // Cleared as soon as the request is made, both here and in the state, so this activity
        // sends the code at most once.
        setAutomaticLoginCode(null);
    }

    /**
     * Keeps the field and OnboardingState in step; change the code only through this method.
     */
    private void setAutomaticLoginCode(String code) {
        mAutomaticLoginCode = code;
        state.setAutomaticLoginCode(code);
    }

    private void startMainActivity() {
        // Before leaving onboarding, the tracker is marked as no longer the initial login and as
        // having passed password entry, then saved.
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        loginFlowMetricsTracker.setInitialLogin(false);
        loginFlowMetricsTracker.setEnterPasswordActivityCalled(true);
        loginFlowMetricsTracker.save(OnboardingFlowActivity.this, loginFlowMetricsTracker);

        Utils.startMainActivity(this);
        // Finishing removes the onboarding host, so going back from the main screen does not
        // return into the flow.
        finish();
    }
}
