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
        app.runUntil(OnboardingFlowActivity.class, 20000);
        app.runUntil(SigninEnterEmailActivity.class, 20000);

        assertTrue(app.visibleTexts().contains("Next"));
    }
}
