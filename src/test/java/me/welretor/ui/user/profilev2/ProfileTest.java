package me.welretor.ui.user.profilev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.services.ImageUploadService;
import me.welretor.image.CropFragmentActivity;
import me.welretor.social.Twitter;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.PeopleEvent;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.util.MediaStoreStandIn;
import me.welretor.util.ShadowMediaScanner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    @Test
    public void theOwnProfileShowsBadgesAndTheInterestsPickedThroughPeopleMatching() {
        PeopleEvent people = new PeopleEvent("SHOW_USER_BADGES", "true");
        people.event.addData("Badges", "[{\"Id\": \"b1\", \"Name\": \"Early bird\", \"Description\": \"Came early\"},"
                + " {\"Id\": \"b2\", \"Name\": \"Networker\", \"Description\": \"Followed ten people\"}]");
        people.event.addData("AwardedBadges", "{\"UserId\": \"" + people.event.userId + "\", \"BadgeId\": \"b1\"}");
        people.event.addData("UserGroups", "[{\"Id\": \"7\", \"Name\": \"Compilers\", \"IsHardcoded\": false},"
                + " {\"Id\": \"8\", \"Name\": \"Looms\", \"IsHardcoded\": false}, {\"Id\": \"9\", \"Name\": \"Engines\", \"IsHardcoded\": false}]");
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        AppDriver app = people.signIn();

        PeopleEvent.tap(app.current(), "Me");
        app.runUntilSettled(10000);
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Edit Profile", "Badges", "You have 1 of 2", "Early bird",
                "Networker")));

        PeopleEvent.tap(app.current(), "Network");
        app.runUntilSettled(3000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("No followers yet."));
        PeopleEvent.tap(app.current(), "See Who's Here");
        app.runUntil(UsersFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        PeopleEvent.tap(app.current(), "Compilers");
        PeopleEvent.tap(app.current(), "Looms");
        PeopleEvent.tap(app.current(), "Continue");
        app.runUntil(() -> people.serverUser(grace, people.event.userId).getAsJsonArray("UserGroups").size() == 2, 10000);
        app.runUntilSettled(5000);
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Grace Hopper"));

        app.current().finish();
        app.runUntilSettled(5000);
        PeopleEvent.tap(app.current(), "People");
        PeopleEvent.tap(app.current(), "Me");
        app.runUntilSettled(5000);
        texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Interests", "Compilers", "Looms")));
        assertFalse(texts.toString(), texts.contains("Engines"));
    }

    @Test
    public void anotherPersonsProfileShowsTheirWorkAndOpensTheirPhotoFullSize() {
        PeopleEvent people = new PeopleEvent();
        people.join("Grace", "Hopper").profile("{\"Title\": \"Rear Admiral\", \"Company\": \"Navy\"}").photo();
        AppDriver app = people.signIn();
        openProfile(app, "Grace Hopper");
        List<String> texts = app.visibleTexts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Grace Hopper", "Rear Admiral", "Navy", "About", "Network")));
        assertFalse(texts.toString(), texts.contains("Edit Profile"));

        app.current().findViewById(R.id.hero_shot_img).performClick();
        FullProfileImageFragmentActivity photo = app.runUntil(FullProfileImageFragmentActivity.class, 10000);
        ImageView image = (ImageView) photo.findViewById(R.id.gallery_image_view);
        // Picasso hands its loads to the screen in batches a moment later.
        app.runUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        }, 10000);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anotherPersonsNetworkTabShowsWhomTheyFollowAndWhoFollowsThem() {
        PeopleEvent people = new PeopleEvent();
        PeopleEvent.Attendee margaret = people.join("Margaret", "Hamilton");
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        PeopleEvent.Attendee alan = people.join("Alan", "Turing");
        margaret.follow(grace.userId).follow(alan.userId);
        grace.follow(margaret.userId);
        AppDriver app = people.signIn();
        openProfile(app, "Margaret Hamilton");
        PeopleEvent.tap(app.current(), "Network");
        app.runUntilSettled(3000);
        // The following card, then the followers card.
        List<String> names = new java.util.ArrayList<>(app.visibleTexts());
        names.retainAll(Arrays.asList("Grace Hopper", "Alan Turing", "Ada Lovelace"));
        assertEquals(Arrays.asList("Grace Hopper", "Alan Turing", "Grace Hopper"), names);
    }

    /**
     * The own profile is edited from its "Edit Profile" button: the server and the profile then
     * hold the new title; the form cannot be saved while the first name is empty.
     */
    @Test
    public void editingTheOwnProfileSavesItOnTheServer() {
        PeopleEvent people = new PeopleEvent();
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        AppDriver app = people.signIn();
        PeopleEvent.tap(app.current(), "Me");
        app.runUntilSettled(10000);
        PeopleEvent.tap(app.current(), "Edit Profile");
        CreateProfileActivity form = people.event.waitFor(CreateProfileActivity.class);
        app.runUntilSettled(3000);

        TextView firstName = (TextView) form.findViewById(R.id.first_name_editText);
        firstName.setText(" ");
        assertFalse(shadowOf(form).getOptionsMenu().findItem(R.id.action_done).isEnabled());
        firstName.setText("Augusta Ada");
        ((TextView) form.findViewById(R.id.title_editText)).setText("Countess");
        assertTrue(shadowOf(form).getOptionsMenu().findItem(R.id.action_done).isEnabled());
        shadowOf(form).clickMenuItem(R.id.action_done);
        people.event.waitFor(MainTabActivity.class);
        JsonObject server = people.serverUser(grace, people.event.userId);
        assertEquals("Augusta Ada", server.get("FirstName").getAsString());
        assertEquals("Countess", server.get("Title").getAsString());
        PeopleEvent.tap(app.current(), "People");
        PeopleEvent.tap(app.current(), "Me");
        app.runUntil(() -> app.visibleTexts().contains("Countess"), 10000);
    }

    /**
     * The own profile's Twitter button links the account through Twitter Kit, whose sign-in (a
     * stand-in here) fails and leaves it unlinked; a linked account is unlinked after a confirm.
     */
    @Test
    public void theTwitterButtonLinksAndUnlinksTheAccount() {
        PeopleEvent people = new PeopleEvent("SOCIAL_NETWORKS", "FacebookPlugin");
        AppDriver app = people.signIn();
        PeopleEvent.tap(app.current(), "Me");
        app.runUntilSettled(10000);
        View twitter = app.current().findViewById(R.id.hero_shot_twitter);
        assertTrue(twitter.isShown());
        assertEquals(0.5f, twitter.getAlpha(), 0f);
        twitter.performClick();
        app.runUntilSettled(3000);
        assertNull(StateManager.getTwitterAccessToken(app.current()));
        assertFalse(Twitter.isConnected());
        assertEquals(0.5f, twitter.getAlpha(), 0f);

        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(new TwitterAuthToken("token", "secret")));
        PeopleEvent.tap(app.current(), "People");
        PeopleEvent.tap(app.current(), "Me");
        app.runUntilSettled(5000);
        twitter = app.current().findViewById(R.id.hero_shot_twitter);
        assertEquals(1f, twitter.getAlpha(), 0f);
        twitter.performClick();
        app.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Disconnect Twitter", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertFalse(Twitter.isConnected());
        assertEquals(0.5f, twitter.getAlpha(), 0f);
    }

    /**
     * A new photo for the own profile: picked from the gallery (the system picker and the photos
     * app are stand-ins), cropped, and uploaded by the upload service, which the test runs as the
     * system would; the saved profile keeps the uploaded photo.
     */
    @Test
    @Config(shadows = ShadowMediaScanner.class)
    public void aNewPhotoIsPickedCroppedAndUploaded() {
        MediaStoreStandIn.installMediaStore();
        Uri picked = MediaStoreStandIn.installPhotosAppWith(jpeg());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PeopleEvent people = new PeopleEvent();
        PeopleEvent.Attendee grace = people.join("Grace", "Hopper");
        AppDriver app = people.signIn();
        PeopleEvent.tap(app.current(), "Me");
        app.runUntilSettled(10000);
        PeopleEvent.tap(app.current(), "Edit Profile");
        CreateProfileActivity form = people.event.waitFor(CreateProfileActivity.class);
        app.runUntilSettled(3000);

        form.findViewById(R.id.profile_pic_view).performClick();
        app.idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        app.idle();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        CropFragmentActivity crop = app.runUntil(CropFragmentActivity.class, 10000);
        app.runUntil(() -> {
            app.passTime(100);
            return shadowOf(crop).getOptionsMenu().findItem(R.id.crop_done_menu_item).isEnabled();
        }, 10000);
        shadowOf(crop).clickMenuItem(R.id.crop_done_menu_item);
        people.event.waitFor(CreateProfileActivity.class);

        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ImageUploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(ImageUploadService.class, upload).create().startCommand(0, 1);
        app.runUntil(() -> people.serverUser(grace, people.event.userId).has("ImageUrl"), 10000);
        String imageUrl = people.serverUser(grace, people.event.userId).get("ImageUrl").getAsString();
        app.runUntil(() -> imageUrl.equals(StateManager.getUser(form).getImageUrl()), 10000);
        shadowOf(form).clickMenuItem(R.id.action_done);
        people.event.waitFor(MainTabActivity.class);
        assertEquals(imageUrl, people.serverUser(grace, people.event.userId).get("ImageUrl").getAsString());
    }

    private static byte[] jpeg() {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** From the main screen: People, and the person's profile. */
    private static void openProfile(AppDriver app, String name) {
        PeopleEvent.tap(app.current(), "People");
        app.runUntilSettled(10000);
        PeopleEvent.tap(app.current(), name);
        app.runUntil(me.welretor.ui.phone.ProfileDisplayFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
    }
}
