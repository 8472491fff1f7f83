/*
 * Uses AppController's ACache: an entry with no time limit and one with ten minutes survive, one
 * with a 1 ms lifetime is gone after a 5 ms sleep, and remove drops an entry at once.
 */
package qsbk.app.werewolf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.utils.ACache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void configCacheKeepsEntriesUntilTheirTimeIsUpOrTheyAreRemoved() throws Exception {
        ACache cache = AppController.getInstance().getACache();
        cache.put("game_share_config", "{\"url\":\"u\"}");
        cache.put("game_area_config", "[1]", 10 * 60 * 1000);
        // The third argument is the lifetime in ms (10 * 60 * 1000 above is ten minutes), so this
        // entry expires during the 5 ms sleep.
        cache.put("invite_data", "{}", 1);
        Thread.sleep(5);
        assertEquals("{\"url\":\"u\"}", cache.getAsString("game_share_config"));
        assertEquals("[1]", cache.getAsString("game_area_config"));
        assertNull(cache.getAsString("invite_data"));
        cache.remove("game_area_config");
        assertNull(cache.getAsString("game_area_config"));
    }
}
