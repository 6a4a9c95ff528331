/*
 * Checks the launcher path against the local backend, which is started once for the class: the
 * splash screen hands over to onboarding, which reaches the email sign-in screen showing a Next
 * button.
 */
package me.welretor;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.onboarding.SigninEnterEmailActivity;
import me.welretor.ui.splashscreen.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start(8089);
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void launcherShowsTheSplashThenOnboardingAsksForTheEmail() {
        AppDriver app = new AppDriver();
        app.launch(SplashScreenActivity.class);
        // The splash screen stays its minimum time on the app's clock, which goes on here.
        app.runUntil(() -> {
            // Each check advances the app's clock by 50 ms, so the splash's minimum time passes
            // while the loop waits.
            app.passTime(50);
            return app.current() instanceof OnboardingFlowActivity;
        }, 20000);
        // Onboarding opens first and reaches the email screen only later, so this second wait is
        // needed.
        app.runUntil(SigninEnterEmailActivity.class, 20000);

        assertTrue(app.visibleTexts().contains("Next"));
    }
}
