/*
 * Handles navigation and resource loading for ItemDetailsWebView. Clicked links are taken over
 * instead of being loaded in place, requests that need authorization get a header from the
 * injected ProxyHelper, and page completion is forwarded to a listener.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.image.Utils;
import me.welretor.network.CustomHeadersWebResponse;
import me.welretor.util.WebViewClientUtils;
import me.welretor.util.proxyhelper.ProxyHelper;

public class ItemDetailsWebViewClient extends WebViewClient
{

	private Context mContext;
	protected ItemDetailsWebView.UrlListener mUrlListener;
	protected ItemDetailsWebView.PageFinishedListener mPageFinishedListener;
	@Inject ProxyHelper mProxyHelper;

	public ItemDetailsWebViewClient(Context context) {
		mContext = context;
		// Injection fills mProxyHelper before any request can reach shouldInterceptRequest, which
		// dereferences it.
		WelreTorApplication.getInstance().appComponent().inject(this);
	}

	public void setPageFinishedListener(ItemDetailsWebView.PageFinishedListener pageFinishedListener)
	{
		mPageFinishedListener = pageFinishedListener;
	}

	public void setUrlListener(ItemDetailsWebView.UrlListener urlListener)
	{
		mUrlListener = urlListener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// When WebViewClientUtils.processUrl does not handle the URL, an intent built for it is
		// started from mContext.
		if (!WebViewClientUtils.processUrl(mContext, mProxyHelper, url))
		{
			if (null != mContext)
			{
				Intent intent = Utils.getIntentTypeForUrl(mContext, url);
				mContext.startActivity(intent);
			}
		}
		if (mUrlListener != null)
		{
			mUrlListener.onURLClicked(url);
		}

		// Always true, so the WebView never loads a clicked link itself, whether or not an
		// activity was started.
		return true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		WebResourceResponse result;

		// For URLs that need authorization, the header is added to the request's own header map
		// and a CustomHeadersWebResponse is built from the URL and those headers; other requests
		// take the default path.
		if(mProxyHelper.doesUrlRequireAuthorization(request.getUrl())) {
			Pair<String,String> header = mProxyHelper.getAuthorizationHeader();
			request.getRequestHeaders().put(header.first, header.second);

			result = new CustomHeadersWebResponse(request.getUrl().toString(),request.getRequestHeaders());
		} else {
			result = super.shouldInterceptRequest(view, request);
		}

		return result;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (mPageFinishedListener != null)
		{
			mPageFinishedListener.onPageFinished(url);
		}
	}
}
