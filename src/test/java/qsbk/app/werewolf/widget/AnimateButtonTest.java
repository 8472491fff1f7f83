/*
 * Checks the pressed-state scaling of AnimateButton through EmptyView's action button. Also checks
 * MoreControlView's show-more button, which toggles its label and the controls on a tap and stops
 * taking clicks after release(). Touches are sent as real events so the views' own touch handling
 * runs.
 */
package qsbk.app.werewolf.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import qsbk.app.werewolf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnimateButtonTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the point (5, 5) is in the view's own
        // coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
        // 300 ms of main-looper time lets the scale animation finish before the caller reads the
        // scale.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void emptyViewActionShrinksWhilePressedAndClicks() {
        EmptyView emptyView = new EmptyView(activity);
        activity.setContentView(emptyView);
        final boolean[] clicked = {false};
        emptyView.setContent("这里什么都没有", "刷新", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        AnimateButton action = emptyView.findViewById(R.id.empty_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("刷新", action.getText().toString());

        touch(action, MotionEvent.ACTION_DOWN);
        // While held down the button sits at 95% of its size; releasing returns it to full size
        // and fires the click.
        assertEquals(0.95f, action.getScaleX(), 0.001f);
        touch(action, MotionEvent.ACTION_UP);
        assertEquals(1f, action.getScaleX(), 0.001f);
        assertTrue(clicked[0]);
    }

    @Test
    public void moreControlsToggleThroughTheirEventsAndReleaseDropsThem() {
        MoreControlView controls = new MoreControlView(activity);
        activity.setContentView(controls);
        MultiEventAnimateButton more = controls.getShowMoreButton();
        View help = controls.findViewById(R.id.control_help);
        assertEquals("更多", more.getText().toString());

        touch(more, MotionEvent.ACTION_DOWN);
        touch(more, MotionEvent.ACTION_UP);
        assertEquals("收起", more.getText().toString());
        assertEquals(View.VISIBLE, help.getVisibility());

        controls.release();
        // performClick returns true only when an OnClickListener ran, so false shows that no
        // listener is left after release().
        assertFalse(more.performClick());
    }
}
