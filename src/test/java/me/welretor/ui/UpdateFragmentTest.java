/*
 * Drives the "Post" tab under Robolectric against a local backend that is started before each test
 * and stopped after it. Each test builds a signed-in event with the feed tabs, installs a media
 * store and a photos app that holds a generated JPEG, and opens the composer. It then types, picks
 * from the gallery, crops or cancels the crop, and taps send. The check-in uploader job is started
 * by hand through FeedEvent.runScheduledJob, and what the server holds in the event's Activities
 * data is checked. The order matters: the job is pending only after send, and the server's post
 * gains Images only once the job has uploaded.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.SignedInApp;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.services.CheckinUploaderService;
import me.welretor.image.CropFragmentActivity;
import me.welretor.util.MediaStoreStandIn;
import me.welretor.util.ShadowMediaScanner;

/**
 * Posting a check-in from the "Post" tab: a text and a photo picked from the gallery, cropped,
 * and uploaded after the post by the check-in uploader job. The device's side (system picker,
 * photos app, media store and scanner, job scheduler) is played by stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class UpdateFragmentTest {

    /**
     * Unlike the other test classes, the backend is started per test rather than per class;
     * FeedEvent.withTabs drops the earlier app's singletons.
     */
    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void postingACheckinWithTextAndAPhoto() {
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        // Kept so that its row count can be checked before and after the upload.
        MediaStoreStandIn mediaStore = MediaStoreStandIn.installMediaStore();
        Uri picked = MediaStoreStandIn.installPhotosAppWith(jpeg());
        AppDriver app = openComposer(event);
        Activity main = app.current();

        ((EditText) main.findViewById(R.id.update_text)).setText("Lunch with the team");
        // pickFromGallery returns only after the app has settled, so the download toast is already
        // the latest one.
        pickFromGallery(app, picked);
        // The photos app's image is downloaded and scanned into the media store, then cropped.
        assertEquals("Image downloaded", ShadowToast.getTextOfLatestToast());
        CropFragmentActivity crop = app.runUntil(CropFragmentActivity.class, SignedInApp.TIMEOUT);
        // The done item is enabled only once the cropper has its image, and that arrives after a
        // delay on the app's clock, so waitFor moves the clock on by 100 ms each round.
        FeedEvent.waitFor(app, () -> shadowOf(crop).getOptionsMenu().findItem(R.id.crop_done_menu_item).isEnabled());
        shadowOf(crop).clickMenuItem(R.id.crop_done_menu_item);
        event.waitFor(MainTabActivity.class);
        // Two rows: the downloaded photo scanned in, and the cropped image; the second leaves
        // after the upload, which gives the 1 below.
        assertEquals(2, mediaStore.count());

        // Send stores the post and schedules the uploader job for the photo.
        shadowOf(main).clickMenuItem(R.id.menu_send);
        // runScheduledJob answers false until the job is pending, so the loop idles until send has
        // scheduled it; it then cancels the job and starts it once.
        app.runUntil(() -> FeedEvent.runScheduledJob(main, CheckinUploaderService.class), SignedInApp.TIMEOUT);
        // The server's copy gains Images only when the job has uploaded the photo and updated the
        // post.
        app.runUntil(() -> FeedEvent.serverPost(event, "Lunch with the team").has("Images"), SignedInApp.TIMEOUT);
        JsonObject post = FeedEvent.serverPost(event, "Lunch with the team");
        assertEquals(event.userId, post.getAsJsonObject("Source").get("Id").getAsString());
        // The image is hosted by the test backend.
        assertTrue(post.getAsJsonArray("Images").get(0).getAsJsonObject().get("Url").getAsString().startsWith(SignedInApp.BACKEND));
        app.runUntil(() -> "Photo uploaded".equals(ShadowToast.getTextOfLatestToast()), SignedInApp.TIMEOUT);
        // lastJob is the service started at the step above; this waits until it reports the job
        // finished.
        app.runUntil(() -> shadowOf(FeedEvent.lastJob).getIsJobFinished(), SignedInApp.TIMEOUT);
        // The uploaded (cropped) image leaves the media store.
        assertEquals(1, mediaStore.count());

        FeedEvent.tap(app, "Activity");
        app.runUntil(() -> app.visibleTexts().contains("Lunch with the team"), SignedInApp.TIMEOUT);
    }

    /**
     * A post needs a text or a photo; an image no provider can give is refused; a cancelled crop
     * posts the uncropped image.
     */
    @Test
    public void emptyPostsUnreadableImagesAndCancelledCrops() {
        SignedInApp event = FeedEvent.withTabs(SignedInApp.create());
        MediaStoreStandIn.installMediaStore();
        Uri picked = MediaStoreStandIn.installPhotosAppWith(jpeg());
        AppDriver app = openComposer(event);
        Activity main = app.current();

        ((EditText) main.findViewById(R.id.update_text)).setText("   ");
        shadowOf(main).clickMenuItem(R.id.menu_send);
        app.runUntilSettled(3000);
        assertEquals(0, SignedInApp.get("/organiser/events/" + event.eventId + "/data/Activities").getAsJsonArray().size());

        // No provider answers this address, so reading the image fails and no crop screen opens.
        pickFromGallery(app, Uri.parse("content://com.example.files/photo/1"));
        assertEquals("Could not get the photo.", ShadowToast.getTextOfLatestToast());

        pickFromGallery(app, picked);
        CropFragmentActivity crop = app.runUntil(CropFragmentActivity.class, SignedInApp.TIMEOUT);
        // The up button leaves the crop without a result.
        shadowOf(crop).clickMenuItem(android.R.id.home);
        event.waitFor(MainTabActivity.class);
        assertEquals("Could not crop the picture.", ShadowToast.getTextOfLatestToast());
        shadowOf(main).clickMenuItem(R.id.menu_send);
        app.runUntil(() -> FeedEvent.runScheduledJob(main, CheckinUploaderService.class), SignedInApp.TIMEOUT);
        // The post has no text, so it is looked up by empty notes; the first check covers the time
        // before it reaches the server.
        app.runUntil(() -> FeedEvent.serverPost(event, "") != null && FeedEvent.serverPost(event, "").has("Images"), SignedInApp.TIMEOUT);
    }

    /** Signs in (storage permission granted) and opens the "Post" tab. */
    private static AppDriver openComposer(SignedInApp event) {
        // Granted before sign-in so that the gallery pick and the media store writes are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = event.signIn();
        FeedEvent.tap(app, "Post");
        app.runUntilSettled(3000);
        return app;
    }

    /**
     * Taps the photo and "Choose from gallery"; the system picker (stand-in) answers with the
     * given image, as it does.
     */
    private static void pickFromGallery(AppDriver app, Uri image) {
        Activity main = app.current();
        main.findViewById(R.id.update_photo).performClick();
        app.idle();
        // Item 0 of the photo dialog is "Choose from gallery".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.idle();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // The result goes to the composer's activity as the picker's answer, with the image as the
        // intent's data.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(image));
        app.runUntilSettled(3000);
    }

    private static byte[] jpeg() {
        // A 40 by 30 red bitmap compressed at quality 90; only a readable JPEG is needed, not its
        // content.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }
}
