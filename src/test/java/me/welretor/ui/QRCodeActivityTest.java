/*
 * Checks the QR code scanner under Robolectric against a local backend, which is started on port
 * 8089 before each test and stopped after it. The one test builds an event whose more menu has a
 * "Scan" entry for the scanner route, adds an attendee, signs in and grants the camera permission.
 * It then feeds two codes through ShadowBarcodeScannerView instead of a camera. The first is an
 * app route and must reach the users screen. The second is plain text and must raise the retry
 * dialog. The order matters: the users screen is finished to get back to the main tabs before the
 * scanner is opened a second time.
 */
package me.welretor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.ShadowBarcodeScannerView;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.phone.UsersFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start(8089);
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * An app route in a code opens its screen; a code the app cannot handle asks to try again,
     * and "Cancel" leaves the scanner.
     */
    @Test
    public void aScannedRouteOpensItsScreenAndAnUnknownCodeAsksToTryAgain() {
        PeopleEvent people = new PeopleEvent().grid("Scan", "dd://qrcodescanner");
        people.join("Grace", "Hopper");
        AppDriver app = people.signIn();
        // Granted before the scanner is first opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        BadgesTest.openMore(app, "Scan");
        app.runUntil(QRCodeActivity.class, 10000);
        assertTrue(ShadowBarcodeScannerView.showCode("dd://users"));
        app.runUntil(UsersFragmentActivity.class, 10000);
        app.runUntilSettled(5000);
        // The visible texts are the failure message, so a miss shows what the screen held instead.
        assertTrue(app.visibleTexts().toString(), app.visibleTexts().contains("Grace Hopper"));

        // Finishing the users screen brings back MainTabActivity, from which the more menu can
        // open the scanner again.
        app.current().finish();
        app.runUntil(MainTabActivity.class, 10000);
        BadgesTest.openMore(app, "Scan");
        // The scanner is kept so that, after the dialog closes, the test can check that it is
        // finishing.
        QRCodeActivity scanner = app.runUntil(QRCodeActivity.class, 10000);
        assertTrue(ShadowBarcodeScannerView.showCode("hello"));
        app.idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unknown QR Code", shadowOf(retry).getTitle().toString());
        // The negative button is "Cancel", which should leave the scanner instead of scanning
        // again.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle();
        assertTrue(scanner.isFinishing());
    }
}
