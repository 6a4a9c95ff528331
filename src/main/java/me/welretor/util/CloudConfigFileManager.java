package me.welretor.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Admin;
import me.welretor.network.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The event's cloud config on the device: its settings, kept in their own preferences file, and
 * its assets package, a zip that this service downloads and unpacks into the app's files
 * directory, where the icons of the navigation are read from.
 */
public class CloudConfigFileManager extends JobIntentService {

    /**
     * Class names longer than 23 characters are cut, so this tag can be shorter than the class
     * name.
     */
    private static final String TAG = LogUtils.getTag(CloudConfigFileManager.class);

    private static final String SETTINGS_PREFS_NAME = "CloudConfigSettings";

    // Extras of the download intent (see ConfigAndAssetsDownloader.downloadAssetsZip)
    private static final String EXTRA_ZIP_URL = "ZIPURL";
    private static final String EXTRA_RECEIVER = "CloudConfigReceiver";
    private static final String EXTRA_AUTHORIZATION = "Authorization";

    // Result codes sent to the receiver
    private static final int RESULT_PROGRESS = 1;
    private static final int RESULT_FAILED = 2;
    private static final int RESULT_FINISHED = 3;
    private static final String KEY_PROGRESS = "progress";

    /**
     * Every file unpacked from the assets zip is named with this prefix, then the entry's path
     * with "/" turned into "_": "grid/agenda.png" is kept as "zipasset_grid_agenda.png". The
     * files directory holds no folders this way, as Context.getFileStreamPath requires.
     */
    private static final String ASSET_FILE_PREFIX = "zipasset_";

    /**
     * The kinds of images in the assets zip, each in its own folder of the zip.
     */
    public enum ImageType {
        GRID("grid");

        private final String mFolder;

        ImageType(String folder) {
            mFolder = folder;
        }
    }

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CloudConfigFileManager.class, R.id.job_id_cloud_config_file_manager, work);
    }

    // Settings

    /**
     * Replaces the stored settings with the event's own ("true", a URL, a list...), which
     * getSetting and isSettingEnabled then answer from. An event without configuration leaves
     * no settings. Returns whether they were written.
     */
    public static boolean saveConfigSettingsAndSetFlags(Admin admin, Context context) {
        // Clearing first means a setting the event no longer sends disappears, not just one it
        // changes. commit writes synchronously and returns whether the write succeeded.
        SharedPreferences.Editor editor = getSettingsPrefs(context).edit().clear();
        // With no configuration or no settings map, only the clear is committed, and every lookup
        // falls back to its default.
        if (admin.getConfiguration() != null && admin.getConfiguration().getSettings() != null) {
            for (Map.Entry<String, String> setting : admin.getConfiguration().getSettings().entrySet()) {
                editor.putString(setting.getKey(), setting.getValue());
            }
        }
        return editor.commit();
    }

    /**
     * The setting's value, or "" when the event does not set it.
     */
    public static String getSetting(Context context, CloudConfigSetting setting) {
        return getSettingsPrefs(context).getString(setting.name(), "");
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
        return isSettingEnabled(context, setting, false);
    }

    /**
     * "true" in any case enables and any other value disables; an unset setting gives
     * defaultValue.
     */
    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
        String value = getSettingsPrefs(context).getString(setting.name(), null);
        // Trimming lets " true " count; parseBoolean ignores case, so "TRUE" enables too.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static void deleteConfigPrefs(Context context) {
        getSettingsPrefs(context).edit().clear().commit();
    }

    public static Admin getEventConfig(Context context) {
        return EventConfigManager.getInstance(context).getEventConfig();
    }

    private static SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences(SETTINGS_PREFS_NAME, Context.MODE_PRIVATE);
    }

    // Images of the assets zip

    public static boolean imageFileExists(String imageName, Context context, ImageType type) {
        return getImageNameToLoad(context, type, imageName) != null;
    }

    /**
     * The name, in the files directory, of the unpacked image; null when the zip had no such
     * image.
     */
    public static String getImageNameToLoad(Context context, ImageType type, String imageName) {
        // This must build the same name that unpack writes: GRID with "agenda.png" gives
        // "zipasset_grid_agenda.png".
        String fileName = ASSET_FILE_PREFIX + type.mFolder + "_" + imageName;
        return context.getFileStreamPath(fileName).isFile() ? fileName : null;
    }

    /**
     * Decodes an unpacked image of the assets zip; null when there is none.
     */
    public static Bitmap readImageFromAssetsZip(String imageName, Context context, ImageType type) {
        String fileName = getImageNameToLoad(context, type, imageName);
        return fileName == null ? null : BitmapFactory.decodeFile(context.getFileStreamPath(fileName).getAbsolutePath());
    }

    // Download

    /**
     * Downloads the zip, reporting its progress in percent, then replaces the unpacked assets
     * with its content. The receiver hears RESULT_FINISHED or RESULT_FAILED once at the end.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        String url = intent.getStringExtra(EXTRA_ZIP_URL);
        // One fixed cache file is reused for each download. The finally block always deletes it,
        // whether the download worked or not.
        File zipFile = new File(getCacheDir(), "assets.zip");
        boolean success = false;
        try {
            // A missing URL counts as failure without a request. download returns false, not an
            // exception, for an unsuccessful response.
            success = url != null && download(url, intent.getStringExtra(EXTRA_AUTHORIZATION), zipFile, receiver);
            if (success) {
                // Old assets are deleted only after the whole zip is on disk, so a failed download
                // leaves the previous assets in place.
                deleteUnpackedAssets();
                unpack(zipFile);
            }
        } catch (IOException e) {
            DDLog.e(TAG, e.getMessage(), e);
            success = false;
        } finally {
            zipFile.delete();
        }
        // The receiver is optional; without one, the outcome is only logged.
        if (receiver != null) {
            receiver.send(success ? RESULT_FINISHED : RESULT_FAILED, null);
        }
    }

    /**
     * The authorization is sent as the Authorization header, as the assets may be protected.
     * Progress is reported each time the percent changes, when the server gives the size.
     */
    private boolean download(String url, String authorization, File target, ResultReceiver receiver) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            builder.addHeader("Authorization", authorization);
        }
        NetworkUtils networkUtils = new NetworkUtils();
        Response response = networkUtils.execute(builder.build());
        try {
            // A missing response or a non-2xx status ends the download as a failure without
            // throwing.
            if (response == null || !response.isSuccessful()) {
                DDLog.e(TAG, "Assets download failed: " + response);
                return false;
            }
            ResponseBody body = response.body();
            // contentLength is -1 when the server sends no size. Then total > 0 fails and no
            // progress is sent.
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && receiver != null) {
                        // The product is taken in long before dividing: 4096 bytes of 8192 gives
                        // 50.
                        int progress = (int) (done * 100 / total);
                        // At most one message per percent, so about 101 messages whatever the
                        // buffer count.
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            Bundle data = new Bundle();
                            data.putInt(KEY_PROGRESS, progress);
                            receiver.send(RESULT_PROGRESS, data);
                        }
                    }
                }
            } finally {
                // The file stream is closed even if reading fails. The response itself is closed
                // by the outer finally.
                out.close();
            }
            return true;
        } finally {
            networkUtils.close(response);
        }
    }

    private void deleteUnpackedAssets() {
        // listFiles returns null when the directory cannot be listed, so nothing is deleted then.
        File[] files = getFilesDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Only prefixed files are removed; other files in the files directory are left
                // alone.
                if (file.getName().startsWith(ASSET_FILE_PREFIX)) {
                    file.delete();
                }
            }
        }
    }

    private void unpack(File zipFile) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directory entries hold no data; the files inside them come as their own entries
                // with full paths.
                if (entry.isDirectory()) {
                    continue;
                }
                // Entries that flatten to the same name, like "a/b_c" and "a_b/c", overwrite each
                // other, and the later one wins.
                String name = ASSET_FILE_PREFIX + entry.getName().replace('/', '_');
                OutputStream out = new FileOutputStream(getFileStreamPath(name));
                try {
                    int read;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole archive.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }
}
