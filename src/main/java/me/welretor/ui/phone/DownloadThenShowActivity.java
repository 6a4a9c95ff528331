package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.cache.ProxyFileDownloader;
import me.welretor.util.UrlUtil;

/**
 * Downloads a file that needs the user's credentials, which an outside app could not send, and
 * then opens the downloaded copy in an app for its type. Shows a spinner meanwhile and closes
 * when done.
 */
public class DownloadThenShowActivity extends BaseLiteActivity implements ProxyFileDownloader.DownloadFileBuddyListener {

    private static final String EXTRA_URL = "url";
    private static final String DOWNLOAD_ID = "downloadId";

    private ProxyFileDownloader mDownloader;
    /**
     * -1 until the download is started; kept across recreation so it is not started twice.
     */
    private long mDownloadId = -1;

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, DownloadThenShowActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_then_show);
        mDownloader = new ProxyFileDownloader();
        if (savedInstanceState != null) {
            // Missing on a first start, so -1 also means nothing has been started yet.
            mDownloadId = savedInstanceState.getLong(DOWNLOAD_ID, -1);
        }
    }

    /**
     * Completion is only heard between onStart and onStop, so a download that ended meanwhile is
     * looked up again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered before the download is started or resumed, so a completion cannot arrive
        // unheard.
        mDownloader.onStart(this);
        if (mDownloadId == -1) {
            // The id is stored at once, so a recreation resumes this download instead of starting
            // another.
            mDownloadId = mDownloader.downloadFile(this, getIntent().getStringExtra(EXTRA_URL), this);
        } else {
            mDownloader.resumeDownload(this, mDownloadId, this);
        }
    }

    @Override
    protected void onStop() {
        // Stops listening before super, so no completion is handled by a stopped activity.
        mDownloader.onStop(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(DOWNLOAD_ID, mDownloadId);
    }

    @Override
    public void onFileDownloaded(Intent intentToOpen) {
        // A toast is shown when no app can open the file; the screen closes either way.
        UrlUtil.safelyOpenIntentOrShowToast(this, intentToOpen, R.string.action_cannot_be_handled);
        finish();
    }

    @Override
    public void onDownloadFailed() {
        Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        // Closes after the toast, so a failed download leaves nothing open to retry.
        finish();
    }
}
