/*
 * Offers a returning user two ways to sign in: emailing a login link to the stored username, or
 * typing a password on a separate screen. Its layout is built by inflating two layouts into the
 * base screen's content sections before ButterKnife binds the fields. Each choice is logged as a
 * metric before it acts. A successful link request opens OpenEmailActivity, while the password
 * path starts SigninEnterPasswordActivity for a result that this screen hands back to its own
 * caller before closing.
 */
package me.welretor.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import java.util.UUID;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

import org.apache.commons.lang3.repacked.StringUtils;

public class AutomaticLoginActivity extends SignInBaseActivity {

    @BindView(R.id.enter_password_text_view)
    protected TextView enterPassowrdTextView;

    @BindView(R.id.contentSection_second)
    protected FrameLayout secondContentSection;

    @BindView(R.id.email_sent_message)
    protected TextView emailSentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both inflations must come before ButterKnife.bind, because the bound fields live in
        // these inflated layouts and the required lookups in the binding would otherwise fail.
        getLayoutInflater().inflate(R.layout.open_email_layout, (ViewGroup) findViewById(R.id.contentSection), true);
        ((FrameLayout) findViewById(R.id.contentSection_second)).setVisibility(View.VISIBLE);
        getLayoutInflater().inflate(R.layout.automatic_login_layout, (ViewGroup) findViewById(R.id.contentSection_second), true);
        ButterKnife.bind(this);
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen logs another view of this fork
        // and re-enables submit.
        trackLoginPickerViewMetric();
        enableSubmit(true);
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        setMargin(contactSupport);
        emailSentView.setText(R.string.automatic_login_message);
        submitButton.setText(R.string.automaic_login_button_text);
        submitButton.setAllCaps(false);
        // Logs the 'autoLogin' choice, then requests a link for the username saved in StateManager
        // rather than anything typed on this screen.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAutomaticLoginButton("autoLogin");
                requestMagicLink(StateManager.getUsername(AutomaticLoginActivity.this));
            }
        });
        enterPassowrdTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackAutomaticLoginButton("enterPassword");
                Intent intent = new Intent(AutomaticLoginActivity.this, SigninEnterPasswordActivity.class);
                // Request code 2 is not checked on return, because onActivityResult forwards any
                // result from this child screen.
                startActivityForResult(intent, 2);
            }
        });
    }

    @Override
    protected void trackPrivacyPolicyClick() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("privacyPolicy")
                .addMetadata("View", "passwordFork")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @NonNull
    @Override
    protected String getEmail() {
        return null;
    }

    /**
     * These overrides are empty or fixed, since this screen does not use the base class's input
     * state or authentication callbacks.
     */
    @Override
    protected void setUIState() {
        //Do nothing
    }

    @Override
    protected boolean isContinueEnabled() {
        return false;
    }

    @Override
    protected void handleAuthSuccess(GlobalUser user) {
        //Do nothing
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        //Do nothing
    }

    @Override
    protected void trackSendSupportEmail() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("emailSupport")
                .addMetadata("View", "passwordFork")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the child screen's result code and data straight to this screen's caller and
        // closes, whatever the request code was.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Backing out discards the stored user and event state and reports RESULT_CANCELED, so the
        // caller knows no login happened.
        state.clearUserAndEvent(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void requestMagicLink(String emailAddress) {
        // A fresh random UUID is saved as the automatic-login identifier, then read back and sent
        // with the request, so every tap replaces the previous identifier.
        StateManager.setAutomaticLoginIdentifier(AutomaticLoginActivity.this, UUID.randomUUID().toString());
        ServerApi.requestMagicLinkEmail(emailAddress, StateManager.getAutomaticLoginIdentifier(AutomaticLoginActivity.this), "android", new IdentityRequestCallback<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(AutomaticLoginActivity.this, getString(R.string.automatic_login_email_error), Toast.LENGTH_LONG)
                        .show();
            }

            @Override
            public void onResponse(String status) {
                // Only a status equal to the R.string.ok text counts as success; null or any other
                // status shows the same error toast as a network failure.
                if (StringUtils.equals(status, getString(R.string.ok))) {
                    // The confirmation text is formatted with the stored username and handed to
                    // OpenEmailActivity, and this screen stays open beneath it.
                    Intent intent = OpenEmailActivity.createItent(AutomaticLoginActivity.this, getString(R.string.automatic_login_email_sent_message, StateManager.getUsername(AutomaticLoginActivity.this)));
                    startActivity(intent);
                } else {
                    Toast.makeText(AutomaticLoginActivity.this, getString(R.string.automatic_login_email_error), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * Records which branch of the fork was picked, 'autoLogin' or 'enterPassword', tagged with the
     * login flow's InitialLogin value.
     */
    private void trackAutomaticLoginButton(String passwordChoice) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("passwordForkChoice")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .addMetadata("PasswordChoice", passwordChoice)
                .track();
    }

    private void trackLoginPickerViewMetric() {
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("passwordFork")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }
}
