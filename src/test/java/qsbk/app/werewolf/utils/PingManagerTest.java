/*
 * Checks PingManager's cache rule: a stored ping result is handed to a new callback at once, but
 * once the clock has moved on by 121 seconds, ping() starts a new measurement instead of
 * reporting.
 */
package qsbk.app.werewolf.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PingManagerTest {

    @Test
    public void aRecentValueIsReusedAndAnOldOneIsMeasuredAgain() {
        final List<int[]> reported = new ArrayList<>();
        PingManager manager = PingManager.getInstance();
        manager.clearCallback();
        manager.onValue(new int[]{30, -1, 40});
        // A local address, so a new measurement contacts no outside server.
        manager.setPrePingUrl("http://127.0.0.1:9/ping");
        manager.ping(new PingManager.PingCallback() {
            @Override
            public void onValue(boolean success, int[] ping) {
                reported.add(ping);
            }
        });
        assertEquals(1, reported.size());
        assertArrayEquals(new int[]{30, -1, 40}, reported.get(0));

        // Robolectric's clock jumps forward without waiting, past the age at which the stored
        // value still counts as recent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(121));
        manager.ping();
        assertEquals("an old value is measured again, not reported at once", 1, reported.size());
    }
}
