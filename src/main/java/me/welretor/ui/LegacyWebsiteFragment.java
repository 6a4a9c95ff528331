/*
 * Shows one URL in a WebView and lets the loaded page call back into the app through five
 * JavaScript bridge objects. onCreateView reads the URL and rewrites PDF links to an embedded
 * viewer. It loads own-domain pages with the app id appended and a bearer-token header, and loads
 * other pages plainly. After each page finishes, injected scripts point the DD.Events hooks at the
 * bridges. Each bridge builds its answer and then runs the page callback on the view's thread; the
 * callbacks for user, event and signing first check mPageUrl, which onPageStarted records.
 * mPageLoaded and toggleLoadingIndicators keep the toolbar spinner and progress bar in step with
 * loading. Back presses walk WebView history but close the screen when the previous entry is the
 * start URL.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.external.WebUser;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.WebViewClientUtils;
import me.welretor.util.proxyhelper.ProxyHelper;

import org.apache.commons.lang3.repacked.StringUtils;

public class LegacyWebsiteFragment extends BaseFragment {

    /**
     * Argument key for the URL that the open-in-browser menu item uses; createFragment stores the
     * same URL under this key and under "ARGS".
     */
    public static final String REAL_URL = "realurl";

    /**
     * Marker substring: if the loaded URL contains it, onCreateView also starts an ACTION_VIEW
     * intent for that URL.
     */
    public static final String DD_USE_BROWSER = "ddusebrowser=true";


    public static final String GOOGLE_DOC_EMBED_URL = "https://docs.google.com/a/eventapp.example/gview?embedded=true&url=";

    /**
     * Names under which the bridges are exposed to page JavaScript; the scripts injected in
     * onPageFinished call them by these exact names, so both places must change together.
     */
    private static final String ANDROID_CURRENT_USER_JSI_NAME = "AndroidCurrentUser";

    private static final String ANDROID_CURRENT_EVENT_JSI_NAME = "AndroidCurrentEvent";

    private static final String ANDROID_SIGN_API_JSI_NAME = "AndroidSignApi";

    private static final String ANDROID_SET_TITLE_JSI_NAME = "AndroidSetTitle";

    private static final String ANDROID_SET_ACTION_BUTTON_JSI_NAME = "AndroidSetActionButton";

    /**
     * Set to true by the action-button bridge on the UI thread; nothing here sets it back to
     * false, so once a page adds a button, onPrepareOptionsMenu keeps managing item id 1.
     */
    private boolean isCustomMenuButton = false;

    private String menuTitle;

    private WebView webSite;

    private InjectedResources mInjectedResources;

    private Activity mActivity;

    private String url;

    /**
     * The REAL_URL argument, preferred by the open-in-browser item; it never receives the PDF
     * viewer rewrite or the app id.
     */
    private String mOpenInBrowserUrl;

    private ProgressBar mProgressBar;

    /**
     * False from onPageStarted until progress reaches 100 or onPageFinished runs;
     * toggleLoadingIndicators reads it.
     */
    private boolean mPageLoaded = false;

    /**
     * The page shown, as its load started; the bridges answer only the platform's own pages.
     */
    private String mPageUrl;

    interface CurrentUserJSI {
        void getCurrentUser();
    }

    interface CurrentEventJSI {
        void getCurrentEvent();
    }

    interface SignApiJSI {
        void sign(String apiFragment, String json);
    }

    interface SetTitleJSI {
        void setTitle(String title);
    }

    interface SetActionButton {
        void addActionButton(String title, String imageReserved);
    }

    /**
     * Page script reaches this on a thread other than the UI thread, so the JSON is built here and
     * only loadUrl is posted to the view.
     */
    private CurrentUserJSI currentUserJSI = new CurrentUserJSI() {
        @Override
        @JavascriptInterface
        public void getCurrentUser() {
            User user = StateManager.getUser(mActivity);
            WebUser webUser = new WebUser(user);
            // The JSON is placed unquoted into the javascript: URL, so the page callback receives
            // it as an object literal.
            final String userJson = mGson.toJson(webUser);

            webSite.post(new Runnable() {
                @Override
                public void run() {
                    // mPageUrl is read when the posted task runs, not when the page asked, so a
                    // navigation in between drops the callback.
                    if (isWelretorUrl(mPageUrl)) {
                        webSite.loadUrl("javascript:DD.Events.getCurrentUserCallback(" + userJson + ")");
                    }
                }
            });
        }
    };

    private CurrentEventJSI currentEventJSI = new CurrentEventJSI() {

        @Override
        @JavascriptInterface
        public void getCurrentEvent() {
            // The current event config is serialized with the same Gson parser that onCreate
            // creates.
            final Admin currentEvent = EventConfigManager.getInstance(mActivity).getEventConfig();
            final String eventJson = mGson.toJson(currentEvent);

            webSite.post(new Runnable() {
                @Override
                public void run() {
                    if (isWelretorUrl(mPageUrl)) {
                        webSite.loadUrl("javascript:DD.Events.getCurrentEventCallback(" + eventJson + ")");
                    }
                }
            });

        }


    };

    private SignApiJSI signApiJSI = new SignApiJSI() {

        @Override
        @JavascriptInterface
        public void sign(String apiFragment, String json) {


            // The header is read on every call, even when getCallbackString will leave it out.
            final String authHeader = mIdentityCredentialStore.get().getAuthHeaderValue();

            // Removes only the first slash: "/events/1" becomes "events/1", and "//a" becomes
            // "/a".
            if (apiFragment.trim().startsWith("/")) {

                apiFragment = apiFragment.replaceFirst("/", "");

            }

            final String signedUrl;

            // Read once in onCreate from a boolean resource; it picks the unsigned JavaScript URL
            // or the signed SDK URL.
            if (isIdentityService) {

                signedUrl = ServerApi.createJavaScriptUrl(apiFragment);

            } else {

                signedUrl = ServerApi.createSignedJavaScriptSDKUrl(apiFragment);
            }

            webSite.post(new Runnable() {
                @Override
                public void run() {
                    if (isWelretorUrl(mPageUrl)) {
                        webSite.loadUrl(getCallbackString(signedUrl, authHeader));
                    }
                }
            });
        }

        // For signed URL u and header h this yields
        // "javascript:DD.Events.getSignedAPICallback('u','h')", or "...('u')" when h is blank or
        // identity service is off; both values go inside single quotes unescaped.
        @NonNull
        private String getCallbackString(final String signedUrl, final String authHeader) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:DD.Events.getSignedAPICallback('" + signedUrl + "'");
            // The auth header is only passed along for identity service authentication
            if(StringUtils.isNotBlank(authHeader) && isIdentityService) {
                sb.append(",");
                sb.append("'" + authHeader + "'");
            }
            sb.append(")");
            return sb.toString();
        }

    };

    private SetTitleJSI setTitleJSI = new SetTitleJSI() {

        @Override
        @JavascriptInterface
        public void setTitle(final String title) {

            // The title is applied on the UI thread because the bridge call arrives on another
            // thread.
            getActivity().runOnUiThread(
                    new Runnable() {

                        @Override
                        public void run() {
                            setFlockActionBarTitle(title);
                        }
                    }
            );
        }
    };

    private SetActionButton setActionButton = new SetActionButton() {
        @Override
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void addActionButton(final String title, final String imageReserved) {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Both fields are set before invalidateOptionsMenu so that the next
                            // onPrepareOptionsMenu sees the new title.
                            isCustomMenuButton = true;
                            menuTitle = title;
                            getActivity().invalidateOptionsMenu();
                        }
                    }
            );
        }
    };

    private Gson mGson;

    private MenuItem mLoadingSpinner;

    private SharedPrefIdentityCrendentialStore mIdentityCredentialStore;

    private boolean isIdentityService;

    /**
     * getUrl reads "ARGS" and the open-in-browser item reads REAL_URL; both start as the same URL.
     */
    public static Fragment createFragment(final String url) {
        Fragment fragment = new LegacyWebsiteFragment();

        Bundle bundle = new Bundle();
        bundle.putString("ARGS", url);
        bundle.putString(REAL_URL, url);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createFragment does not set "TITLE", so a title is applied only when a caller adds that
        // argument itself.
        String title = getArguments().getString("TITLE");
        if (title != null) {
            setFlockActionBarTitle(title);
        }
        // mGson and mIdentityCredentialStore are used by the bridges, so they must exist before
        // onCreateView adds them to the WebView.
        mGson = Utils.createGsonParser();
        mIdentityCredentialStore = new SharedPrefIdentityCrendentialStore(getActivity());
        isIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);
        mInjectedResources = new InjectedResources();
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank URL finishes the activity and returns no view, so webSite and the other view
        // fields stay unset.
        url = getUrl();
        if (StringUtils.isBlank(url)) {
            getActivity().finish();
            Toast.makeText(getActivity(), R.string.Unable_to_open_URL, Toast.LENGTH_LONG).show();
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.website, container, false);

        setHasOptionsMenu(true);
        webSite = (WebView) root.findViewById(R.id.website_webView);
        mActivity = getActivity();

        mProgressBar = (ProgressBar) root.findViewById(R.id.loading_spinner);

        mOpenInBrowserUrl = getArguments().getString(REAL_URL);

        webSite.getSettings().setLoadWithOverviewMode(true);
        webSite.getSettings().setUseWideViewPort(true);
        webSite.getSettings().setDomStorageEnabled(true);
        webSite.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webSite.setScrollbarFadingEnabled(false);
        webSite.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The ProxyHelper comes from the InjectedResources created in onCreate, which runs before
        // this method.
        webSite.setWebViewClient(new WebSiteWebViewClient(mInjectedResources.proxyHelper));

        // mLoadingSpinner is assigned only in onCreateOptionsMenu, so this shows it only if the
        // menu was built before the view.
        if (mLoadingSpinner != null) {
            mLoadingSpinner.setVisible(true);
            mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
        }

        webSite.getSettings().setBuiltInZoomControls(true);
        webSite.getSettings().setDisplayZoomControls(false);
        webSite.getSettings().setDefaultTextEncodingName("utf-8");
        webSite.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Filtering on ACTION_DOWN keeps the matching ACTION_UP from moving back a second
                // step; a false result lets the key fall through to other handlers.
                return ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && handleBackPress());
            }
        });

        webSite.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                mProgressBar.setProgress(progress);
                // Reaching 100 marks the page loaded, and onPageFinished sets the same flag, so
                // whichever comes first hides the indicators.
                if (progress == 100) {
                    mPageLoaded = true;
                    toggleLoadingIndicators();
                }
            }

            @Override
            public boolean onConsoleMessage(
                    ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });

        // PDFs are shown through the Google Docs viewer
        if (url != null && url.endsWith(".pdf")) {
            try {
                url = GOOGLE_DOC_EMBED_URL + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DDLog.e("DD", e.getLocalizedMessage(), e);
                url = GOOGLE_DOC_EMBED_URL + url;
            }

        }

        // The browser intent is started, but the WebView below still loads the same URL.
        if (StringUtils.isNotEmpty(url) && url.contains(DD_USE_BROWSER)) {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        }

        // Posting defers JavaScript enabling, loading and bridge registration until the view's
        // message queue runs this task.
        webSite.post(new Runnable() {
            @Override
            public void run() {

                webSite.getSettings().setJavaScriptEnabled(true);


                // Own-domain URLs are reassigned to their formatted form, so handleBackPress and
                // trackFragmentView compare against and record the URL actually loaded.
                if (isWelretorUrl(url)) {

                    url = formatUrl(url);

                    // The header map from the credential store is sent with this first request
                    // only; links followed later through shouldOverrideUrlLoading are loaded
                    // without it.
                    webSite.loadUrl(url, mIdentityCredentialStore.get().getBearerTokenHeader());

                } else {
                    webSite.loadUrl(url);
                }

                // One boolean resource turns off all five bridges together; the hooks are still
                // injected after each page, but they then name objects that were never added.
                if (!getResources().getBoolean(R.bool.disable_script_injection)) {
                    webSite.addJavascriptInterface(currentUserJSI, ANDROID_CURRENT_USER_JSI_NAME);
                    webSite.addJavascriptInterface(currentEventJSI, ANDROID_CURRENT_EVENT_JSI_NAME);
                    webSite.addJavascriptInterface(signApiJSI, ANDROID_SIGN_API_JSI_NAME);
                    webSite.addJavascriptInterface(setTitleJSI, ANDROID_SET_TITLE_JSI_NAME);
                    webSite.addJavascriptInterface(setActionButton, ANDROID_SET_ACTION_BUTTON_JSI_NAME);
                }
            }
        });


        return root;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.webview_menu_items, menu);
        // menu_refresh holds the loading spinner; calling toggleLoadingIndicators right away
        // brings it in line with a load that may already be running or done.
        mLoadingSpinner = menu.findItem(R.id.menu_refresh);
        toggleLoadingIndicators();
    }


    @SuppressLint("AlwaysShowAction")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Id 1 is the page-defined button. It is removed and re-added on each prepare so that a
        // new title replaces the old one, and an empty title just removes it.
        int tempItemId = 1;
        if (isCustomMenuButton) {
            menu.removeItem(tempItemId);
            if (!StringUtils.isEmpty(menuTitle)) {
                menu.add(Menu.NONE, tempItemId, 1, menuTitle);

                menu.findItem(tempItemId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int tempItemId = 1;

        // Id 1 matches the item that onPrepareOptionsMenu adds; tapping it runs the page's
        // setActionButtonCallback.
        if (item.getItemId() == tempItemId) {
            webSite.post(new Runnable() {
                @Override
                public void run() {
                    webSite.loadUrl("javascript:DD.Events.setActionButtonCallback()");
                }
            });

        } else if (item.getItemId() == R.id.menu_open_in_browser) {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW);

            // Prefers REAL_URL and falls back to the raw "ARGS" value; neither one has the PDF
            // viewer prefix or the app id.
            if (StringUtils.isNotBlank(mOpenInBrowserUrl)) {
                browserIntent.setData(Uri.parse(mOpenInBrowserUrl));
            } else {
                browserIntent.setData(Uri.parse(getUrl()));
            }
            startActivity(browserIntent);

        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public String getViewTrackerConstant() {
        return "web";
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // WebView history is tried first; the base class handles the key only when handleBackPress
        // returns false.
        return handleBackPress() || super.onBackButtonPressed(keyCode);
    }

    /**
     * Returns true only after a goBack. It returns false when there is no history and also after
     * finishing the activity, so callers fall through in both cases.
     */
    private boolean handleBackPress() {
        boolean handled = false;
        if (webSite.canGoBack()) {
            final WebBackForwardList history = webSite.copyBackForwardList();

            // With history [start, A] and current index 1, the entry at index 0 is the start URL,
            // so the activity finishes instead of going back.
            if (history != null && history.getCurrentIndex() > 0 && history.getItemAtIndex(history.getCurrentIndex() - 1) != null) {
                final String backUrl = history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl();

                // Going back to the start page closes the screen instead
                if (url.equals(backUrl)) {
                    getActivity().finish();
                    return handled;
                }
            }

            webSite.goBack();
            handled = true;
        }
        return handled;
    }

    private class WebSiteWebViewClient extends WebViewClient {

        ProxyHelper mProxyHelper;

        public WebSiteWebViewClient(ProxyHelper proxyHelper) {
            mProxyHelper = proxyHelper;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // processUrl returning true means the app handled the URL itself; otherwise it loads
            // in this view. Returning true always stops the WebView's default handling.
            if (!WebViewClientUtils.processUrl(getActivity(), mProxyHelper, url)) {
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded before the page's scripts run, so bridge callbacks from this page compare
            // against the right URL.
            mPageUrl = url;
            // mActivity is set in onCreateView, so this skips the indicators only if a load starts
            // before that.
            if (mActivity != null) {
                mPageLoaded = false;
                toggleLoadingIndicators();
            }

            // The view stays hidden until onPageFinished makes it visible again.
            webSite.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mPageLoaded = true;
            toggleLoadingIndicators();

            webSite.setVisibility(View.VISIBLE);

            // Each script assigns one hook on the page's DD.Events object, so the page must
            // already define DD.Events; the scripts run again after every page load.
            view.loadUrl("javascript:" +
                    "DD.Events.getCurrentUserImplementation=" +
                    " function(){" + ANDROID_CURRENT_USER_JSI_NAME + ".getCurrentUser();}");

            view.loadUrl("javascript:" +
                    "DD.Events.getCurrentEventImplementation="
                    + "function(){ " + ANDROID_CURRENT_EVENT_JSI_NAME + ".getCurrentEvent();}");

            view.loadUrl("javascript:" +
                    "DD.Events.getSignedAPIImplementation= " +
                    "function(apiFragment,postBody){" + ANDROID_SIGN_API_JSI_NAME + ".sign(apiFragment,postBody);}");

            view.loadUrl("javascript:" +
                    "DD.Events.setTitleImplementation= " +
                    "function(title){" + ANDROID_SET_TITLE_JSI_NAME + ".setTitle(title);}");

            view.loadUrl("javascript:" +
                    "DD.Events.setActionButtonImplementation= " +
                    "function(title,imageReserved){" + ANDROID_SET_ACTION_BUTTON_JSI_NAME + ".addActionButton(title,imageReserved);}");

        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String message = null;
            Context appContext = WelreTorApplication.getInstance();

            // A host lookup failure shows the no-network text; any other code shows the error
            // string, a space, the code, a colon and the description.
            switch (errorCode) {
                case ERROR_HOST_LOOKUP:
                    message = appContext.getString(R.string.no_network_connection_found_);
                    break;
                default:
                    message = appContext.getString(R.string.error) + " " + errorCode + ": " + description;
                    break;

            }

            Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void trackFragmentView() {
        // url here is the field after onCreateView, so it may already hold the PDF viewer form or
        // the app-id form.
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("Url", url)
                .track();
    }

    /**
     * Returns the unmodified "ARGS" argument on every call, unlike the url field.
     */
    protected String getUrl() {
        return getArguments().getString("ARGS");
    }

    /**
     * Delegates to ServerApi.appendAppId; called only for own-domain URLs before the first load.
     */
    protected String formatUrl(String url) {
        return ServerApi.appendAppId(url);
    }

    // Own-domain pages get the bearer token, except the attendee support site
    private boolean isWelretorUrl(String url) {
        // A null URL, or one that Uri gives no host for, counts as not own-domain, so the bridges
        // don't answer and no bearer header is sent.
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // Lower-casing with Locale.US keeps the match case-insensitive whatever the device locale
        // is.
        host = host.toLowerCase(Locale.US);
        return isHostInDomain(host, "eventapp.example")
                && !isHostInDomain(host, "attendeesupport.eventapp.example");
    }

    /**
     * Matches the domain itself or any subdomain on a dot boundary: with domain "d", "d" and "a.d"
     * match, but "xd" does not.
     */
    private static boolean isHostInDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Each indicator may still be null, before the menu is built or the view is created, so each
     * is checked separately.
     */
    private void toggleLoadingIndicators() {
        if(mPageLoaded) {
            if (mLoadingSpinner != null) {
                mLoadingSpinner.setVisible(false);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            if (mLoadingSpinner != null) {
                mLoadingSpinner.setVisible(true);
                mLoadingSpinner.setActionView(R.layout.actionbar_indeterminate_progress);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The constructor asks the application component to fill proxyHelper, so the field is set as
     * soon as onCreate builds this object.
     */
    public static final class InjectedResources {

        @Inject
        ProxyHelper proxyHelper;

        public InjectedResources() {
            WelreTorApplication.getInstance().appComponent().inject(this);
        }
    }

}
