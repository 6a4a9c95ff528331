package me.welretor.ui.onboarding;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;

/**
 * First sign-in step: asks for the email address, or the user name where the app uses user
 * names, and remembers it. It authenticates nothing; the flow reads the remembered name to pick
 * the password or login-link step.
 */
public class SigninEnterEmailActivity extends SignInBaseActivity {

    private EditText mEmailEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated into the base screen's content section. This must come before binding and
        // findViewById, which look in these views.
        getLayoutInflater().inflate(R.layout.signin_enter_email, (ViewGroup) findViewById(R.id.contentSection), true);
        ButterKnife.bind(this);
        mEmailEditText = (EditText) findViewById(R.id.signin_email_edit_text);
        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked on every resume, so coming back to this screen counts as another view.
        trackEnterEmailViewMetric();
        setUIState();
    }

    @Override
    protected void setupUI() {
        super.setupUI();
        startKeyboardListener();
        if (Utils.isUsingUserName(this)) {
            mEmailEditText.setHint(R.string.username);
        }
        // The remembered name is filled in before the watcher is added, so the prefill neither
        // hides an alert nor counts as a change.
        mEmailEditText.setText(mUsername);
        mEmailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The error from a rejected address goes away as soon as the text changes.
                if (mShowingAlert) {
                    hideAlert();
                }
                setUIState();
            }
        });
        submitButton.setText(R.string.next);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
    }

    private void submitEmail() {
        String email = getEmail();
        // User names are taken as typed; email addresses must look like one.
        if (!Utils.isUsingUserName(this) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            showAlert(R.string.invalid_email);
            return;
        }
        // Kept under the user name even when it is an email address; the next step reads it from
        // there.
        StateManager.keepUsername(this, email);
        // RESULT_OK means a name was kept. Back returns RESULT_CANCELED and keeps nothing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @NonNull
    @Override
    protected String getEmail() {
        // Trimmed, so text of spaces alone leaves Next disabled.
        return mEmailEditText.getText().toString().trim();
    }

    @Override
    protected boolean isContinueEnabled() {
        return getEmail().length() > 0;
    }

    @Override
    protected void setUIState() {
        toggleSubmitButton();
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {
        // Nothing is authenticated on this screen.
    }

    @Override
    protected void handleAuthError(ResponseException exception) {
        // Nothing is authenticated on this screen.
    }

    private void trackEnterEmailViewMetric() {
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("enterEmail")
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }
}
