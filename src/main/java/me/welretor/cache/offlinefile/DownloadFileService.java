/*
 * Queues offline-file downloads with the system DownloadManager. startFileDownloadService enqueues
 * work for this service. onHandleWork returns early when no event config is selected; otherwise it
 * loads pending files from FileDownloadDAO, injects the ProxyHelper and walks the list. Each file
 * with a usable http(s) URL becomes a Wi-Fi-only request saved under the app's external files
 * directory. The returned download id is written back to the file's row with the downloaded flag
 * still false; only checkFileAndUpdateStatus sets it to true.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Pair;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.proxyhelper.ProxyHelper;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * This is a JobIntentService that downloads all files to be downloaded in background
 */
public class DownloadFileService extends JobIntentService {
  /**
   * enqueueWork needs the same job id for every piece of work sent to this service.
   */
  private static final int JOB_ID = R.id.job_id_download_file_service;
  private static final String LOG_TAG = LogUtils.getTag(DownloadFileService.class);

  @Inject ProxyHelper mProxyHelper;

  private DownloadManager mDownloadManager;
  private FileDownloadDAO mFileDownloadDAO;

  public static void startFileDownloadService(Context pContext) {

    Intent intent = new Intent(pContext.getApplicationContext(), DownloadFileService.class);
    enqueueWork(pContext, DownloadFileService.class, JOB_ID, intent);
  }

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    // Without a selected event nothing is fetched or queued.
    if (EventConfigManager.getInstance(this).getEventConfig() == null) {
      DDLog.e("User has not selected an event inside "
              + "DownloadFileService. Returning... ");
      return;
    }

    mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    mFileDownloadDAO = new FileDownloadDAO(DownloadFileService.this);
    List<FileDownloadDTO> filesToDownload = mFileDownloadDAO.fetchFileToDownload();
    // Injection must come before startFileDownloadManager, which reads mProxyHelper for every
    // request.
    WelreTorApplication.getInstance().appComponent().inject(DownloadFileService.this);
    startFileDownloadManager(filesToDownload);
  }

  private void startFileDownloadManager(List<FileDownloadDTO> fileDownloadDTOList) {

    for (FileDownloadDTO fileDownloadDTO : fileDownloadDTOList) {
      // Checked per file, so a logout stops the remaining files from being queued; requests
      // already enqueued are left as they are.
      if (!StateManager.isLoggedIn(this)) {
        break;
      }

      if (fileDownloadDTO.url == null ||
              !StringUtils.startsWithAny(fileDownloadDTO.url, "https", "http")) {
        continue;
      }
      Uri download_Uri = Uri.parse(fileDownloadDTO.url.trim());
      DownloadManager.Request request = new DownloadManager.Request(download_Uri);
      // The authorization header is added only for URLs the helper flags.
      boolean needsAuthentication = mProxyHelper.doesUrlRequireAuthorization(download_Uri);
      if (needsAuthentication) {
        Pair<String, String> keyValue = mProxyHelper.getAuthorizationHeader();
        request.addRequestHeader(keyValue.first, keyValue.second);
      }
      request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

      request.setTitle(fileDownloadDTO.name);
      request.setDescription(getString(R.string.offline_files_notification_header));

      // keep the download out of the system Downloads app
      request.setVisibleInDownloadsUi(false);
      // A null directory type means the root of the app's external files dir; file id "42" lands
      // at that root, then the download folder name, then "42".
      request.setDestinationInExternalFilesDir(
              this,
              null,
              File.separator + DownloadFileUtils.getDownloadFolderName(this)
                      + File.separator + fileDownloadDTO.id);

      // The enqueue id is stored so checkFileAndUpdateStatus can later map a finished download
      // back to this row.
      long downloadReferenceId = mDownloadManager.enqueue(request);
      mFileDownloadDAO.updateFileDBState(
              fileDownloadDTO.id,
              downloadReferenceId,
              fileDownloadDTO.type,
              false);
    }
  }
}
