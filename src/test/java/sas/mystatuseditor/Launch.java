/*
 * Launches MainActivity through Robolectric's full lifecycle and draws its decor view into an ARGB
 * bitmap the size of that view. It then saves the bitmap as a PNG, so the screen can be viewed
 * outside the test run.
 */
package sas.mystatuseditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as the launcher would and writes what its window draws to
 * target/screen.png. Run it with mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        // The width and height come from the layout done when setup() makes the activity visible,
        // so the bitmap covers the whole window.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
