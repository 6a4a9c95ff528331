/*
 * Removes the app's preference data: either one named preferences file, by clearing its contents
 * and then deleting its XML file, or every file in the app's shared_prefs directory. The bulk
 * delete logs each file's outcome.
 */
package me.welretor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import org.apache.commons.lang3.repacked.StringUtils;

public class SharedPreferenceUtils {

    public static void deleteSharedPreference(Context context, String prefFileName) {
        // A null or empty name is logged and ignored.
        if (StringUtils.isEmpty(prefFileName)) {
            DDLog.e("deleteSharedPreference: Preference name is empty");
            return;
        }

        SharedPreferences preferences = context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
        preferences.edit().clear().apply();

        // the .apply above does the in-memory version, this line removes the underlying file
        String pathToPreferenceFile = context.getApplicationInfo().dataDir + "/shared_prefs/" + prefFileName + ".xml";
        // For a data directory D and the name "session", the path is D/shared_prefs/session.xml.
        File preferenceFile = new File(pathToPreferenceFile);
        if (preferenceFile.exists()) {
            preferenceFile.delete();
        }
    }

    /**
     * Deletes files only, clearing nothing through SharedPreferences; a missing directory or a
     * null listing returns early.
     */
    public static void deleteSharedPreferences(Context context) {
        String pathToPreferenceDirectory = context.getApplicationInfo().dataDir + "/shared_prefs/";
        File prefDir = new File(pathToPreferenceDirectory);
        if (!prefDir.exists()) {
            return;
        }

        String[] children = prefDir.list();
        if (children == null) {
            return;
        }

        for (String fileName : children) {
            File f = new File(prefDir, fileName);
            // A failed deletion is logged and the loop continues with the next file.
            boolean deleted = f.delete();
            if (!deleted) {
                DDLog.d("Could not delete Pref file " + f.getAbsolutePath());
            } else {
                DDLog.d("Deleted Pref file " + f.getAbsolutePath());
            }
        }
    }

}
