/*
 * Takes the password for the user name loaded by the base screen and sends the pair through
 * authenticationHandler; handleAuthSuccess and handleAuthError take the outcome. The submit button
 * follows whether the password field has text, and each edit re-checks it and hides an error alert
 * shown earlier. Back signs the user out without keeping the remembered name, while a reset
 * request only sends the email and leaves this screen open.
 */
package me.welretor.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.VolleyError;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Password step for the remembered user name. A successful sign-in saves the global user and
 * returns RESULT_OK; the reset link sends a password reset email and shows the open-email screen.
 */
public class SigninEnterPasswordActivity extends SignInBaseActivity {

    /**
     * Read only at submit and by isContinueEnabled; this class stores no password.
     */
    private EditText mPasswordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The password layout goes into the base screen's contentSection before binding, so its
        // views exist when setupUI looks them up.
        getLayoutInflater().inflate(R.layout.signin_enter_password, (ViewGroup) findViewById(R.id.contentSection), true);
        ButterKnife.bind(this);
        mPasswordEditText = (EditText) findViewById(R.id.signin_password_edit_text);
        // Must run after mPasswordEditText is assigned, since setupUI attaches the text watcher to
        // it.
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackEnterPasswordViewMetric();
        // An auth attempt may have ended while another screen was on top, so submit is re-read.
        setUIState();
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        startKeyboardListener();
        ((TextView) findViewById(R.id.signin_password_username)).setText(mUsername);
        // Each edit hides an earlier error alert and re-checks whether submit may be enabled.
        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mShowingAlert) {
                    hideAlert();
                }
                setUIState();
            }
        });
        submitButton.setText(R.string.sign_in);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the result arrives, so one tap sends one sign-in.
                enableSubmit(false);
                // The password is sent exactly as typed, without trimming.
                authenticationHandler.authenticate(mUsername, mPasswordEditText.getText().toString());
            }
        });
        findViewById(R.id.signin_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {
        // The name kept is the one the server returned, not necessarily the one typed.
        StateManager.keepUsername(this, globalUser.getUserName());
        // With a global user saved, OnboardingState no longer returns a sign-in step.
        StateManager.setGlobalUser(this, globalUser);
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this);
        loginFlowMetricsTracker.setEnterPasswordActivityCalled(true);
        // The flag is written back so later metrics can see that the password step was used.
        loginFlowMetricsTracker.save(this, loginFlowMetricsTracker);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        // Runs first so that the submit button disabled at the tap can come back while the
        // password is still filled.
        setUIState();
        // A null exception carries no error code, so only the generic alert can be shown.
        if (exception == null) {
            showGenericAlert();
        } else {
            showISAuthenticateError(exception.getErrorCode());
        }
    }

    @Override
    public void onBackPressed() {
        // Going back means another user name, so the remembered one is dropped; otherwise the
        // flow would open this step again.
        state.clearUserAndEvent(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    @NonNull
    @Override
    protected String getEmail() {
        // This screen has no email field, so the remembered name stands in.
        return mUsername;
    }

    @Override
    protected boolean isContinueEnabled() {
        // Any text counts, so a password made only of spaces still enables submit.
        return StringUtils.isNotEmpty(mPasswordEditText.getText());
    }

    @Override
    protected void setUIState() {
        toggleSubmitButton();
    }

    private void requestPasswordReset() {
        // The reset is requested for the remembered name; failure shows a toast and keeps this
        // screen.
        ServerApi.requestPasswordResetEmail(mUsername, new IdentityRequestCallback<String>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SigninEnterPasswordActivity.this, R.string.generic_error_message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(String status) {
                // Without a message the open-email screen names the remembered user for a reset.
                startActivity(new Intent(SigninEnterPasswordActivity.this, OpenEmailActivity.class));
            }
        });
    }

    private void trackEnterPasswordViewMetric() {
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("enterPassword")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }
}
