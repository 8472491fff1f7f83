/*
 * ImageViewerActivity loads the picture named by its "image_url" extra into its image view. The
 * first test uses a PNG file written by TestImages and checks one pixel's colour and the
 * isOnResume flag across a pause. The second serves a PNG over a local HttpServer whose handler
 * waits on a latch until the screen is laid out, then checks that the decoded bitmap reaches the
 * view only when the main looper runs.
 */
package qsbk.app.werewolf.ui.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.testing.TestImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    /**
     * Each test gets a fresh directory for its PNG files, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The image pipeline is set up again for every test because Robolectric creates a new
        // Application for each test.
        TestImages.initFresco(RuntimeEnvironment.getApplication());
    }

    @Test
    public void opensWithItsLayoutAndShowsThePicture() throws Exception {
        // pngUrl writes a green PNG into the folder and returns a URL for it; the second test
        // turns such a URL back into a File to read the bytes.
        String url = TestImages.pngUrl(folder.getRoot(), "picture.png", Color.GREEN);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("image_url", url);
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        final ImageView image = controller.get().findViewById(R.id.image);
        TestImages.waitFor(new TestImages.Condition() {
            @Override
            public boolean holds() {
                return image.getDrawable() != null;
            }
        });
        // The pixel at (5, 5) being green shows that the file's picture was decoded and set on the
        // view.
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        assertTrue(controller.get().isOnResume);
        // isOnResume is expected to follow the activity's resumed state, true after setup and
        // false after pause.
        controller.pause();
        assertFalse(controller.get().isOnResume);
    }

    @Test
    public void aNetworkPictureAnsweredAfterTheScreenIsLaidOutIsSetOnTheMainThread() throws Exception {
        // The same helper produces the PNG bytes the HTTP handler will serve.
        final byte[] png = Files.readAllBytes(new File(new URI(TestImages.pngUrl(folder.getRoot(), "net.png", Color.BLUE))).toPath());
        // answer keeps the handler waiting until the screen is laid out; answered opens once the
        // response has been written.
        final CountDownLatch answer = new CountDownLatch(1), answered = new CountDownLatch(1);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/net.png", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The exact length is sent, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
            answered.countDown();
        });
        http.start();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                    .putExtra("image_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/net.png");
            final ImageView image = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get().findViewById(R.id.image);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out before the answer
            answer.countDown();
            // decoded on Fresco's threads while the main looper stands still: the view waits for it
            assertTrue(answered.await(5, TimeUnit.SECONDS));
            // The 300 ms give the decode time to finish on other threads; the main looper is not
            // idled, so anything posted to it stays queued.
            Thread.sleep(300);
            assertNull("the view is touched on the main thread only", image.getDrawable());
            // Running the queued main-thread work is what sets the drawable.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Color.BLUE, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5));
        } finally {
            http.stop(0);
        }
    }
}
