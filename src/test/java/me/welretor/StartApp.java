/*
 * Runs the app headless under Robolectric against the local backend on port 8089. It launches the
 * splash screen and lets the app work until it settles. It then prints the resulting activity's
 * class and visible texts, and draws the window's decor view into target/screen.png. Native
 * graphics mode is what lets that drawing produce real pixels.
 */
package me.welretor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;
import me.welretor.ui.splashscreen.SplashScreenActivity;

/**
 * The start command (see README): starts the backend replacement, runs the app from its launcher
 * until it settles, prints what the screen shows and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start(8089);
        try {
            AppDriver app = new AppDriver();
            app.launch(SplashScreenActivity.class);
            Activity screen = app.runUntilSettled(30000);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : app.visibleTexts()) {
                System.out.println("  " + text);
            }
            View decor = screen.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so this relies on runUntilSettled
            // having laid the window out; a width or height of zero would make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File file = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            // Runs even when launching, settling or writing the file throws, so the backend
            // started above is always stopped.
            Backend.stop();
        }
    }
}
