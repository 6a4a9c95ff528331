/*
 * Opens a URL handed in through fragment arguments, then leaves the hosting screen. openUrl
 * decides the route: when a native-app lookup is requested and yields an intent, that intent is
 * started. Otherwise PDF links are rewritten to a hosted viewer address, and the result goes
 * either to an external browser or to a Custom Tab. The Custom Tab path falls back to a plain
 * browser intent, and both browser paths open their intent through a helper given a failure
 * message resource. The helpers are static, so openUrl can be called without creating this
 * fragment.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CustomTabsHelper;
import me.welretor.util.DDLog;
import me.welretor.util.UrlUtil;

import org.apache.commons.lang3.StringUtils;

public class UrlFragment extends BaseFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Requires both an arguments bundle and a "url" key. Without them the screen shows an
        // error and finishes instead of going back.
        if (getArguments() != null && getArguments().containsKey("url")) {
            Bundle args = getArguments();

            String url = args.getString("url");
            // Missing booleans read as false, so by default the link opens in a Custom Tab with no
            // native-app lookup.
            boolean useNativeApp = args.getBoolean("useNativeApp");
            boolean externalBrowser = args.getBoolean("externalBrowser");

            if (StringUtils.isBlank(url)) {
                Toast.makeText(activity, R.string.Unable_to_open_URL, Toast.LENGTH_LONG)
                        .show();
            } else {
                openUrl(activity, url, useNativeApp, externalBrowser);
            }
            // Runs after the launch whether or not the URL was blank, so this screen is left as
            // soon as the link is handed off.
            activity.onBackPressed();
        } else {
            Toast.makeText(activity, R.string.Unable_to_open_URL, Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }


    public static void openUrl(Activity activity, String url, boolean useNativeApp, boolean externalBrowser) {
        Intent appIntent = null;
        if (useNativeApp) {
            // A non-null result here bypasses everything below, including the PDF rewrite.
            appIntent = getNativeAppIntent(activity, Uri.parse(url));
        }

        if (appIntent != null) {
            activity.startActivity(appIntent);
        } else {
            if (url.contains(".pdf")) {
                try {
                    String encodeUrl = URLEncoder.encode(url, "UTF-8");
                    url = "https://docs.google.com/a/company.example/gview?embedded=true&url="
                            + encodeUrl;
                } catch (UnsupportedEncodingException e) {
                    DDLog.e("DD", e.getLocalizedMessage(), e);
                    // ill just go and try plain old url then :(
                    url = "https://docs.google.com/a/company.example/gview?embedded=true&url="
                            + url;
                }
            }

            if (externalBrowser) {
                openInExternalBrowser(activity, url);
            } else {
                openInChromeTab(activity, Uri.parse(url));
            }
        }
    }

    /**
     * With more than one matching app, the caller receives a generic browser intent and starts it
     * directly, so neither the PDF rewrite nor a Custom Tab is used.
     */
    private static Intent getNativeAppIntent(Activity activity, Uri uri) {
        // Look for native app
        Intent appIntent = null;
        List<Intent> nativeIntents = CustomTabsHelper.getNativeAppIntents(activity, uri);
        if (nativeIntents.isEmpty()) {
            // Use standard Android browser intent
            appIntent = null;
        } else if (nativeIntents.size() == 1) {
            // Use this native app intent if only one found
            appIntent = nativeIntents.get(0);
            appIntent.setData(uri);
        } else {
            // Use standard Android browser intent if >1 native apps found; let the user decide
            appIntent = Utils.getBrowserIntent(uri.toString());
        }
        return appIntent;
    }

    private static void openInChromeTab(Activity activity, Uri uri) {

        Bitmap backButtonIcon = UIUtils.getBitmapFromVectorDrawable(activity, R.drawable.ic_arrow_back_white_24dp);

        // Build a custom tabs intent
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(UIUtils.getPrimaryColor(activity))
                .setCloseButtonIcon(backButtonIcon)
                .setShowTitle(true)
                .build();

        // A null package means no Custom Tabs-capable browser was found, so the plain browser
        // intent is used instead.
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName != null) {
            // Pinning the package makes the tab open in that browser. If it cannot be launched,
            // the ActivityNotFoundException is caught and the plain browser route is tried.
            customTabsIntent.intent.setPackage(packageName);
            try {
                // Launch the custom tabs intent
                customTabsIntent.launchUrl(activity, uri);
            } catch (ActivityNotFoundException e) {
                openAnywayPossible(activity, uri);
            }
        } else {
            openAnywayPossible(activity, uri);
        }
    }

    private static void openAnywayPossible(Activity activity, Uri uri) {
        Intent browserIntent = Utils.getBrowserIntent(uri.toString());
        UrlUtil.safelyOpenIntentOrShowToast(activity, browserIntent, R.string.Unable_to_open_URL);
    }

    private static void openInExternalBrowser(Activity activity, String url) {
        Intent browserIntent = Utils.getBrowserIntent(url);
        // When a default browser package is known, the intent is pinned to it and skips any
        // chooser. Otherwise the system resolves the intent normally.
        String defaultPackageName = CustomTabsHelper.getDefaultBrowserPackageName(activity);
        if (defaultPackageName != null) {
            browserIntent.setPackage(defaultPackageName);
        }

        UrlUtil.safelyOpenIntentOrShowToast(activity, browserIntent, R.string.action_cannot_be_handled);
    }
}
