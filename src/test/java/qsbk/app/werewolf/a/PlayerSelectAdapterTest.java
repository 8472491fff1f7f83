/*
 * Checks that PlayerSelectAdapter lays out one row per seat in the seat list, draws each seat's
 * avatar from the players map, and reports a click on a row. The listener gets the row position,
 * while getSelectedPlayer returns the seat number. A seat missing from the map still gets a row,
 * but no avatar is loaded for it.
 */
package qsbk.app.werewolf.a;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.GameUser;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.testing.TestImages;
import qsbk.app.werewolf.ui.common.ImageViewerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerSelectAdapterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void avatarsLoadWithTheDialogOverlayAndAPickIsReported() throws Exception {
        // Fresco is set up before the activity exists, because SimpleDraweeView rows cannot be
        // created until it is.
        TestImages.initFresco(RuntimeEnvironment.getApplication());
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow adds the fragment at once, so it is already attached when the adapter is given
        // it.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "room").commitNow();

        Player player = new Player(false, 3);
        player.user = new GameUser();
        player.user.avatar = TestImages.pngUrl(folder.getRoot(), "avatar.png", Color.RED);
        Map<Integer, Player> players = new HashMap<>();
        players.put(3, player);
        // Seat 3 has a player with a red avatar, while seat 5 has no entry in the map, so row 0
        // should turn red and row 1 should not.
        PlayerSelectAdapter adapter = new PlayerSelectAdapter(fragment, players, Arrays.asList(3, 5));
        // A one-element array lets the anonymous listener write the result; -1 means no click has
        // arrived.
        final int[] clicked = {-1};
        adapter.setOnItemClickedListener(new qsbk.app.werewolf.adapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                clicked[0] = position;
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(0, 0);
        // RecyclerView only creates child rows during layout, so getChildAt below would return
        // null without measure and layout.
        list.layout(0, 0, 1000, 1000);

        final SimpleDraweeView first = list.getChildAt(0).findViewById(R.id.avatar);
        SimpleDraweeView second = list.getChildAt(1).findViewById(R.id.avatar);
        // Fresco decodes on background threads, so this polls the main looper until the first
        // avatar's middle pixel is red.
        TestImages.waitFor(new TestImages.Condition() {
            @Override
            public boolean holds() {
                return TestImages.centerPixel(first) == Color.RED;
            }
        });
        assertTrue(TestImages.centerPixel(second) != Color.RED);
        assertNotNull(second.getHierarchy().getRoundingParams());
        // Before any click the adapter reports 0, not a seat.
        assertEquals(0, adapter.getSelectedPlayer());

        list.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        // Clicking row 1 selects its seat number, 5, not its position.
        assertEquals(5, adapter.getSelectedPlayer());
        assertTrue(list.getChildAt(0).findViewById(R.id.checkbox).getVisibility() != View.VISIBLE);
    }
}
