package me.welretor.cache.offlinefile;

import me.welretor.model.File;
import me.welretor.model.ItemFile;

/**
 * One file to download for offline use: its row id, its URL, the name shown while it downloads,
 * and the table it comes from (0 item file, 1 file link, as FileDownloadDAO.updateFileDBState
 * takes).
 */
class FileDownloadDTO {

    /**
     * These numbers are the ones updateFileDBState takes, so the two must stay in step.
     */
    static final int TYPE_ITEM_FILE = 0;
    static final int TYPE_FILE_LINK = 1;

    final String id;
    final String url;
    final String name;
    final int type;

    FileDownloadDTO(ItemFile itemFile) {
        this(itemFile.getId(), itemFile.getUrl(), itemFile.getName(), TYPE_ITEM_FILE);
    }

    FileDownloadDTO(File file) {
        this(file.getId(), file.getUrl(), file.getName(), TYPE_FILE_LINK);
    }

    /**
     * Nothing is checked here, so a model without a URL gives a DTO with a null url.
     */
    private FileDownloadDTO(String id, String url, String name, int type) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.type = type;
    }
}
