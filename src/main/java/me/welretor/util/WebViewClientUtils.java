/*
 * Decides whether a URL loaded in a WebView should be handled by the app instead: app routes, mail
 * and phone links, YouTube, PDFs and certain micro-app URLs each start an activity. processUrl
 * returns true when it took the URL and false when the caller should let the WebView load it.
 */
package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import java.util.Locale;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.ui.phone.UrlFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.ui.util.WebMicroAppHelper;
import me.welretor.util.proxyhelper.ProxyHelper;

public class WebViewClientUtils {

    private WebViewClientUtils() {
        // Do not instantiate
    }

    /**
     * Checks run in order and the first match wins; for example, a YouTube URL containing .pdf
     * goes to the YouTube branch. url must be non-null.
     */
    public static boolean processUrl(Context context, ProxyHelper proxyHelper, String url) {
        boolean result = true;
        // Route schemes match anywhere in the string, not only as a prefix.
        if (url.contains("tt://") || url.contains("dd://")) {
            Intent intent = RouteHelper.getIntentFromRoute(url, context, null);
            context.startActivity(intent);
        } else if (url.startsWith("mailto:")) {
            // Recipient, subject, body and cc from the mailto URL fill a new email intent.
            MailTo mailTo = MailTo.parse(url);
            Intent i = UIUtils.newEmailIntent(
                    mailTo.getTo(),
                    mailTo.getSubject(),
                    mailTo.getBody(),
                    mailTo.getCc()
            );

            context.startActivity(i);
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Phone and PDF intents show a toast when nothing can handle them, yet the method
            // still returns true.
            UrlUtil.safelyOpenIntentOrShowToast(context, intent, R.string.Unable_to_open_URL);
        } else if (url.toLowerCase(Locale.US).contains("youtube.com") || url.toLowerCase(Locale.US).contains("youtu.be")) {
            // Different urls for YouTube,
            //      https://youtu.be/kOIz0el5dME
            //      https://www.youtube.com/watch?v=kOIz0el5dME
            //      https://www.youtube.com/embed/kOIz0el5dME

            // Send ACTION_VIEW intent with "https://youtu.be/kOIz0el5dME" format.
            String embedStr = "embed/";

            int i = url.indexOf(embedStr);

            // An index of -1 (no embed/ part) or 0 opens the URL as it is.
            if (i > 0) {
                String embedId = url.substring(i + embedStr.length(), url.length());
                Uri uri = Uri.parse(String.format("https://youtu.be/%s", embedId));
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        } else if (url.contains(".pdf")) {
            Intent intent = UrlFragmentActivity.createIntent(context, url);
            UrlUtil.safelyOpenIntentOrShowToast(context, intent, R.string.Unable_to_open_URL);
        } else if (url.startsWith("http") && (WebMicroAppHelper.isLegacyReactExtensionUrl(url) || WebMicroAppHelper.isAttendeeBadgeUrl(url))) {
            Intent intent = RouteHelper.getIntentFromRoute(url, context, null);
            context.startActivity(intent);
        } else {
            // Anything else is left for the WebView to load.
            result = false;
        }
        return result;
    }
}
