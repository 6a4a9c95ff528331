/*
 * Reads and updates the download state of two kinds of offline files through the ContentResolver:
 * item files in ItemFileTable and file links in FileTable. fetchFileToDownload returns every
 * not-yet-downloaded row of both kinds as FileDownloadDTOs. updateFileDBState stores a
 * DownloadManager id and a downloaded flag in the table chosen by type. checkFileAndUpdateStatus
 * maps a download id back to its row and marks it downloaded. Read failures are logged and give
 * empty or partial results instead of throwing.
 */
package me.welretor.cache.offlinefile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.model.File;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Data access layer to query and update offline files
 */
class FileDownloadDAO {

  private static final String TAG = LogUtils.getTag(FileDownloadDAO.class);
  private final ContentResolver mResolver;

  FileDownloadDAO(Context pContext) {
    mResolver = pContext.getContentResolver();
  }

  // type 0 is an item file, type 1 is a file link
  @WorkerThread
  void updateFileDBState(
          @NonNull String fileId,
          long downloadReferenceId,
          int type,
          boolean isDownloaded) {

    // Any type other than 0 or 1 falls through both branches and updates nothing.
    if (type == 0) {
      updateItemFile(fileId, downloadReferenceId, isDownloaded);
    } else if (type == 1) {
      updateFileLink(fileId, downloadReferenceId, isDownloaded);
    }
  }

  /**
   * Item files are searched first; the file-link table is queried only when no item file matches,
   * so an id found in both tables updates only the item file. Any exception is logged, and both
   * cursors are closed in finally.
   */
  @WorkerThread
  void checkFileAndUpdateStatus(long downloadReferenceId) {
    Cursor itemFileCursor = null;
    Cursor fileCursor = null;
    String downloadedFileId = null;
    int type = 0;
    try {
      // The download id is turned into a string for the URI, e.g. 17 becomes "17"; only the first
      // matching row's id is used.
      itemFileCursor = mResolver.query(
              ItemFileTable.buildByDownloadId("" + downloadReferenceId),
              new String[]{ "item_file_id" },
              null,
              null,
              null);

      if (itemFileCursor != null && itemFileCursor.moveToFirst()) {
        downloadedFileId = itemFileCursor.getString(0);
        type = 0;
      } else {
        fileCursor = mResolver.query(
                FileTable.buildByDownloadId("" + downloadReferenceId),
                new String[]{ "file_id" },
                null,
                null,
                null);
        if (fileCursor != null && fileCursor.moveToFirst()) {
          downloadedFileId = fileCursor.getString(0);
          type = 1;
        }
      }
      // No match in either table leaves the database unchanged.
      if (downloadedFileId != null) {
        updateFileDBState(downloadedFileId, downloadReferenceId, type, true);
      }

    } catch (Exception e) {
      DDLog.e(TAG, e.getMessage(), e);
    } finally {
      if (fileCursor != null) {
        fileCursor.close();
      }
      if (itemFileCursor != null) {
        itemFileCursor.close();
      }
    }
  }

  /**
   * Links are added before item files, so the service queues links first.
   */
  List<FileDownloadDTO> fetchFileToDownload() {
    List<FileDownloadDTO> fileDownloadDTOS = new ArrayList<>();
    fileDownloadDTOS.addAll(getFileLinksToDownload());
    fileDownloadDTOS.addAll(getItemFilesToDownload());
    return fileDownloadDTOS;
  }

  private List<FileDownloadDTO> getItemFilesToDownload() {

    Cursor itemFileCursor = null;
    List<FileDownloadDTO> fileDownloadDTOList = new ArrayList<>();
    try {
      itemFileCursor =
              mResolver.query(
                      ItemFileTable.buildGetAllNotDownloaded(),
                      UtilCursor.IItemFileQuery.PROJECTION,
                      null,
                      null,
                      null);
      // A null cursor yields an empty list rather than an error.
      if (itemFileCursor != null) {
        while (itemFileCursor.moveToNext()) {
          ItemFile itemFile = new ItemFile(itemFileCursor);
          fileDownloadDTOList.add(new FileDownloadDTO(itemFile));
        }
      }
    } catch (Exception e) {
      // If reading fails partway, the rows read before the failure are still returned.
      DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
    } finally {
      if (itemFileCursor != null) {
        itemFileCursor.close();
      }
    }
    return fileDownloadDTOList;
  }

  private List<FileDownloadDTO> getFileLinksToDownload() {

    Cursor fileCursor = null;
    List<FileDownloadDTO> fileDownloadDTOList = new ArrayList<>();
    try {
      fileCursor = mResolver.query(
              FileTable.buildGetAllNotDownloaded(),
              UtilCursor.IFileQuery.PROJECTION,
              null,
              null,
              null);
      if (fileCursor != null) {
        while (fileCursor.moveToNext()) {
          File file = new File(fileCursor);
          fileDownloadDTOList.add(new FileDownloadDTO(file));
        }
      }
    } catch (Exception e) {
      DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
    } finally {
      if (fileCursor != null) {
        fileCursor.close();
      }
    }
    return fileDownloadDTOList;
  }

  /**
   * Updates every row whose file_id matches; the flag is stored as 1 or 0.
   */
  private void updateFileLink(String fileId, long downloadReferenceId, boolean isFileDownloaded) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("file_download_id", downloadReferenceId);
    contentValues.put("file_is_downloaded", isFileDownloaded ? 1 : 0);
    mResolver.update(FileTable.CONTENT_URI, contentValues, "file_id = ?", new String[]{fileId});
  }

  /**
   * Same update as updateFileLink, applied to the item-file table and its column names.
   */
  private void updateItemFile(String itemFileId, long downloadReferenceId, boolean isFileDownloaded) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("item_file_download_id", downloadReferenceId);
    contentValues.put("item_file_is_downloaded", isFileDownloaded ? 1 : 0);
    mResolver.update(ItemFileTable.CONTENT_URI, contentValues, "item_file_id = ?", new String[]{itemFileId});
  }
}
