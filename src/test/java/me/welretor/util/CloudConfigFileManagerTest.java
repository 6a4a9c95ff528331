package me.welretor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import me.welretor.SignedInApp;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.util.CloudConfigFileManager.ImageType;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigFileManagerTest {

    @Test
    public void settingsAreTheEventsOwnAndOnlyTrueEnables() {
        Context context = RuntimeEnvironment.getApplication();
        CloudConfigFileManager.saveConfigSettingsAndSetFlags(event("{\"Settings\": {\"MESSAGING_ENABLED\": \" TRUE \","
                + " \"FAVORITES_ENABLED\": \"yes\", \"REACT_ACTIVITY_CARD_URL\": \"http://cards\"}}"), context);

        assertTrue(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.MESSAGING_ENABLED));
        assertFalse(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.FAVORITES_ENABLED, true));
        assertTrue(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_RATINGS, true));
        assertFalse(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_RATINGS));
        assertEquals("http://cards", CloudConfigFileManager.getSetting(context, CloudConfigSetting.REACT_ACTIVITY_CARD_URL));

        // the next event's settings replace them all; an event without configuration leaves none
        CloudConfigFileManager.saveConfigSettingsAndSetFlags(event(null), context);
        assertFalse(CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.MESSAGING_ENABLED));
        assertEquals("", CloudConfigFileManager.getSetting(context, CloudConfigSetting.REACT_ACTIVITY_CARD_URL));
    }

    @Test
    public void assetsZipReplacesTheUnpackedAssetsAndAFailedDownloadKeepsThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Backend.start(8089);
        try {
            // the fixture's event has an assets package holding grid/agenda.png
            String eventId = SignedInApp.create().eventId;
            try (FileOutputStream out = context.openFileOutput("zipasset_grid_old.png", Context.MODE_PRIVATE)) {
                out.write(1);
            }

            List<Integer> results = download(context, SignedInApp.BACKEND + "/assets/" + eventId + ".zip");
            assertTrue(results.contains(1));
            assertEquals(Integer.valueOf(3), results.get(results.size() - 1));
            assertEquals("zipasset_grid_agenda.png", CloudConfigFileManager.getImageNameToLoad(context, ImageType.GRID, "agenda.png"));
            assertFalse(CloudConfigFileManager.imageFileExists("old.png", context, ImageType.GRID));

            assertEquals(Collections.singletonList(2), download(context, SignedInApp.BACKEND + "/assets/none.zip"));
            assertTrue(CloudConfigFileManager.imageFileExists("agenda.png", context, ImageType.GRID));
        } finally {
            Backend.stop();
        }
    }

    /** Runs the download service's work, answering the result codes its receiver heard. */
    private static List<Integer> download(Context context, String url) {
        final List<Integer> results = new ArrayList<>();
        Intent work = new Intent().putExtra("ZIPURL", url).putExtra("CloudConfigReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        });
        Robolectric.buildService(CloudConfigFileManager.class).create().get().onHandleWork(work);
        return results;
    }

    private static Admin event(String configuration) {
        return Utils.createV2GsonParser().fromJson("{\"Id\": \"e1\", \"Configuration\": " + configuration + "}", Admin.class);
    }
}
