/*
 * Shows the "check your email" screen after either an automatic login link or a password reset
 * email has been sent, with a button that opens the device's email app. Whether the message extra
 * is present decides which case applies, and it also sets the type tag carried by every metric
 * sent from this screen. The authentication hooks of the sign-in base class are left empty and the
 * continue action is disabled, since no credentials are entered here.
 */
package me.welretor.ui.onboarding;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ResponseException;
import me.welretor.model.GlobalUser;

public class OpenEmailActivity extends SignInBaseActivity {

    /**
     * Extra holding ready-made text for the message view; its presence marks the automatic-login
     * case.
     */
    public final static String MESSAGE_ARG = "message";

    /**
     * Set in setupUI to "autoLogin" or "resetPassword" and sent as the Type metadata of each
     * metric here.
     */
    private String mType;

    public static Intent createItent(Context context, @NonNull String message){
        Intent intent = new Intent(context, OpenEmailActivity.class);
        intent.putExtra(MESSAGE_ARG, message);
        // REORDER_TO_FRONT brings an existing instance forward instead of creating another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @BindView(R.id.email_sent_message)protected TextView emailSentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated into the base layout's content section before binding, so the
        // email_sent_message view exists when ButterKnife looks it up.
        getLayoutInflater().inflate(R.layout.open_email_layout, (ViewGroup) findViewById(R.id.contentSection), true);

        ButterKnife.bind(this);

        setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mType is already set by setupUI during onCreate, so this view metric carries the right
        // type.
        trackOpenEmailActivityMetric();

        // Called here to reset the submit button once an auth attempt is completed
        // Before onResume is called there is a chance for activity results to be reported
        enableSubmit(true);
    }

    @Override
    protected void setUIState() {

    }

    @Override
    protected void setupUI() {
        super.setupUI();
        setMargin(contactSupport);

        // Without the extra, the message is formatted with the username stored in StateManager.
        if(getIntent().hasExtra(MESSAGE_ARG)){
            emailSentView.setText(getIntent().getStringExtra(MESSAGE_ARG));
            mType = "autoLogin";
        } else {
            emailSentView.setText(getString(R.string.reset_password_email_sent_message, StateManager.getUsername(this)));
            mType = "resetPassword";
        }
        submitButton.setText(R.string.open_mail_app_button);
        submitButton.setAllCaps(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the user is told and stays here; otherwise the generic email app is
                // opened, if one is installed, and this screen closes.
                if (!mIsConnected) {
                    showConnectionNotAvailableAlert();
                    return;
                }else{
                    trackOpenEmailAppButton();
                    // ACTION_MAIN with CATEGORY_APP_EMAIL opens an email app's main screen rather
                    // than composing a message.
                    Intent emailIntent = new Intent(Intent.ACTION_MAIN);
                    emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                    try {
                        startActivity(emailIntent);
                        finish();
                    } catch (ActivityNotFoundException e) {
                        // No email app is installed; stay on this screen.
                    }
                }
            }
        });
    }

    @Override
    protected boolean isContinueEnabled() {
        return false;
    }

    @Override
    protected void handleAuthSuccess(GlobalUser globalUser) {

    }

    @Override
    protected void handleAuthError(ResponseException exception) {

    }

    @Override
    protected void trackSendSupportEmail() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("emailSupport")
                .addMetadata("View", "emailLoginSent")
                .addMetadata("Type", mType)
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @Override
    protected void trackPrivacyPolicyClick() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("privacyPolicy")
                .addMetadata("View", "enterEmail")
                .addMetadata("View", "emailLoginSent")
                .addMetadata("Type", mType)
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    @NonNull
    @Override
    protected String getEmail() {
        return null;
    }

    /**
     * Sent only when the device is online, just before the email app is launched.
     */
    private void trackOpenEmailAppButton(){
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("openMailApp")
                .addMetadata("Type", mType)
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

    private void trackOpenEmailActivityMetric(){
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("emailLoginSent")
                .addMetadata("Type", mType)
                .addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(this).getInitialLogin())
                .track();
    }

}
