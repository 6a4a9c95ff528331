/*
 * Copies an image from a content URI or an http(s) URL into the app cache directory, then hands it
 * to the media scanner and reports the scanned URI. doTask takes the source from params[0].
 * downloadBitmap records in isLocal and imageUri whether the source was a content URI, and
 * updateOrientation reads those fields after the scan. onAsynTaskComplete shows a success or
 * failure toast. When the scan finishes, it moves to the main thread, copies the source
 * orientation for local images and calls the optional callback.
 */
package me.welretor.image;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.action.AsyncTasker;
import me.welretor.network.NetworkUtils;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.proxyhelper.ProxyHelper;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.repacked.StringUtils;

public class DownloadImageTask extends AsyncTasker<File>{

    private static final String TAG = DownloadImageTask.class.getSimpleName();

    private IImageDownloadedCallback mImageDownloadedCallback;
    private Context mContext;
    private boolean isLocal;
    private String imageUri;
    /**
     * Builds the Request for http downloads; it is set through the application component in the
     * constructor.
     */
    @Inject ProxyHelper mProxyHelper;

    public DownloadImageTask(Context context, String message) {
        super(context, message);
        mContext = context;
        // Injection has to happen here, since downloadBitmapHttp uses mProxyHelper and no other
        // code in this class sets it.
        WelreTorApplication.getInstance().appComponent().inject(this);
    }

    public void setImageDownloadedCallback(IImageDownloadedCallback callback) {
        mImageDownloadedCallback = callback;
    }

    @Override
    public void onAsynTaskComplete(final File downloadedFile) {
        if (downloadedFile != null) {
            // A non-null file counts as success. The scan and the callback happen only on this
            // path, so the callback is never called after a failed download.
            Toast.makeText(mContext, mContext.getString(R.string.image_downloaded), Toast.LENGTH_SHORT).show();
            //Tell gallery to scan for the picture
            MediaScannerConnection.scanFile(mContext.getApplicationContext(), new String[] { downloadedFile.getAbsolutePath() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, final Uri uri) {
                            // The scan listener is not guaranteed to run on the main thread, so
                            // the orientation update and the callback are posted to the main
                            // looper.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Only content-URI sources have an orientation to copy;
                                    // imageUri is never set for http downloads.
                                    if (isLocal) {
                                        updateOrientation(uri);
                                    }

                                    if (mImageDownloadedCallback != null) {
                                        mImageDownloadedCallback.imageDownloaded(uri);
                                    }
                                }
                            });
                        }
                    });
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.unable_to_download_image), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public File doTask(String... params) {
        // Only the first parameter is used.
        String uriString = params[0];
        File downloadedFile = null;
        // Blank covers null, empty and whitespace-only strings; these return null without any I/O.
        if (StringUtils.isBlank(uriString)) {
            DDLog.e("DownloadImageTask url is null");
        } else {
            String directoryPath = Utils.getCacheDir(mContext).getAbsolutePath();
            downloadedFile = downloadBitmap(uriString, directoryPath);
        }
        return downloadedFile;
    }

    /**
     * Dispatch the download to a content or http/s method.
     * @param uriString - the uri string to download from
     * @param directoryPath - the file path to write to
     * @return the downloaded file
     */
    private File downloadBitmap(String uriString, String directoryPath) {
        File downloadedBitmap;
        if (uriString.startsWith("content://")) {
            // Both fields are set only on this path and never reset, so they describe the most
            // recent content-URI download.
            isLocal = true;
            imageUri = uriString;
            downloadedBitmap = downloadBitmapContentUri(uriString, directoryPath);
        } else {
            downloadedBitmap = downloadBitmapHttp(uriString, directoryPath);
        }
        return downloadedBitmap;
    }

    /**
     * Dowload http/s file
     * @param uriString - download url
     * @param directoryPath - the file path to save to
     * @return downloaded file
     */
    private File downloadBitmapHttp(String uriString, String directoryPath) {
        File downloadedFile = null;
        NetworkUtils network = new NetworkUtils();
        ResponseBody responseBody = null;
        try {
            Request request = mProxyHelper.createRequestWithNecessaryAuthorization(uriString);
            Response response = network.execute(request);
            responseBody = response.body();
            // A non-successful response logs the body text and returns null.
            if (response.isSuccessful()) {
                downloadedFile = Utils.storeBitmap(responseBody.byteStream(), directoryPath);
            } else {
                DDLog.e(responseBody.string());
            }
        } catch ( IOException io) {
            // Network and stream errors are logged and yield null.
            DDLog.e(TAG, "Error downloading image from url: " + uriString, io);
        } finally {
            if (responseBody != null) {
                // Closing the body in finally releases it on the success, error and exception
                // paths; storeBitmap has already read the stream by then.
                responseBody.close();
            }
        }
        return downloadedFile;
    }

    /**
     * Downloads content URI file
     * @param uriString - download url
     * @param directoryPath - the file path to save to
     * @return downloaded file
     */
    private File downloadBitmapContentUri(String uriString, String directoryPath) {
        InputStream inputStream = null;
        if (uriString != null) {
            Uri uri = Uri.parse(uriString);
            try {
                // If the URI cannot be opened, the stream stays null and is still passed to
                // storeBitmap.
                inputStream = mContext.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException fnf) {
                DDLog.e(TAG,"Error downloading image from content URI: " + uriString, fnf);
            }
        }
        return Utils.storeBitmap(inputStream, directoryPath);
    }

    /**
     * Update the orientation based on the image URI.
     * @param newDownloadedUri - the uri returned by the media scanner
     */
    private void updateOrientation(final Uri newDownloadedUri) {
        int orientation = UIUtils.getOrientation(mContext, Uri.parse(imageUri));
        // Zero means nothing is written. Any other value, for example 90, is stored unchanged in
        // the orientation column of the scanned image's row.
        if (orientation != 0) {
            ContentValues values = new ContentValues();
            values.put("orientation", orientation);
            mContext.getContentResolver().update(newDownloadedUri, values, null, null);
        }
    }

}
