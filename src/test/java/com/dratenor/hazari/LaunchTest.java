/*
 * Launches the app the way the system would: it asks the package manager for the manifest's
 * launcher intent and builds that activity. It then follows the splash's hand-over to MainActivity
 * and checks that the start button appears. The static screenshot helper is shared with the other
 * test classes, which call it to save PNG images of the screens they open.
 */
package com.dratenor.hazari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, from the manifest's launcher intent, and saves what MainActivity
 * shows as target/screenshot-main.png. README: mvn -q test -Dtest=LaunchTest
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Draws the window's decor view into an ARGB bitmap of the same size and writes it at full PNG
     * quality to target/screenshot-<name>.png. The activity must already be set up and laid out,
     * because createBitmap rejects a zero width or height. The target directory must also exist
     * relative to the working directory, or FileOutputStream throws.
     */
    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void launcherGoesFromSplashToMainActivityWithItsStartButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the resolved intent, so the test follows whichever
        // activity the manifest marks as launcher instead of naming one.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(splash instanceof Splash);

        // The app open ad stand-in answers no fill, and the splash hands over.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity gets 300 ms of simulated time before the start button is checked; the
        // ScreensTest helpers use the same wait before clicking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, main.startButton.getVisibility());
        screenshot(main, "main");
    }
}
