/*
 * Drives the app for pictures rather than checks: nothing is asserted, and the loop goes on for as
 * long as the shown activity started another. The server's port comes from
 * ApiEndpoints.LISTINGS_URL and its data from the stubs folder. The server is stopped in the
 * finally block whether or not a screen fails.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.config.ApiEndpoints;

import com.norritia.uktvlistings.LauncherActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Path;

import listings.ListingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: starts the listings stand-in, launches LauncherActivity as the device does,
 * follows each activity that it starts and saves a picture of each screen under target/screens.
 * Run it with: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // URI.getPort gives -1 when LISTINGS_URL names no port, so that URL must carry one for the
        // server to listen where the app sends its requests.
        ListingsServer server = new ListingsServer(Path.of("stubs")).start(URI.create(ApiEndpoints.LISTINGS_URL).getPort());
        try {
            Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            for (int screen = 1; activity != null; screen++) {
                // Let the background loads finish and their results reach the screen.
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
                View root = activity.getWindow().getDecorView();
                // A decor view of width 0 has not been laid out, and Bitmap.createBitmap rejects a
                // zero size, so such a screen gets no picture but is still followed.
                if (root.getWidth() > 0) {
                    Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(picture));
                    // The screen number leads the name, so files sort in visiting order and a
                    // repeated activity gets a new file.
                    File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
                    file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("Screen: " + file);
                }
                // getNextStartedActivity takes the intent off the shadow's queue; only the first
                // one started is followed, and none ends the loop.
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
    }
}
