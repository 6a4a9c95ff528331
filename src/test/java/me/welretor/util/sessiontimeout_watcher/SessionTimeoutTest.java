/*
 * Sets the bundle's session timeout to LIMIT and signs in, then moves the driver's clock forward.
 * The test checks that a touch restarts the countdown and that a full idle LIMIT signs the user
 * out to the email screen. A Screens callback, registered before sign-in, records every activity
 * created. leftBehind then stops the watchers of all those screens but the main one, so only the
 * main screen's watcher counts. The backend runs once for the class.
 */
package me.welretor.util.sessiontimeout_watcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import me.welretor.AppDriver;
import me.welretor.SignedInApp;
import me.welretor.StateManager;
import me.welretor.activity.BaseLiteActivity;
import me.welretor.ui.agenda.AgendaEvent;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;

/** An app whose bundle has a session timeout signs out after that long without a touch. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {

    /**
     * The limit is in milliseconds: 300000 ms is five minutes, and it is sent to the bundle as 300
     * seconds.
     */
    private static final long LIMIT = 300000;

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
        AgendaEvent.forgetEarlierApps();
    }

    @After
    public void forgetApp() {
        AgendaEvent.forgetEarlierApps();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void anIdleSessionIsSignedOutAndATouchPutsThatOff() {
        SignedInApp event = SignedInApp.create();
        SignedInApp.post("/organiser/bundles/" + SignedInApp.BUNDLE_ID,
                "{\"Name\": \"WelreTor\", \"HasSessionTimeout\": true, \"SessionTimeout\": " + LIMIT / 1000 + "}");
        final List<Activity> screens = new ArrayList<>();
        // Registering the callback before signIn() captures the onboarding screens as well as the
        // main one.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Screens(screens));
        AppDriver app = event.signIn();
        Activity main = app.current();
        Context context = main.getApplicationContext();
        // StateManager keeps the limit in seconds, 300000 / 1000 = 300.
        assertEquals(LIMIT / 1000, StateManager.getSessionTimeoutExpirationLimit(context));
        leftBehind(screens, main);

        // 240000 ms pass, the user touches, and 240000 ms pass again. That makes 480000 ms in all
        // but only 240000 ms since the touch, so the session must still be signed in.
        app.passTime(LIMIT - 60000);
        main.onUserInteraction();
        app.passTime(LIMIT - 60000);
        app.idle();
        assertEquals(main, app.current());
        assertTrue(StateManager.isLoggedIn(context));

        // 60000 ms more brings the idle time since the touch to 300000 ms, which equals LIMIT, so
        // the sign-out and the email screen must follow.
        app.passTime(60000);
        event.waitFor(SigninEnterEmailActivity.class);
        assertFalse(StateManager.isLoggedIn(context));
        assertNull(StateManager.getGlobalUser(context));
    }

    /**
     * On a device the screens passed on the way to the main screen were paused, and
     * ActivityLifeCycleHandler stopped their watchers when the next one resumed; the driver
     * neither pauses nor destroys them, so this does what the handler does for them.
     */
    private static void leftBehind(List<Activity> screens, Activity main) {
        for (Activity screen : screens) {
            // The main screen's watcher must keep running, and only BaseLiteActivity screens have
            // a watcher to stop.
            if (screen != main && screen instanceof BaseLiteActivity) {
                ((BaseLiteActivity) screen).stopSessionTimeoutWatcher();
            }
        }
    }

    /**
     * Only onActivityCreated records anything; the other lifecycle callbacks do nothing.
     */
    private static class Screens implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> screens;

        Screens(List<Activity> screens) {
            this.screens = screens;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            screens.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
