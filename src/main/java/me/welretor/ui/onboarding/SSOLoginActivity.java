/*
 * Runs a single sign-on login by launching WebOAuthActivity for a result as soon as it is created,
 * then reports to its caller with RESULT_OK or RESULT_CANCELED. The web screen either returns the
 * user's details directly, which are stored through StateManager, or returns an authorization code
 * that AuthenticationHandler exchanges. The callbacks of that exchange are routed to
 * handleAuthSuccess or handleAuthError. An install id is created and persisted on first use. Any
 * failure shows a toast and cancels, which makes OnboardingFlowActivity close the flow.
 */
package me.welretor.ui.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import java.util.Date;
import java.util.UUID;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

public class SSOLoginActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * Request code for the web login; onActivityResult checks it together with the result code.
     */
    private final static int SSO_ACTIVITY = 0;

    private AuthenticationHandler mAuthenticationHandler;
    protected MetricSessionHandler mMetricSessionHandler;

    private String mInstallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.signin_sso, (ViewGroup) findViewById(R.id.contentSection), true);

        mContext = this;

        ButterKnife.bind(this);

        // A random UUID is generated only when no install id is stored, so later runs reuse the
        // same id.
        if (StringUtils.isEmpty(StateManager.getInstallId(this))) {
            mInstallId = UUID.randomUUID().toString();
            StateManager.keepInstallId(this, mInstallId);
        } else {
            mInstallId = StateManager.getInstallId(SSOLoginActivity.this);
        }

        mMetricSessionHandler = MetricSessionHandler.getInstance(this);
        mAuthenticationHandler = new AuthenticationHandler(this);
        // Outcomes of the code exchange are forwarded to this activity's own success and error
        // handlers.
        mAuthenticationHandler.setListener(new AuthenticationHandler(SSOLoginActivity.this) {
            @Override
            public void onAuthenticationSuccess(GlobalUser globalUser) {
                SSOLoginActivity.this.handleAuthSuccess(globalUser);
            }

            @Override
            public void onAuthenticationError(String email, ResponseException exception) {
                SSOLoginActivity.this.handleAuthError(exception);
            }
        });

        // The web login starts at once; this screen itself only shows the signin_sso layout.
        launchSSOLoginActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other combination, including a cancelled web screen, is treated as a failed login.
        if (requestCode == SSO_ACTIVITY && resultCode == RESULT_OK) {
            // mode 3: credentials returned directly, otherwise an authorization code to exchange
            int mode = data.getIntExtra("MODE", 3);
            if(mode == 3){
                storeEmail(data);
                storeGlobalUser(data);
                trackSSOSuccessMetric();
                setResult(RESULT_OK);
                finish();
            }else{
                // The exchange uses the redirect URI from resources. Its result arrives through
                // the listener set in onCreate, whose handlers finish this activity.
                mAuthenticationHandler.authenticateCode(data.getStringExtra("IS_AUTH_CODE"), getResources().getString(R.string.sso_url_IS_redirect_uri));
            }
        }else{
            handleAuthError(new ResponseException("Failed to login with SSO"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMetricSessionHandler.onAppReturnedToForeground();
        // The loginFlowStart checkpoint is sent on every resume, including the return from the web
        // screen.
        trackSSOLoadingMetric();
    }

    private void handleAuthSuccess(GlobalUser globalUser) {
        String email = globalUser.getUserName();

        StateManager.keepUsername(this, email);
        StateManager.setGlobalUser(this, globalUser);
        setResult(RESULT_OK);
        finish();
    }

    private void handleAuthError(ResponseException exception) {
        DDLog.e(exception.getMessage(), exception);
        Toast.makeText(this, getString(R.string.authentication_failed_sso), Toast.LENGTH_SHORT).show();
        // RESULT_CANCELED for this SSO step makes the onboarding host finish the whole flow.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void launchSSOLoginActivity() {
        // Mode 3 is the default; the identity_service_authentication resource switches it to mode
        // 5. onActivityResult reads a MODE extra from the result, also defaulting to 3.
        int mode = 3;
        if (getResources().getBoolean(R.bool.identity_service_authentication)) {
            mode = 5;
        }
        Intent intent = new Intent(this, WebOAuthActivity.class);
        intent.putExtra("MODE", mode);
        startActivityForResult(intent, SSO_ACTIVITY);
    }

    private void storeEmail(Intent data) {
        String email = data.getStringExtra("USER_EMAIL");
        // A missing or empty email leaves the stored username unchanged.
        if (!StringUtils.isEmpty(email)) {
            keepUserEmail(email);
        }
    }

    private GlobalUser storeGlobalUser(Intent data) {

        // Built from the result extras, with the update time set to now, and stored as the current
        // global user.
        GlobalUser globalUser = new GlobalUser();

        globalUser.setId(data.getStringExtra("GLOBAL_USER_ID"));
        globalUser.setEmailAddress(data.getStringExtra("USER_EMAIL"));
        globalUser.setPasswordToken(data.getStringExtra("TOKEN"));
        globalUser.setUpdated(new Date());
        StateManager.setGlobalUser(this, globalUser);

        return globalUser;
    }

    protected void keepUserEmail(String email) {
        StateManager.keepUsername(this, email);
    }

    private void trackSSOLoadingMetric() {
        boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext).getInitialLogin();
        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("loginFlowStart")
                .addMetadata("InitialLogin", isInitialLogin)
                .addMetadata("InitialView", "web")
                .track();
    }

    private void trackSSOSuccessMetric() {
        // The SSO success flag is saved to the tracker before the checkpoint metric is sent.
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext);
        loginFlowMetricsTracker.setSSOLoginSuccess(true);
        LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(mContext, loginFlowMetricsTracker);
        boolean isInitialLogin = loginFlowMetricsTracker.getInitialLogin();

        MetricBuilder.create()
                .setMetricType("checkpoint")
                .setIdentifier("webLoginSuccess")
                .addMetadata("InitialLogin", isInitialLogin)
                .track();
    }
}
