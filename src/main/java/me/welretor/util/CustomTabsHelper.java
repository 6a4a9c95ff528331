package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the apps that can open a link: browsers that offer custom tabs, the default browser, and
 * non-browser apps that claim the link (a native app of the linked site).
 */
public final class CustomTabsHelper {

    /**
     * Any web page will do to ask which apps are browsers.
     */
    private static final String BROWSER_PROBE_URL = "http://www.example.com";

    private CustomTabsHelper() {
    }

    /**
     * The browser to open custom tabs in: the default browser when it supports them, else the
     * first browser that does; null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        String defaultBrowser = getDefaultBrowserPackageName(context);

        List<String> customTabsPackages = new ArrayList<>();
        // Every app that opens a plain web link counts as a browser. It is kept only if its own
        // package also has a custom tabs service.
        for (ResolveInfo info : pm.queryIntentActivities(createBrowserProbeIntent(), 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                customTabsPackages.add(info.activityInfo.packageName);
            }
        }

        if (customTabsPackages.isEmpty()) {
            return null;
        }
        // The default browser is preferred, so the tab opens in the browser the user chose.
        if (defaultBrowser != null && customTabsPackages.contains(defaultBrowser)) {
            return defaultBrowser;
        }
        // Otherwise the first in the package manager's order is used.
        return customTabsPackages.get(0);
    }

    /**
     * Null when the user has not chosen a default browser (the system would ask).
     */
    public static String getDefaultBrowserPackageName(Context context) {
        // MATCH_DEFAULT_ONLY limits the lookup to activities that can handle the intent as its
        // default.
        ResolveInfo defaultInfo = context.getPackageManager()
                .resolveActivity(createBrowserProbeIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (defaultInfo == null || defaultInfo.activityInfo == null) {
            return null;
        }
        String packageName = defaultInfo.activityInfo.packageName;
        // With no default set, the system's chooser resolves instead of a browser.
        return "android".equals(packageName) ? null : packageName;
    }

    /**
     * Intents, one per app, for the apps that claim this link and are not plain browsers; empty
     * when only browsers do.
     */
    public static List<Intent> getNativeAppIntents(Context context, Uri uri) {
        PackageManager pm = context.getPackageManager();
        List<String> browserPackages = new ArrayList<>();
        // Browsers are listed first, so apps that also claim the link because they are browsers
        // are skipped below.
        for (ResolveInfo info : pm.queryIntentActivities(createBrowserProbeIntent(), 0)) {
            browserPackages.add(info.activityInfo.packageName);
        }

        List<Intent> nativeIntents = new ArrayList<>();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            String packageName = info.activityInfo.packageName;
            // This app is left out, so a link never opens back into it.
            if (!browserPackages.contains(packageName) && !packageName.equals(context.getPackageName())) {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // An explicit component sends each intent straight to that activity, with no
                // chooser.
                intent.setClassName(packageName, info.activityInfo.name);
                nativeIntents.add(intent);
            }
        }
        return nativeIntents;
    }

    private static Intent createBrowserProbeIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BROWSER_PROBE_URL));
        // BROWSABLE limits the lookup to activities that may be opened from a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }
}
