/*
 * Base for screens that show a web page in a WebView with a loading spinner. After inflation, a
 * posted task enables JavaScript, loads the subclass URL signed in one of two ways chosen by a
 * boolean resource, and adds the subclass's JavaScript interface. Each page start hides the
 * WebView behind the spinner; each finish shows it again and loads the subclass's script through
 * the WebView. Subclasses supply the URL, the script, the interface object and its name.
 */
package me.welretor.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.util.DDLog;

public abstract class BaseCustomWebFragment extends BaseFragment {

    /**
     * Static and false, so the cache clearing in the posted task is skipped unless this is
     * changed.
     */
    private static boolean CLEAR_CACHE_ON_LOAD = false;

	private View mLoadingSpinner;
	private WebView mWebView;

	private boolean mIsIdentityService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read once here; loadSignedUrl uses it to choose bearer-token headers or OAuth signing.
		mIsIdentityService = getResources().getBoolean(R.bool.identity_service_authentication);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Inflated with no parent, so the fill-parent layout params are set by hand.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.venue_map_webview, null);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mLoadingSpinner = root.findViewById(R.id.loading_spinner);
		mWebView = (WebView) root.findViewById(R.id.webview);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);

		// Runs from the view's message queue after onCreateView returns, so mWebView is already
		// assigned when it executes.
		mWebView.post(new Runnable() {

			@Override
			public void run() {
				if (CLEAR_CACHE_ON_LOAD) {
					mWebView.clearCache(true);
				}

				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

				mWebView.getSettings().setDefaultTextEncodingName("utf-8");
				loadSignedUrl(getUrlToLoad());

				mWebView.addJavascriptInterface(
						getJavascriptInterFace(),
						getJavaScriptInterfaceName());
			}
		});

		return root;
	}

	/**
	 * With identity service on, the URL gets the app id appended and is loaded with the stored
	 * bearer token header; otherwise the URL itself is OAuth-signed and loaded with no extra
	 * headers.
	 */
	private void loadSignedUrl(String url) {
		if (mIsIdentityService) {
			SharedPrefIdentityCrendentialStore identityCrendentialStore = new SharedPrefIdentityCrendentialStore(getActivity());

			String signedUrl = ServerApi.appendAppId(url);
			getWebView().loadUrl(signedUrl, identityCrendentialStore.get().getBearerTokenHeader());
		} else {
			String signedUrl = ServerApi.signWithOauth(url);
			getWebView().loadUrl(signedUrl);
		}
	}

	protected WebView getWebView() {
		return mWebView;
	}

	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The page stays hidden while loading; onPageFinished reverses both visibilities.
			mLoadingSpinner.setVisibility(View.VISIBLE);
			getWebView().setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Shows the page again, then runs the subclass script after every finished load, not
			// just the first.
			mLoadingSpinner.setVisibility(View.GONE);
			getWebView().setVisibility(View.VISIBLE);

			// run the subclass's script once the page has loaded
			getWebView().loadUrl(getJavaScriptFunctionToLoad());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors are logged and shown as a long toast with the code and description before the
			// default handling runs.
			DDLog.e("dd", "Error " + errorCode + ": " + description);
			Toast.makeText(view.getContext(),
					getString(R.string.error) + " " + errorCode + ": " + description,
					Toast.LENGTH_LONG).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

			DDLog.i("dd", "JS Console message: ("
					+ consoleMessage.sourceId() + ": "
					+ consoleMessage.lineNumber() + ") "
					+ consoleMessage.message());

			// Returning false leaves the WebView's own console handling in place after logging.
			return false;
		}
	};

	/**
	 * Read once per created view; the script below is read on every page finish instead.
	 */
	protected abstract String getUrlToLoad();

	protected abstract String getJavaScriptFunctionToLoad();

	protected abstract Object getJavascriptInterFace();

	protected abstract String getJavaScriptInterfaceName();
}
