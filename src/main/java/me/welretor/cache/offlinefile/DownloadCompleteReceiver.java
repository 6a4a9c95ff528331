package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Hears DownloadManager's completed downloads: an offline file whose download succeeded is marked
 * as downloaded, so it is opened from the kept copy from then on. The database work runs off the
 * main thread.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, Intent intent) {
    // The id is -1 when the broadcast carries none.
    final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
    // goAsync keeps the broadcast alive after onReceive returns, until finish() is called on the
    // worker thread.
    final PendingResult result = goAsync();
    new Thread(new Runnable() {
      @Override
      public void run() {
        if (isSuccessful(context, downloadId)) {
          new FileDownloadDAO(context).checkFileAndUpdateStatus(downloadId);
        }
        result.finish();
      }
    }).start();
  }

  private static boolean isSuccessful(Context context, long downloadId) {
    DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
    if (cursor == null) {
      return false;
    }
    try {
      // Only STATUS_SUCCESSFUL counts. A failed download, or one no longer listed, leaves its file
      // unmarked.
      return cursor.moveToFirst()
              && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
    } finally {
      cursor.close();
    }
  }
}
