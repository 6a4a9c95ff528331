/*
 * Chooses the fragment that hosts a web micro app and the arguments it receives, based on the
 * app's URL and query settings. The URL comes from the micro app's "url" setting, or the grid URL
 * when that setting is empty. It is then checked in a fixed order: attendee badge page, legacy
 * React plugin URL, JS SDK flag, and finally a generic URL fragment. WebProperty reads the flags
 * either from a parameter map or from a URL's own query string.
 */
package me.welretor.ui.util;

import android.net.Uri;

import org.apache.commons.lang3.repacked.StringUtils;

import java.util.Map;

import me.welretor.model.MicroAppsProperty;
import me.welretor.reactsdk.ReactPluginFragment;
import me.welretor.ui.LegacyWebsiteFragment;
import me.welretor.ui.MicroApp;
import me.welretor.ui.UrlFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;

public class WebMicroAppHelper {
    private WebMicroAppHelper() {
    }

    public static void initMicroApp(String gridUrl, MicroAppsProperty microAppsProperty, MicroApp microApp) {
        final WebProperty webProperty = new WebProperty(microAppsProperty.getQueryParamaters());

        final String urlString;
        if (webProperty.url != null && !webProperty.url.isEmpty()) {
            urlString = webProperty.url;
        } else {
            urlString = gridUrl;
        }

        // Order matters: a badge URL wins even if it also carries "#plugin" or the JS SDK flag.
        if (isAttendeeBadgeUrl(urlString)) {
            microApp.setMicroAppClass(AttendeeBadgeFragment.class);
            microApp.addArgument("ARGS", urlString);
        } else if (isLegacyReactExtensionUrl(urlString)) {
            microApp.setMicroAppClass(ReactPluginFragment.class);
            microApp.addArgument("ARGS", StringUtils.substringBeforeLast(urlString, "#"));
        } else if (webProperty.isJsSdk) {
            microApp.addArgument("ARGS", webProperty.url);
            microApp.addArgument("realurl", webProperty.url);
            microApp.setMicroAppClass(LegacyWebsiteFragment.class);
        } else {
            microApp.addArgument("url", urlString);
            microApp.addArgument("useNativeApp", webProperty.openWithNativeApp);
            microApp.addArgument("externalBrowser", webProperty.useExternalBrowser);
            microApp.setMicroAppClass(UrlFragment.class);
        }
    }

    public static boolean isAttendeeBadgeUrl(String url) {
        // The match ignores case, so "Templates/EventBadge.aspx" anywhere in the URL also counts.
        return StringUtils.isNotBlank(url) && url.toLowerCase().contains("templates/eventbadge.aspx");
    }

    public static boolean isLegacyReactExtensionUrl(String url) {
        // Both checks are case-sensitive, and a URL needs an "http" prefix and a "#plugin"
        // fragment to count.
        return url.startsWith("http") && url.contains("#plugin");
    }

    public static class WebProperty {
        public static final String URL_PARAM = "url";
        public static final String JS_SDK_PARAM = "jssdk";
        public static final String NATIVE_APP_PARAM = "useNativeApp";
        public static final String EXTERNAL_BROWSER_PARAM = "externalBrowser";

        public final String url;
        public final boolean isJsSdk;
        public final boolean openWithNativeApp;
        public final boolean useExternalBrowser;

        /**
         * A missing "url" leaves url null, which initMicroApp treats like an empty value and
         * replaces with the grid URL.
         */
        public WebProperty(Map<String, String> queryParameters) {
            url = queryParameters.get(URL_PARAM);
            isJsSdk = parseBooleanQueryParameters(queryParameters, JS_SDK_PARAM);
            openWithNativeApp = parseBooleanQueryParameters(queryParameters, NATIVE_APP_PARAM);
            useExternalBrowser = parseBooleanQueryParameters(queryParameters, EXTERNAL_BROWSER_PARAM);
        }

        private boolean parseBooleanQueryParameters(Map<String, String> queryParameters, String paramKey) {
            String value = queryParameters.get(paramKey);
            if (value == null) {
                return false;
            } else {
                // Only "true", in any case and with surrounding spaces trimmed, gives true; for
                // example, " TRUE " gives true and "yes" gives false.
                return Boolean.parseBoolean(value.trim());
            }
        }

        public WebProperty(String urlString) {
            url = urlString;

            // On Android, getBooleanQueryParameter returns false only for "false" or "0", ignoring
            // case. Any other present value counts as true, and a missing one uses the default.
            final Uri uri = Uri.parse(urlString);
            isJsSdk = uri.getBooleanQueryParameter(JS_SDK_PARAM, false);
            openWithNativeApp = uri.getBooleanQueryParameter(NATIVE_APP_PARAM, false);

            // A raw "ddusebrowser=true" anywhere in the string also turns on the external browser,
            // in addition to the externalBrowser query flag.
            boolean useExternal = StringUtils.isNotEmpty(urlString) && urlString.contains("ddusebrowser=true");
            useExternal |= uri.getBooleanQueryParameter(EXTERNAL_BROWSER_PARAM, false);
            useExternalBrowser = useExternal;
        }
    }
}
