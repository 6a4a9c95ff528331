package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.StringRes;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.cache.offlinefile.DownloadFileUtils;
import me.welretor.image.Utils;
import me.welretor.ui.phone.DownloadThenShowActivity;
import me.welretor.util.proxyhelper.ProxyHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * A util class to handle internal Urls.
 *
 * Converts/addresses urls into a format that we know we can handle,
 * or gives an appropriate error message if the url cannot be handled.
 */
public final class UrlUtil {

    private UrlUtil() {
        // Prevent instantiation for utility class
    }

    /**
     * Returns a url that can be used to display a PDF.
     *
     * The url is directly used unless no app can open it, or only the default browser can.
     * In that case, we fall back to the Google Docs viewer.
     *
     * @param context Any non-null context
     * @param url Any url, although it must be a PDF url, for this to return anything other than the originally input @url
     * @return the original url if an app can display it. Otherwise, a Google Docs viewer url for it
     */
    public static String getBestUrlForPdf(Context context, String url) {
        String resultUrl = url;

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // Resolves the default handler for a generic web page to learn which package is the
        // browser.
        browserIntent.setData(Uri.parse("https://www.google.com"));
        ResolveInfo resolveInfoBrowser = context.getPackageManager().resolveActivity(browserIntent, 0);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setData(Uri.parse(url));

        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // Falls back to the viewer when nothing opens the URL, or when the browser opens it too
        // (for example, a browser would just download the PDF).
        if (resolveInfo == null || (resolveInfoBrowser != null && resolveInfoBrowser.activityInfo.packageName.equals(resolveInfo.activityInfo.packageName))) {

            try {
                resultUrl = "https://docs.google.com/a/eventapp.example/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                DDLog.e("DD", e1.getLocalizedMessage(), e1);
                // UTF-8 is always supported, so this unencoded fallback is not expected to run.
                resultUrl = "https://docs.google.com/a/eventapp.example/gview?embedded=true&url=" + url;
            }
        }
        return resultUrl;
    }

    /**
     * Opens the downloaded file, or else the url
     */
    public static void openFileUrl(Context context, ProxyHelper proxyHelper, String url, long downloadId, boolean isDownloaded){
        // If nothing else is set, a bare ACTION_VIEW is passed on; it usually cannot be handled,
        // so the toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (isDownloaded) {
            DownloadFileUtils.setDataAndTypeOnIntentWithDownloadFileId(context, downloadId, intent);
        }
        else if (!StringUtils.isEmpty(url)) {

            // Protected URLs are downloaded with credentials first because an external app could
            // not send the auth header.
            if(proxyHelper.doesUrlRequireAuthorization(url)){
                intent = DownloadThenShowActivity.createIntent(context, url);
            }else {
                intent = RouteHelper.getIntentFromRoute(url, context, null);
            }
        }
        safelyOpenIntentOrShowToast(context, intent, R.string.action_cannot_be_handled);
    }

    /**
     * Attempt to open the given @intent. If the intent cannot be handled,
     * display the @toastMessage
     *
     * @param context Any non-null context
     * @param intent Any non-null, possibly safe intent
     * @param toastMessage A string resource id
     */
    public static void safelyOpenIntentOrShowToast(Context context, Intent intent, @StringRes int toastMessage) {
        if (Utils.canIntentBeHandled(context, intent)) {
            context.startActivity(intent);
        } else {
            // Notify the user that we cannot handle this action.
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
        }
    }
}
