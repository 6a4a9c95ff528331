/*
 * Runs a sign-in or web flow inside a WebView and hands the outcome back to the caller as an
 * activity result; the flow is chosen by the MODE extra. onCreate injects dependencies, clears
 * cookies and loads the start URL for the mode. CustomWebViewClient then watches each navigation
 * and finished page for a callback URL and routes it to processResult. For MODE_SSO, the finished
 * callback page's HTML is read back through a JavaScript bridge into processSSOData, guarded by a
 * one-time random key kept in ssoDataKey. Exceptions caught along the way go to onError, which
 * cancels and finishes.
 */
package me.welretor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.social.LinkedIn;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 *
 * This activity is using the web interface to sign and process information
 * 1.  LinkedIn - handled by me.welretor.social.LinkedIn.java
 * 2.  SSO - Login for those partners that have implemented SSO
 * 3.  AddEvent - loads the add event flow
 * 4.  SSO IS - Login through the identity service
 *
 */
@SuppressLint("Registered")
public class WebOAuthActivity extends AppCompatActivity {
    private final static String TAG = WebOAuthActivity.class.getSimpleName();
    public static final String INTENT_ARG_MODE = "MODE";
    public static final String INTENT_RESULT_TOKEN = "TOKEN";
    public static final String INTENT_RESULT_SECRET = "SECRET";
    public static final String INTENT_RESULT_GLOBAL_USER_ID = "GLOBAL_USER_ID";
    public static final String INTENT_RESULT_USER_ID = "USER_ID";
    public static final String INTENT_RESULT_USER = "USER";
    public static final String INTENT_RESULT_USER_EMAIL = "USER_EMAIL";
    public static final String INTENT_RESULT_IS_AUTH_CODE = "IS_AUTH_CODE";

    /**
     * Start of the identity-service redirect. Only in MODE_SSO_IS does a URL beginning with it
     * count as the result, and its code query parameter is returned.
     */
    public static final String IS_ANDROID_AUTH_CALLBACK = "https://android.eventhub.example/auth/callback";

    public static final int MODE_LINKEDIN = 2;
    public static final int MODE_SSO = 3;
    public static final int MODE_ADD_EVENT = 4;
    public static final int MODE_SSO_IS = 5;

    private WebView webView;
    private View mLoadingSpinner;

    private int mode;
    private String linkedInAuthorizedURL;
    private String linkedInCallbackUrl;
    private LinkedIn linkedIn;
    private boolean savedLinkedInUser;
    /**
     * Sent as the state value when onCreate formats linkedInAuthorizedURL.
     */
    public static final String STATE_CODE = "25475892";
    public static final String INTENT_ARG_LINKEDIN_SAVE_USER = "LINKEDIN_SAVE_USER";
    private String encodedCallback;
    private boolean isIdentityService;
    /**
     * Written on the UI thread in onPageFinished, then read and cleared in processSSOData, which
     * the WebView calls on its own bridge thread; hence volatile. Null means no HTML read-back is
     * expected.
     */
    private volatile String ssoDataKey;

    @Inject
    ServiceInfo serviceInfo;

    @IntDef(flag = false, value = {MODE_LINKEDIN, MODE_SSO, MODE_ADD_EVENT, MODE_SSO_IS})
    public @interface ModeTypes {
    }

    public static Intent createIntent(Context context, @ModeTypes int mode) {
        Intent intent = new Intent(context, WebOAuthActivity.class);
        intent.putExtra(INTENT_ARG_MODE, mode);
        return intent;
    }

    /**
     * Receives the page HTML from the script injected in onPageFinished, prefixed with ssoDataKey.
     * Only a call in MODE_SSO whose text starts with the current key is accepted, and the key is
     * cleared at once, so a repeat call is ignored. After the key is stripped, PasswordToken,
     * EmailAddress and GlobalUserId are pulled out by getSSOProperty. A result is set only when
     * both the token and the global user id are non-empty; otherwise the activity stays open on
     * the page.
     */
    @JavascriptInterface
    public void processSSOData(String html) {
        try {
            String key = ssoDataKey;
            if (mode != MODE_SSO || key == null || html == null || !html.startsWith(key)) {
                return;
            }
            ssoDataKey = null;
            html = html.substring(key.length());
            String pass = getSSOProperty("PasswordToken", html);
            String email = getSSOProperty("EmailAddress", html);
            String globalUserId = getSSOProperty("GlobalUserId", html);
            if (!StringUtils.isEmpty(globalUserId) && !StringUtils.isEmpty(pass)) {
                Intent intent = new Intent();
                intent.putExtra(INTENT_ARG_MODE, mode);
                intent.putExtra(INTENT_RESULT_TOKEN, pass);
                intent.putExtra(INTENT_RESULT_USER_EMAIL, email);
                intent.putExtra(INTENT_RESULT_GLOBAL_USER_ID, globalUserId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything reads serviceInfo, which launchSSOIS needs later in this
        // method.
        WelreTorApplication.getInstance().appComponent().inject(this);
        // Decides, in launchAddEvent, between sending a bearer-token header and loading a URL
        // signed by ServerApi.
        isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);

        setContentView(R.layout.web_oauth);
        mLoadingSpinner = findViewById(R.id.loading_spinner);

        WelreTorApplication app = (WelreTorApplication) getApplication();

        linkedInCallbackUrl = app.getLinkedInCallbackUrl();
        try {
            // The callback is URL-encoded because it travels as a query value inside the authorize
            // URL; utf-8 is a charset every Java platform must support.
            encodedCallback = URLEncoder.encode(linkedInCallbackUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            DDLog.e("Problems Encoding callback", e);
        }
        // Fills the application's authorize template with the app id, STATE_CODE and the encoded
        // callback, in that order.
        linkedInAuthorizedURL = String.format(app.getLinkedInAuthorizeUrl(), app.getLinkedInAppId(), STATE_CODE, encodedCallback);
        savedLinkedInUser = getIntent().getBooleanExtra(INTENT_ARG_LINKEDIN_SAVE_USER, false);
        // linkedIn reports back here: a non-null Intent becomes RESULT_OK with that Intent, and
        // null becomes RESULT_CANCELED; both finish the activity.
        linkedIn = new LinkedIn(this, new LinkedIn.LoginCallback() {

            @Override
            public void onResult(Intent intent) {
                if (intent != null) {
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }

        });
        linkedIn.setSaveUser(savedLinkedInUser);

        webView = (WebView) findViewById(R.id.webOAuthView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // A missing extra yields -1, which matches no mode and lands in the final else, which
        // cancels.
        mode = getIntent().getIntExtra(INTENT_ARG_MODE, -1);

        // The injected script calls window.HTMLOUT.processSSOData, so without this registration
        // the SSO page's data never reaches processSSOData and MODE_SSO cannot end with a result.
        if (mode == MODE_SSO && !UIUtils.isTwitterOffForSecurity(this)) {
            webView.addJavascriptInterface(this, "HTMLOUT");
        }

        // Removes stored cookies before the first load so the web flow does not reuse a session
        // from an earlier sign-in; the null callback asks for no completion notice.
        clearCookies();

        if (mode == MODE_LINKEDIN) {
            launchOAuthLinkedIn();
        } else if (mode == MODE_SSO) {
            launchOAuthSSO();
        } else if (mode == MODE_ADD_EVENT) {
            launchAddEvent();
        } else if (mode == MODE_SSO_IS) {
            launchSSOIS();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void launchSSOIS() {
        try {
            String url = createSSOUISrl();
            webView.loadUrl(url);
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Plain concatenation adds no separator, so any '?' or '&' before redirect_uri must come from
     * the formatted sso_url_IS string.
     */
    private String createSSOUISrl() {
        return serviceInfo.getIdentityUrl()
                + getResources().getString(R.string.sso_url_IS, serviceInfo.getIdentityIdentifier())
                + "redirect_uri="
                + getResources().getString(R.string.sso_url_IS_redirect_uri);
    }

    private void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    private void launchOAuthSSO() {
        try {
            String url = createSSOUrl();
            webView.loadUrl(url);
        } catch (Exception e) {
            onError(e);
        }
    }

    private void launchAddEvent() {
        try {
            // Identity-service builds send the stored access token as a bearer Authorization
            // header; other builds append an OAuth signature to the URL through
            // ServerApi.signWithOauth. Any exception here, including one thrown while reading the
            // stored credential, cancels via onError.
            if (isIdentityService) {
                String accessToken = new SharedPrefIdentityCrendentialStore(WelreTorApplication.getInstance()).get().getAccessToken();
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + accessToken);
                webView.loadUrl(createAddEventUrl(), headers);
            } else {
                String url = createAddEventUrl();
                url = ServerApi.signWithOauth(url);
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            onError(e);
        }
    }

    private String createAddEventUrl() {
        return getString(R.string.add_event_flow_url);
    }

    @NonNull
    private String createSSOUrl() {
        // The sso_url resource formatted with the app's bundle id; isSSOHost also derives the
        // expected host from this URL.
        return getResources().getString(R.string.sso_url, StateManager.getBundleId(getBaseContext()));
    }

    protected void launchOAuthLinkedIn() {
        // An empty or null authorize URL cancels right away instead of loading a blank page.
        if (!StringUtils.isEmpty(linkedInAuthorizedURL)) {
            webView.loadUrl(linkedInAuthorizedURL);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Called by CustomWebViewClient once a URL is recognised as the end of a flow. MODE_LINKEDIN
     * hands the URL to linkedIn, whose callback from onCreate sets the result. MODE_SSO ignores
     * the URL because its data comes through processSSOData.
     */
    protected void processResult(String url) {
        if (mode == MODE_LINKEDIN) {
            linkedIn.processResult(url);
        } else if (mode == MODE_SSO_IS) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.putExtra(INTENT_ARG_MODE, mode);
            // The code parameter is returned as is; if the callback URL lacks it, the extra is
            // null but the result is still RESULT_OK.
            intent.putExtra(INTENT_RESULT_IS_AUTH_CODE, uri.getQueryParameter("code"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (mode == MODE_SSO) {
            // SSO results are delivered through processSSOData
        } else {
            // Only records RESULT_CANCELED; this branch does not finish the activity.
            setResult(RESULT_CANCELED);
        }
    }


    /**
     * Logs, cancels and finishes; shared by the launch methods and processSSOData.
     */
    protected void onError(Exception e) {
        DDLog.e(TAG, e.getMessage(), e);
        setResult(RESULT_CANCELED);
        finish();
    }

    private class CustomWebViewClient extends WebViewClient {


        /**
         * Returns true for every URL, so the WebView never navigates on its own. Recognised
         * callback URLs go to processResult and are never loaded, while all other URLs are loaded
         * explicitly through webView.loadUrl.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (isSSOUrlReadyToProcess(url) || isLinkedInReadyToProcess(url))
                processResult(url);
            else {
                webView.loadUrl(url);
            }
            return true;
        }

        /**
         * The WebView is hidden while a page loads and shown again, with the spinner removed, in
         * onPageFinished.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mLoadingSpinner.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The identity-service callback is checked again here, so a callback URL that reaches
            // page load without passing through shouldOverrideUrlLoading is still handled.
            if (isSSOUrlReadyToProcess(url))
                processResult(url);
            else if (url.toLowerCase(Locale.US).contains("callback.aspx") && mode == MODE_SSO && isSSOHost(url)) {
                // A fresh random key is made for each read-back, and the script prefixes the HTML
                // with it, so processSSOData accepts only this call. The HTML is wrapped in head
                // tags before it is passed.
                String key = UUID.randomUUID().toString();
                ssoDataKey = key;
                webView.loadUrl("javascript:window.HTMLOUT.processSSOData('" + key + "'+'<head>'+document.documentElement.outerHTML+'</head>');");
            }

            // Runs for every finished page, including pages that just produced a result.
            mLoadingSpinner.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        private boolean isSSOUrlReadyToProcess(String url) {
            return url.startsWith(IS_ANDROID_AUTH_CALLBACK) && mode == MODE_SSO_IS;
        }

        /**
         * Hosts are compared case-insensitively, and a URL without a host never matches.
         */
        private boolean isSSOHost(String url) {
            String host = Uri.parse(url).getHost();
            return host != null && host.equalsIgnoreCase(Uri.parse(createSSOUrl()).getHost());
        }

        private boolean isLinkedInReadyToProcess(String url) {
            // The mode check comes first, so linkedInCallbackUrl is read only in MODE_LINKEDIN.
            return mode == MODE_LINKEDIN && url.startsWith(linkedInCallbackUrl);
        }
    }

    private String getSSOProperty(final String property, String html) {
        Pattern pattern = Pattern.compile(property + "=[.@0-9a-zA-Z_-]+", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            String text = matcher.group();
            if (text != null) {
                // The (?i) flag makes the prefix removal case-insensitive, like the search. The
                // value characters exclude '=', so only the leading property= is removed.
                return text.replaceAll("(?i)" + property + "\\=", "");
            }
        }
        return "";
    }
}
