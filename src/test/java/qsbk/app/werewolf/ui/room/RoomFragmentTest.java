/*
 * Drives RoomFragment through RoomStage by pushing the game server's room messages as JSON strings
 * with send, clicking seat and dialog views, and then checking the room's dialogs, seat views and
 * panels and the messages it sent back, which sent and count read by type. Every test first calls
 * start, which must come before any other RoomStage call, and tearDown closes the stage that start
 * made.
 */
package qsbk.app.werewolf.ui.room;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.ReviewAdapter;
import qsbk.app.werewolf.b.DoctorSaveDialog;
import qsbk.app.werewolf.b.DoctorSaveMultiDialog;
import qsbk.app.werewolf.b.IKnowDialog;
import qsbk.app.werewolf.b.OfflinePunishDialog;
import qsbk.app.werewolf.ui.share.ShareActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.ui.room.RoomStage.click;
import static qsbk.app.werewolf.ui.room.RoomStage.enter;

/**
 * The game as RoomFragment plays it against the stand-in server's room socket: the player is seat
 * 1 of six, the test sends what the game server would and checks what the room shows and sends.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomFragmentTest {
    /**
     * Each test's start assigns a new stage here, so no room, views or sent messages carry over
     * from an earlier test.
     */
    private RoomStage room;

    @After
    public void tearDown() {
        // Pauses, stops and destroys the activity and clears the logged-in account, so the next
        // test's stage logs in again from nothing.
        room.close();
    }

    /**
     * Besides the player, seats 2, 4 and 5 are filled, and then a type 5 message carries the role
     * code; send returns only after the room has taken all four.
     */
    private void start(String role) throws Exception {
        room = new RoomStage("S", 300901, 6);
        // The role code is spliced into the JSON as it is, so it must not contain a quote or a
        // backslash.
        room.send(enter(2, 10002), enter(4, 10004), enter(5, 10005), "{\"t\":5,\"r\":\"" + role + "\",\"e\":10}");
    }

    /**
     * Returns the drawable resource id the role icon was created from, or 0 when the icon is not
     * visible, so tests can compare it against R.drawable ids directly.
     */
    private static int roleIcon(View seat) {
        ImageView role = (ImageView) seat.findViewById(R.id.iv_role);
        return role.getVisibility() == View.VISIBLE ? shadowOf(role.getDrawable()).getCreatedFromResId() : 0;
    }

    /**
     * The view found by id must be a TextView in the dialog; another kind of view fails the cast,
     * and a missing one fails with a NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void seerChecksASeatButNotHimselfAndSeesTheResult() throws Exception {
        start("S");
        assertEquals(View.VISIBLE, room.view(R.id.role_card).getVisibility());
        room.send("{\"t\":21,\"e\":20}");
        // The click on the player's own seat must send nothing, and the single type 9 message
        // counted below proves it, since only the click on seat 5 sends one.
        click(room.seat(1));
        click(room.seat(5));
        assertEquals(5, room.sent(9).get("n").getAsInt());
        assertEquals(1, room.count(9));

        // A type 16 message that names seat 5 with b set to true opens an IKnowDialog and marks
        // seat 5 with the checked-wolf icon.
        room.send("{\"t\":16,\"n\":5,\"b\":true,\"e\":5}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IKnowDialog);
        assertEquals("他是狼人", text(dialog, R.id.content));
        assertEquals(R.drawable.room_wolf_checked, roleIcon(room.seat(5)));
    }

    @Test
    public void doctorSavesTheOneKilledOrOneOfSeveralButNotNobody() throws Exception {
        start("D");
        // A type 17 message that names seat 2 opens the single-target dialog, and even its cancel
        // button sends a type 10 message for seat 2.
        room.send("{\"t\":17,\"n\":2,\"s\":1,\"e\":20}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DoctorSaveDialog);
        click(dialog.findViewById(R.id.btn_cancel));
        assertEquals(2, room.sent(10).get("n").getAsInt());

        // With two seats in d, the multi-target dialog opens; with no row picked yet, cancel
        // leaves it showing.
        room.send("{\"t\":82,\"d\":{\"2\":1,\"4\":1},\"e\":20}");
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DoctorSaveMultiDialog);
        click(dialog.findViewById(R.id.btn_cancel));
        assertTrue(dialog.isShowing());
        RecyclerView players = (RecyclerView) dialog.findViewById(R.id.rv_players);
        // The dialog's list lays out its rows through the main looper, so the code waits for the
        // row at position 1 before clicking it; the later check shows that this row is seat 4.
        RoomStage.until(() -> players.findViewHolderForAdapterPosition(1) != null);
        click(players.findViewHolderForAdapterPosition(1).itemView);
        click(dialog.findViewById(R.id.btn_cancel));
        // The first type 10 message came from the single-target dialog, so the code waits for the
        // second one before reading the latest.
        RoomStage.until(() -> room.count(10) == 2);
        assertEquals(4, room.sent(10).get("n").getAsInt());
    }

    @Test
    public void wolfVotesAKillAndSeesTheVotes() throws Exception {
        start("W");
        room.send("{\"t\":20,\"e\":20}");
        click(room.seat(5));
        assertEquals(5, room.sent(8).get("n").getAsInt());
        // After two type 19 messages for seat 5, with f values 1 and 4, seat 5's text reads 2, one
        // for each message.
        room.send("{\"t\":19,\"n\":5,\"f\":1}", "{\"t\":19,\"n\":5,\"f\":4}");
        assertEquals("2", ((TextView) room.seat(5).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void anEmptySeatTakesNoVoteWhenTheSeatsMove() throws Exception {
        start("W");
        // seat 8 taken: the right column becomes 8, 7, 6, 5 and empty seat 7 gets the row seat 5 had
        room.send(enter(8, 10003), "{\"t\":20,\"e\":20}");
        // Clicking empty seat 7 must not light seat 5's checkbox, and because the later count is
        // 1, it must send no type 8 message either.
        click(room.seat(7));
        assertEquals(View.GONE, room.seat(5).findViewById(R.id.checkbox).getVisibility());
        click(room.seat(2));
        // Only the click on seat 2 sends: one type 8 message in all, and it names 2.
        assertEquals(2, room.sent(8).get("n").getAsInt());
        assertEquals(1, room.count(8));
    }

    @Test
    public void dayVoteThenAReVoteAmongTheTiedOnly() throws Exception {
        start("V");
        room.send("{\"t\":25,\"e\":20}");
        click(room.seat(2));
        assertEquals(2, room.sent(26).get("n").getAsInt());

        // The type 27 message shows the panel, and its list holds three items for these four
        // entries in v.
        room.send("{\"t\":27,\"v\":{\"1\":2,\"2\":4,\"4\":2,\"5\":0},\"r\":[2,4]}");
        assertEquals(View.VISIBLE, room.view(R.id.panel).getVisibility());
        assertEquals(3, ((RecyclerView) room.view(R.id.rv_panel)).getAdapter().getItemCount());

        // This type 25 message limits v to seats 2 and 4, so the click on seat 5 sends nothing and
        // only the click on seat 4 adds a second type 26 message.
        room.send("{\"t\":25,\"v\":[2,4],\"e\":20}");
        click(room.seat(5));
        click(room.seat(4));
        RoomStage.until(() -> room.count(26) == 2);
        assertEquals(4, room.sent(26).get("n").getAsInt());
    }

    @Test
    public void sheriffIsElectedAndHandsTheBadgeOn() throws Exception {
        start("V");
        room.send("{\"t\":60,\"d\":1,\"e\":10}");
        // The action button sends a type 56 message naming the player's seat and then changes its
        // own text.
        click(room.view(R.id.btn_action));
        assertEquals(1, room.sent(56).get("n").getAsInt());
        assertEquals("退水", ((TextView) room.view(R.id.btn_action)).getText().toString());

        // After these two messages seat 2's sheriff view is selected, and clicking seat 2 must
        // send no type 58 message.
        room.send("{\"t\":67,\"n\":[1,2]}", "{\"t\":57,\"n\":[1,2],\"v\":[4,5],\"e\":20}");
        assertTrue(room.seat(2).findViewById(R.id.iv_sheriff).isSelected());
        click(room.seat(2));
        assertEquals(0, room.count(58));

        // The type 59 message with r holding 1 shows the badge on seat 1; after type 62 a click on
        // seat 4 sends type 64, and the type 63 reply moves the badge from seat 1 to seat 4.
        room.send("{\"t\":59,\"v\":{\"4\":1,\"5\":1},\"r\":[1],\"f\":3,\"n\":1}", "{\"t\":62,\"e\":10}");
        assertEquals(View.VISIBLE, room.seat(1).findViewById(R.id.iv_sheriff).getVisibility());
        click(room.seat(4));
        assertEquals(4, room.sent(64).get("n").getAsInt());
        room.send("{\"t\":63,\"n\":4,\"f\":1}");
        assertEquals(View.GONE, room.seat(1).findViewById(R.id.iv_sheriff).getVisibility());
        assertEquals(View.VISIBLE, room.seat(4).findViewById(R.id.iv_sheriff).getVisibility());
    }

    @Test
    public void gameOverShowsEveryRoleAndTheReviewAndDropsTheBackup() throws Exception {
        start("S");
        // Entering the game stores the room id under lastPlayRoomId; the type 28 message resets it
        // to 0 and reveals the roles paired in r, so seat 2 shows the wolf icon.
        assertEquals(room.roomId, PreferenceUtils.instance().getInt("lastPlayRoomId", 0));
        room.send("{\"t\":28,\"w\":1,\"r\":[[\"1\",\"S\"],[\"2\",\"W\"]]}");
        assertEquals("人类胜利", ((TextView) room.view(R.id.tv_panel_title)).getText().toString());
        assertEquals(R.drawable.room_wolf, roleIcon(room.seat(2)));
        assertEquals(0, PreferenceUtils.instance().getInt("lastPlayRoomId", 0));
        // The share button needs a share config in the cache before it is clicked; with one there,
        // it starts ShareActivity.
        AppController.getInstance().getACache().put("game_share_config", "{\"url\":\"http://127.0.0.1/share\"}");
        click(room.view(R.id.btn_share));
        assertEquals(ShareActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // A type 40 message replaces the panel list's adapter with a ReviewAdapter.
        room.send("{\"t\":40,\"r\":[{\"d\":1,\"t\":\"n\",\"e\":[{\"i\":\"W\",\"b\":[2],\"k\":1}]}]}");
        assertTrue(((RecyclerView) room.view(R.id.rv_panel)).getAdapter() instanceof ReviewAdapter);
    }

    @Test
    public void gameLogLinesKeepTheirOwnColourWhileTheLogScrolls() throws Exception {
        start("V");
        // coloured lines, then lines without a colour, each shown before the next comes
        for (int i = 0; i < 30; i++)
            room.send("{\"t\":74,\"k\":\"" + i + "\",\"m\":\"log\",\"c\":\"" + (i < 15 ? "FF0000" : "") + "\"}");
        // Only the rows laid out now are checked: each label must show 0xFFFFE082, whether its
        // line had c set or empty. The label text serves as the failure message, so a failure
        // names the row.
        RecyclerView log = (RecyclerView) room.view(R.id.rv_messages);
        for (int i = 0; i < log.getChildCount(); i++) {
            TextView label = (TextView) log.getChildAt(i).findViewById(R.id.label);
            assertEquals(label.getText().toString(), 0xFFFFE082, label.getCurrentTextColor());
        }
    }

    @Test
    public void offlinePunishmentIsShown() throws Exception {
        start("V");
        // A type 94 message with n set to 10 opens an OfflinePunishDialog whose text contains 10.
        room.send("{\"t\":94,\"n\":10,\"k\":\"exp\",\"c\":3,\"e\":5}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OfflinePunishDialog);
        assertTrue(text(dialog, R.id.tv_text).contains("10"));
    }
}
