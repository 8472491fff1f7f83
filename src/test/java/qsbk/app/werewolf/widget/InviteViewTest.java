/*
 * Drives the invite view of a logged-in MainActivity. Each invite is sent as a local broadcast and
 * accepted with the btn_vote button, and then the next started activity is read back. A
 * private-room invite leads to RoomActivity, or to a toast when the server refuses it. A group
 * invite leads to RoomEntryActivity. Both activities get the invite's id as roomId.
 */
package qsbk.app.werewolf.widget;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.GameRecoveryUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.TestLogin.waitUntil;

/** Invites from friends as the main screen shows them on the user_invite / group_invite broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class InviteViewTest {
    private MainActivity activity;
    private View invite;

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // lets earlier toasts go
        TestLogin.as(10001);
        GameRecoveryUtils.clear(); // no game to resume from an earlier test
    }

    @Test
    public void acceptEntersThePrivateRoomTheServerStillHasOrTheFriendsGroup() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        invite = activity.findViewById(R.id.invite_view);

        Intent room = accept("user_invite", 123456);
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(123456, room.getIntExtra("roomId", 0));
        assertEquals(View.GONE, invite.getVisibility());

        // For room 654321 the server answers that the game has started or the room is gone, so the
        // view closes with a toast instead.
        send("user_invite", 654321);
        invite.findViewById(R.id.btn_vote).performClick();
        waitUntil(() -> invite.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedCustomToast("游戏已开始或房间不存在", R.id.text));

        Intent group = accept("group_invite", 300001);
        assertEquals(RoomEntryActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(300001, group.getIntExtra("roomId", 0));
        // Takes the activity through pause, stop and destroy, so its lifecycle ends within the
        // test.
        main.pause().stop().destroy();
    }

    private Intent accept(String action, int id) {
        send(action, id);
        invite.findViewById(R.id.btn_vote).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
        // array rather than asking twice. The one-element array is what lets the lambda assign it.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void send(String action, int id) {
        InviteContent content = new InviteContent();
        content.isGroupInvite = action.equals("group_invite");
        content.content_id = id;
        content.game_type = content.isGroupInvite ? "S" : "C";
        content.name = "预言家阿花";
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(action).putExtra("invite_data", content));
        // LocalBroadcastManager delivers through a handler on the main thread, so the looper must
        // run before the view can show.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, invite.getVisibility());
    }
}
