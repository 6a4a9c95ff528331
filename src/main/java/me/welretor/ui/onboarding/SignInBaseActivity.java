/*
 * Serves as the shared base for sign-in screens. onCreate inflates the common layout, reads the
 * stored username, routes authentication results to subclass hooks, and registers a connectivity
 * receiver that keeps mIsConnected current. onResume and onStop report foreground and background
 * changes to the metric session. The base also supplies alert display, submit-button styling,
 * support-email composition, click metrics and keyboard-driven hiding of the logo. The view fields
 * stay null until SignInBaseActivity_ViewBinding fills them, so the UI helpers work only after
 * binding.
 */
package me.welretor.ui.onboarding;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.MetricSessionHandler;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;
import me.welretor.ui.channels.NetworkStateReceiver;
import me.welretor.ui.util.KeyboardVisibilityHandler;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Implements the receiver's listener interface so that NetworkStateReceiver can call onReceive on
 * this activity.
 */
public abstract class SignInBaseActivity extends AppCompatActivity implements NetworkStateReceiver.NetworkChangeEventListener {

    /**
     * Set to true by showAlert and to false by hideAlert, so subclasses can check whether the
     * error text is on screen.
     */
    protected boolean mShowingAlert = false;
    /**
     * Written only by onReceive, so it keeps the Java default of false until the first
     * connectivity broadcast arrives.
     */
    protected boolean mIsConnected;
    /**
     * Filled from StateManager in onCreate only when it is still null, so any value assigned
     * before onCreate runs is kept.
     */
    protected String mUsername;
    private KeyboardVisibilityHandler keyboardVisibilityHandler;
    private BroadcastReceiver mNetworkStateReceiver;
    protected AuthenticationHandler authenticationHandler;

    protected OnboardingState state;

    /**
     * These views are assigned by SignInBaseActivity_ViewBinding, which fails if any id is missing
     * from signin_layout.
     */
    @BindView(R.id.submit_button)
    protected Button submitButton;

    @BindView(R.id.contact_support)
    protected TextView contactSupport;

    @BindView(R.id.error_message)
    protected TextView errorMessage;

    @BindView(R.id.top_container)
    protected ViewGroup topContainer;

    @BindView(R.id.event_logo)
    protected View eventLogo;

    protected MetricSessionHandler mMetricSessionHandler;

    @Override
    public void onReceive(boolean connected) {
        mIsConnected = connected;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin_layout);

        // Each method that tracks a metric or shows an error reads this state to choose a view
        // name or a message.
        state = new OnboardingState(this);

        if (mUsername == null) {
            mUsername = StateManager.getUsername(this);
        }

        mMetricSessionHandler = MetricSessionHandler.getInstance(SignInBaseActivity.this);

        authenticationHandler = new AuthenticationHandler(this);
        // The listener is a second AuthenticationHandler whose two callbacks forward to the
        // abstract handleAuthSuccess and handleAuthError, so each subclass decides what a result
        // means.
        authenticationHandler.setListener(new AuthenticationHandler(this) {
            @Override
            public void onAuthenticationSuccess(GlobalUser globalUser) {
                handleAuthSuccess(globalUser);
            }

            @Override
            public void onAuthenticationError(String email, ResponseException exception) {
                handleAuthError(exception);
            }
        });

        // This registration is paired with unregisterReceiver in onDestroy.
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        registerReceiver(mNetworkStateReceiver,
                new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    /**
     * The keyboard listener is opt-in, and subclasses must call stopKeyboardListener or rely on
     * onDestroy to remove it.
     */
    protected void startKeyboardListener() {

        keyboardVisibilityHandler = new KeyboardVisibilityHandler(getWindow(),
                new KeyboardVisibilityHandler.KeyboardVisibleListener() {
                    @Override
                    public void onKeyboardShown(int keyboardHeight, int viewHeight, int fullScreenHeight) {

                        Rect rect = new Rect();
                        Point offset = new Point();
                        submitButton.getGlobalVisibleRect(rect, offset);

                        // This falls back to the window's visible frame when the button reports no
                        // visible bottom.
                        if (rect.bottom == 0) {
                            // if view is not visible, view.getGlobalVisibleRect() returns a rect with 0 height
                            submitButton.getWindowVisibleDisplayFrame(rect);
                        }
                        int buttonBottom = rect.bottom;
                        if (rect.top == 0) {
                            // a zero top means the rect is relative to the offset, so add it back
                            buttonBottom += offset.y;
                        }

                        // When the keyboard pushes the button bottom to or past the visible
                        // height, for example a bottom of 950 against a viewHeight of 900, the
                        // logo is removed to free space.
                        if (buttonBottom >= viewHeight) {
                            eventLogo.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onKeyboardHidden(int keyboardHeight, int viewHeight, int fullScreenHeight) {

                        Rect rect = new Rect();
                        Point offset = new Point();
                        contactSupport.getGlobalVisibleRect(rect, offset);

                        int privacyBottom = rect.bottom;
                        if (rect.top == 0) {
                            // a zero top means the rect is relative to the offset, so add it back
                            privacyBottom += offset.y;
                        }

                        // The logo returns only when the support link ends above the visible
                        // height, for example a bottom of 800 against 900; otherwise it stays
                        // hidden.
                        if (privacyBottom < viewHeight) {
                            eventLogo.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    protected void stopKeyboardListener() {
        // The handler exists only if startKeyboardListener was called.
        if (keyboardVisibilityHandler != null) {
            keyboardVisibilityHandler.removeListener();
        }
    }

    @Override
	protected void onStop() {
        super.onStop();
        // A background event is sent only when Utils.isApplicationBroughtToBackground returns
        // true, not on every stop.
        if (Utils.isApplicationBroughtToBackground()) {
            mMetricSessionHandler.onAppInBackGround();
        }
    }

    @Override
	public void onDestroy() {
        // The keyboard listener is detached before the superclass tears down the window.
        stopKeyboardListener();
        super.onDestroy();

        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A foreground event is reported on every resume, including the first one after onCreate.
        mMetricSessionHandler.onAppReturnedToForeground();
    }

    protected void setupUI() {
        // This needs bound views; a click records the metric first and then opens the email using
        // the subclass-supplied address.
        submitButton.setAllCaps(false);
        contactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackSendSupportEmail();
                sendSupportEmail(getEmail());
            }
        });
    }

    protected void trackPrivacyPolicyClick() {
        Context context = getApplicationContext();
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(context);
        boolean initialLogin = loginFlowMetricsTracker.getInitialLogin();
        MetricBuilder metricBuilder =
                MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("privacyPolicy")
                        .addMetadata("InitialLogin", initialLogin);

        // The metric is sent only in the STARTING and ENTER_PASSWORD states; in any other state it
        // is built but track is never called.
        switch (state.getOnboardingState()) {
            case STARTING:
                metricBuilder.addMetadata("View", "enterEmail").track();
                break;
            case ENTER_PASSWORD:
                metricBuilder.addMetadata("View", "enterPassword").track();
                break;
        }
    }

    protected void enableSubmit(boolean enable) {
        submitButton.setEnabled(enable);

        // The button background in the layout must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable back = (GradientDrawable) submitButton.getBackground();

        if (enable) {
            back.setColor(getResources().getColor(R.color.signin_button));
        } else {
            back.setColor(getResources().getColor(R.color.signin_dimmed_button));
        }
    }

    protected void toggleSubmitButton() {
        // The button stays in step with the subclass's isContinueEnabled rule each time this is
        // called.
        enableSubmit(isContinueEnabled());
    }

    /**
     * The drawable fades from transparent to the alert colour; callers must start the transition
     * themselves.
     */
    protected TransitionDrawable getAlertTransitionDrawable() {
        ColorDrawable drawableStart = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        ColorDrawable drawableEnd = new ColorDrawable(getResources().getColor(R.color.v3_alert_background_color));

        ColorDrawable[] layers = {drawableStart, drawableEnd};
        TransitionDrawable trans = new TransitionDrawable(layers);
        return trans;
    }

    //SUPPORT EMAIL
    protected void sendSupportEmail(String fromEmailAddress) {
        Resources resources = getResources();

        // StringUtils.isEmpty treats both null and "" as empty, which selects the template without
        // a sender address. That template includes the package name, while the other one includes
        // the given address instead.
        if (StringUtils.isEmpty(fromEmailAddress)) {
            sendSupportEmailFromTemplate(resources.getString(R.string.unable_to_login_template,
                    resources.getString(R.string.app_name),
                    UIUtils.getDeviceInfo(),
                    UIUtils.getVersionName(this),
                    getPackageName()));
        } else {
            sendSupportEmailFromTemplate(resources.getString(R.string.unable_to_login_email_template,
                    resources.getString(R.string.app_name),
                    fromEmailAddress,
                    UIUtils.getDeviceInfo(),
                    UIUtils.getVersionName(this)));
        }
    }

    private void sendSupportEmailFromTemplate(String template) {
        Resources resources = getResources();
        // The subject combines the app name and the unable-to-login text, for example "AppName:
        // unable to login", and is addressed to the support address resource.
        Intent emailIntent = UIUtils.newEmailIntent(resources.getString(R.string.support_email_address),
                resources.getString(R.string.app_name) + ": " + resources.getString(R.string.unable_to_login),
                template, null);
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            DDLog.e(DDLog.DEFAULT_TAG, ex.getMessage(), ex);
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }
    
    // -------------------------------
    // ERROR HANDLING
    // -------------------------------

    protected void showGenericAlert() {
        showAlert(R.string.generic_error_message);
    }

    protected void showConnectionNotAvailableAlert() {
        showAlert(R.string.no_network_connection_found_);
    }

    protected void showNoAccessAlert() {

        // A true result shows the username message and false the email message.
        if (Utils.isUsingUserName(this)) {
            showAlert(R.string.username_does_not_have_access);
        } else {
            showAlert(R.string.email_does_not_have_access);
        }
    }

    protected void showIncorrectPasswordAlert() {
        showAlert(R.string.incorrect_password);
    }

    protected void showISAuthenticateError(int errorCode) {
        // Error codes 2500, 2501 and 2502 each have their own message, and any other code shows
        // the generic message.
        switch (errorCode) {
            case 2500:
                // For 2500, states other than the three listed show no alert at all.
                switch (state.getOnboardingState()) {
                    case STARTING:
                        showAlert(R.string.invalid_email);
                        break;
                    case ENTER_PASSWORD:
                    case REQUEST_AUTOMATIC_LOGIN_EMAIL:
                        showAlert(R.string.invalid_password);
                        break;
                }

                break;

            case 2501:
                showAlert(R.string.expired_identity);
                break;

            case 2502:
                showAlert(R.string.locked_identity);
                break;
            default:
                showAlert(R.string.generic_error_message);
                break;
        }
    }

    protected void showAlert(int messageStringId) {
        mShowingAlert = true;

        // The fade-in starts before the text changes, so the new message appears within the
        // animation.
        errorMessage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        errorMessage.setText(messageStringId);
        errorMessage.setVisibility(View.VISIBLE);
    }

    protected void hideAlert() {
        mShowingAlert = false;

        errorMessage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
        // INVISIBLE keeps the view's layout space, so nearby views do not shift when the alert
        // hides.
        errorMessage.setVisibility(View.INVISIBLE);
    }
    
    /**
     * This acts on the passed view rather than the field of the same name. It requires
     * RelativeLayout.LayoutParams, clears any BELOW anchor by passing 0, pins the view to the
     * parent bottom, and applies 24dp on every side.
     */
    protected void setMargin(TextView contactSupport) {
        // do this for the support link
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contactSupport.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int dpMargin = UIUtils.convertDPtoPX(24, this);
        layoutParams.setMargins(dpMargin, dpMargin, dpMargin, dpMargin);
        contactSupport.setLayoutParams(layoutParams);
    }

    protected void trackSendSupportEmail() {
        Context context = getApplicationContext();
        LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(context);
        boolean initialLogin = loginFlowMetricsTracker.getInitialLogin();
        MetricBuilder metricBuilder =
                MetricBuilder.create()
                        .setMetricType("action")
                        .addMetadata("InitialLogin", initialLogin)
                        .setIdentifier("emailSupport");

        // As with the privacy metric, only the STARTING and ENTER_PASSWORD states send the event.
        switch (state.getOnboardingState()) {
            case STARTING:
                metricBuilder.addMetadata("View", "enterEmail").track();
                break;
            case ENTER_PASSWORD:
                metricBuilder.addMetadata("View", "enterPassword").track();
                break;
        }
    }

    /**
     * This supplies the sender for support email, and an empty string switches to the address-free
     * template.
     */
    @NonNull
    protected abstract String getEmail();

    protected abstract void handleAuthSuccess(GlobalUser globalUser);

    protected abstract void handleAuthError(ResponseException exception);

    /**
     * This drives toggleSubmitButton.
     */
    protected abstract boolean isContinueEnabled();

    protected abstract void setUIState();

}
