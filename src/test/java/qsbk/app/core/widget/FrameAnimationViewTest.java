/*
 * Plays the frames from the asset folder "free_anim" on the Robolectric looper clock and
 * identifies the frame shown by comparing its top-left pixel with the three colour constants.
 */
package qsbk.app.core.widget;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameAnimationViewTest {

    private static final int FRAME_0 = 0xFFFFC107;
    private static final int FRAME_1 = 0xFFFFD54F;
    private static final int FRAME_2 = 0xFFFFE082;

    /**
     * Advances the main looper clock by ms, then reads pixel (0, 0) of the bitmap the view
     * currently shows.
     */
    private static int shownAfter(FrameAnimationView view, long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void playsTheAssetFramesInOrderThenWaitsTheLoopDelay() {
        FrameAnimationView view = new FrameAnimationView(RuntimeEnvironment.getApplication());
        view.setFramesInAssets("free_anim");
        view.loopDelay(6000);
        view.play();
        assertEquals(FRAME_0, shownAfter(view, 0));
        // Each frame lasts 80 ms.
        assertEquals(FRAME_1, shownAfter(view, 80));
        assertEquals(FRAME_2, shownAfter(view, 80));
        // After the last frame the view holds it for the 6000 ms loop delay, and 80 ms later the
        // first frame returns.
        assertEquals(FRAME_2, shownAfter(view, 6000));
        assertEquals(FRAME_0, shownAfter(view, 80));

        view.stop();
        // After stop the view rests on the first frame, however long the clock runs.
        assertEquals(FRAME_0, shownAfter(view, 10000));
    }
}
