/*
 * A WebView for showing HTML fragments: it wraps a body in a minimal page with a configurable text
 * color. Link clicks and page-finished events go through its own ItemDetailsWebViewClient, which
 * the listener setters configure.
 */
package me.welretor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import me.welretor.R;

import org.apache.commons.lang3.repacked.StringEscapeUtils;

public class ItemDetailsWebView extends WebView
{
	private String		mTextColor = "#000000";
	private Context		mContext;
	private  ItemDetailsWebViewClient mWebViewClient;

	public ItemDetailsWebView(Context context)
	{
		// The constructors chain to the three-argument form, so init runs exactly once.
		this(context, null);
	}

	public ItemDetailsWebView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ItemDetailsWebView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	public  ItemDetailsWebViewClient getWebViewClient() {
		return mWebViewClient;
	}

	public void setUrlListener(UrlListener urlListener)
	{
		// The client is null only in edit mode, where the listener setters do nothing.
		if (mWebViewClient != null)
		{
			mWebViewClient.setUrlListener(urlListener);
		}
	}

	public void setPageFinishedListener(PageFinishedListener pageFinishedListener)
	{
		if (mWebViewClient != null)
		{
			mWebViewClient.setPageFinishedListener(pageFinishedListener);
		}
	}

	public void loadCardBackgroundColor()
	{
		setBackgroundColor(0x00000000);
		setBackgroundResource(R.color.cardview_light_background);
	}

	public void setTextColor(String color)
	{
		mTextColor = color;
	}

	public void loadDataWithoutDefaultPadding(String body)
	{
		// The body is unescaped first, so "&lt;p&gt;" in the input becomes a real p tag;
		// mTextColor is inserted straight into the CSS.
		String html = "<html><head><style type=\"text/css\">body{color: " + mTextColor + "; background-color: #FFFFFFFF;}</style></head><body style='margin:0;padding:0;'>" + StringEscapeUtils.unescapeHtml4(body) + "</body></html>";

		loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
	}

	private void init(Context context)
	{
		mContext = context;
		// In a layout editor no client is created and no settings are changed.
		if (!isInEditMode())
		{
			mWebViewClient = new ItemDetailsWebViewClient(mContext);

			setWebViewClient(mWebViewClient);

			WebSettings webSettings = getSettings();
			webSettings.setDefaultTextEncodingName("utf-8");
		}
	}

	public interface UrlListener
	{
		void onURLClicked(String url);
	}

	public interface PageFinishedListener
	{
		void onPageFinished(String url);
	}
}
