/*
 * Puts a SwipeRefreshLayoutBoth with one full-size child into a real activity, drives it with
 * synthetic drags, and records each direction passed to onRefresh. A downward drag refreshes from
 * the top and an upward drag loads from the bottom. The test checks that a running refresh blocks
 * new ones until setRefreshing(false), and that the direction resets afterwards.
 */
package qsbk.app.core.widget.refresh;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutBothTest {

    private SwipeRefreshLayoutBoth layout;
    private final List<SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipeRefreshLayoutBoth(activity);
        layout.addView(new View(activity), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(layout);
        layout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                reported.add(direction);
            }
        });
    }

    /**
     * A drag is a down, four moves in equal steps and an up, all with the same time stamp;
     * pull(100, 400) moves through 175, 250, 325 and 400.
     */
    private void pull(float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
        // Draining the looper lets posted animations and the onRefresh call run before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        pull(100, 400);
        assertEquals(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP, reported.get(0));
        assertTrue(layout.isRefreshing());
        // While refreshing, a second pull reports nothing.
        pull(100, 400);
        assertEquals(1, reported.size());

        // The refresh must be ended before the next pull is accepted.
        layout.setRefreshing(false);
        pull(400, 100);
        assertEquals(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM, reported.get(1));
        // The direction stays BOTTOM while the load is running.
        assertEquals(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM, layout.getDirection());

        layout.setRefreshing(false);
        // Ending the refresh puts the direction back to TOP.
        assertEquals(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP, layout.getDirection());
        // A 50 px drag is too short to start a refresh, so nothing new is reported.
        pull(100, 150);
        assertFalse(layout.isRefreshing());
        assertEquals(2, reported.size());
    }
}
