/*
 * Robolectric tests of RoomEntryActivity, which matches a player alone or builds a group. They run
 * as user 10001 against the GameServer from TestLogin, with PingManager pointed at its /ping.
 * launch builds each screen and records its controller in screens, and tearDown takes those down
 * along with the match socket and any Friend. Friend is a second client on the /match WebSocket
 * that sends raw JSON and keeps every message it receives, so tests can wait on a message type.
 * resendInvite plants an invite and broadcasts it, while layout, preDrawCallbacks, sentByMe and
 * toastShown read state for the asserts.
 */
package qsbk.app.werewolf.ui.room;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import gameserver.GameServer;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.b.ErrorMessageDialog;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.PingManager;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.NotificationUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.TestLogin.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class RoomEntryActivityTest {
    private static final long ME = 10001, FRIEND = 10002;
    private GameServer server;
    private Friend friend;
    /**
     * Every controller made by launch or added by a test; tearDown pauses, stops and destroys each
     * one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // lets earlier toasts go
        server = TestLogin.as(ME);
        // PingManager comes from getInstance, so its callback and ping URL are reset each test to
        // keep one test's settings out of the next.
        PingManager.getInstance().clearCallback();
        PingManager.getInstance().setPrePingUrl(server.base + "/ping");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens)
            screen.pause().stop().destroy();
        // The shared MatchWebSocket instance is disconnected so that no connection carries over.
        MatchWebSocket.getInstance().disconnect();
        if (friend != null)
            friend.close();
    }

    @Test
    public void singleMatchReachesRoomWithTheServersRoom() {
        // Start in area S finishes this screen and starts RoomActivity.
        RoomEntryActivity activity = launch(new Intent().putExtra("area", "S"));
        activity.findViewById(R.id.start_btn).performClick();

        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Building the room screen is what places 10001 in a room on the server; it is added to
        // screens so it gets torn down.
        screens.add(Robolectric.buildActivity(RoomActivity.class, room).setup());
        waitUntil(() -> server.roomOf(ME) > 0);
    }

    @Test
    public void groupCreatedInvitedJoinedAndStartedMatchesBoth() throws Exception {
        RoomEntryActivity activity = launch(new Intent().putExtra("area", "S").putExtra("from", "create"));
        RecyclerView seats = activity.findViewById(R.id.recycler);
        // once the group is made, its free seat invites a friend picked on the select screen
        Intent[] select = new Intent[1];
        // The seat click is retried on each poll because the select screen starts only once the
        // group exists. select[0] carries the captured intent out of the lambda.
        waitUntil(() -> {
            layout(seats).getChildAt(1).performClick();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            return (select[0] = started == null ? null : started.intent) != null;
        });
        // The result names FRIEND alone, as a SelectUsers extra.
        SelectUsers picked = new SelectUsers();
        WUser wUser = new WUser();
        wUser.id = FRIEND;
        picked.users = Collections.singletonList(wUser);
        shadowOf(activity).receiveResult(select[0], Activity.RESULT_OK, new Intent().putExtra("users", picked));
        waitUntil(() -> !server.pushes(FRIEND).isEmpty());
        // The invite reaches FRIEND as a push whose message field is itself JSON holding group_id.
        JsonObject push = JsonParser.parseString(server.pushes(FRIEND).get(0)).getAsJsonObject();
        int groupId = JsonParser.parseString(push.get("message").getAsString()).getAsJsonObject().get("group_id").getAsInt();

        friend = new Friend(FRIEND);
        // The friend sends type 1014 with the group id, then 1018, and the test waits for the
        // server's 1020.
        friend.send("{\"t\":1014,\"d\":" + groupId + "}");
        friend.send("{\"t\":1018}");
        waitUntil(() -> friend.received(1020) != null);

        // press to talk: my seat shows the speaking mark while the button is held
        int preDraws = preDrawCallbacks(activity);
        View startBtn = activity.findViewById(R.id.start_btn);
        waitUntil(() -> {
            // ACTION_DOWN is sent again on each poll until my seat, child 0, shows its bubble.
            startBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            return layout(seats).getChildAt(0).findViewById(R.id.bubble).getVisibility() == View.VISIBLE;
        });
        startBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> layout(seats).getChildAt(0).findViewById(R.id.bubble).getVisibility() == View.GONE);
        // the mark's animation starts at a draw, and leaves no callback on the window for later draws
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(preDraws, preDrawCallbacks(activity));

        View joinBtn = activity.findViewById(R.id.join_btn);
        // The join button is clicked only once it is no longer selected. Then the friend gets a
        // 1022 and this screen finishes, both carrying groupId, in field r and in the roomId
        // extra.
        waitUntil(() -> !joinBtn.isSelected());
        joinBtn.performClick();
        waitUntil(() -> friend.received(1022) != null && activity.isFinishing());
        Intent room = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(groupId, JsonParser.parseString(friend.received(1022)).getAsJsonObject().get("r").getAsInt());
        assertEquals(groupId, room.getIntExtra("roomId", 0));
    }

    @Test
    public void failedPingShowsItsToastAndCreatesNoGroup() {
        PingManager.getInstance().clearPing();
        // Port 1 on localhost refuses the ping, so the net error toast shows, the seat list stays
        // GONE and nothing goes to the match server.
        PingManager.getInstance().setPrePingUrl("http://127.0.0.1:1/ping");
        RoomEntryActivity activity = launch(new Intent().putExtra("area", "S").putExtra("from", "create"));
        waitUntil(() -> toastShown(activity.getString(R.string.net_state_error)));
        assertEquals(View.GONE, activity.findViewById(R.id.recycler).getVisibility());
        assertTrue(server.matchSent(ME).isEmpty());
    }

    @Test
    public void errorWithWindowOpensTheNoticeThatBackDoesNotCloseOtherErrorsToast() {
        // roomId 999999 draws a notice dialog that back, down and up, leaves showing.
        RoomEntryActivity activity = launch(new Intent().putExtra("area", "S").putExtra("roomId", 999999));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorMessageDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("房间不存在或游戏已开始", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());

        // A type 1017 error with w 0 shows only a toast; the latest dialog stays the same one.
        server.matchSend(ME, "{\"t\":1017,\"m\":\"队伍已满\",\"w\":0}");
        waitUntil(() -> toastShown("队伍已满"));
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    @Test
    public void cachedGroupInviteAcceptedJoinsTheGroupAndIgnoredDropsIt() throws Exception {
        friend = new Friend(FRIEND);
        // The friend makes a group in S with 1012 and reads its id from field h of the 1015 reply.
        friend.send("{\"t\":1012,\"g\":\"S\"}");
        waitUntil(() -> friend.received(1015) != null);
        int groupId = JsonParser.parseString(friend.received(1015)).getAsJsonObject().get("h").getAsInt();
        RoomEntryActivity activity = launch(new Intent().putExtra("area", "S"));
        Context app = activity.getApplicationContext();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        View invite = activity.findViewById(R.id.invite_view);

        // ignored: the banner goes and nothing is sent
        resendInvite(app, groupId);
        assertEquals(View.VISIBLE, invite.getVisibility());
        // After the resend, the banner shows and no notification is left.
        assertEquals(0, shadowOf(notifications).size());
        invite.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.GONE, invite.getVisibility());

        // accepted: this screen joins the friend's group
        resendInvite(app, groupId);
        invite.findViewById(R.id.btn_vote).performClick();
        // On accept, the friend gets a 1015 whose u list holds at least two users.
        waitUntil(() -> friend.received(1015, 2) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler).getVisibility());
    }

    @Test
    public void acceptingAnInviteWhileInAGroupLeavesThatGroupFirst() throws Exception {
        friend = new Friend(FRIEND);
        friend.send("{\"t\":1012,\"g\":\"S\"}");
        waitUntil(() -> friend.received(1015) != null);
        int groupId = JsonParser.parseString(friend.received(1015)).getAsJsonObject().get("h").getAsInt();
        RoomEntryActivity activity = launch(new Intent().putExtra("area", "S").putExtra("from", "create"));
        // This screen's own 1012 must be sent before the invite arrives, so that there is a group
        // to leave.
        waitUntil(() -> sentByMe(1012));

        resendInvite(activity.getApplicationContext(), groupId);
        activity.findViewById(R.id.invite_view).findViewById(R.id.btn_vote).performClick();
        waitUntil(() -> friend.received(1015, 2) != null);
        assertTrue("the own group is left (1013)", sentByMe(1013));
    }

    /**
     * Parses every message the server got from 10001 on the match socket and reports whether any
     * has field t equal to type.
     */
    private boolean sentByMe(int type) {
        for (String m : server.matchSent(ME))
            if (JsonParser.parseString(m).getAsJsonObject().get("t").getAsInt() == type)
                return true;
        return false;
    }

    /** What the push side does for an invite while the app is in the background, then the resend broadcast. */
    private void resendInvite(Context app, int groupId) {
        InviteContent content = new InviteContent();
        content.isGroupInvite = true;
        content.content_id = groupId;
        content.game_type = "S";
        content.id = FRIEND;
        content.name = "预言家阿花";
        // Stored in the app's ACache under invite_data before the notification and the
        // group_invite_resend broadcast. Idling lets the receivers run before the caller checks.
        AppController.getInstance().getACache().put("invite_data", CoreUtils.toJson(content));
        NotificationUtils.notification(app, new Intent(), "组队邀请", content.getMessage(), 12006);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("group_invite_resend"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RoomEntryActivity launch(Intent intent) {
        // Sets the component on the given intent, then records the controller for tearDown.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), RoomEntryActivity.class);
        ActivityController<RoomEntryActivity> screen = Robolectric.buildActivity(RoomEntryActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static RecyclerView layout(RecyclerView rv) {
        // Forces an exact 1000x200 measure and layout, so the RecyclerView has children to click
        // even without a window pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 200);
        return rv;
    }

    /** The pre-draw callbacks registered on the screen's window. */
    private static int preDrawCallbacks(Activity activity) {
        // Reads ViewTreeObserver's private mOnPreDrawListeners by reflection. A null field counts
        // as 0; otherwise its size() is called.
        Object list = ReflectionHelpers.getField(activity.getWindow().getDecorView().getViewTreeObserver(), "mOnPreDrawListeners");
        return list == null ? 0 : (Integer) ReflectionHelpers.callInstanceMethod(list, "size");
    }

    private static boolean toastShown(String text) {
        return ShadowToast.showedCustomToast(text, R.id.text);
    }

    /** A second player on the match socket, as the stand-in server sees any client. */
    private class Friend extends WebSocketClient {
        /**
         * Synchronized because the socket thread adds while the test thread reads.
         */
        private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

        Friend(long uid) throws Exception {
            super(new URI("ws://127.0.0.1:" + GameServer.WS_PORT + "/match?user_id=" + uid + "&token=" + server.token(uid)));
            // Fails the test at once if the friend cannot connect.
            assertTrue(connectBlocking());
        }

        String received(int type) {
            return received(type, 1);
        }

        /** The latest message of this type whose user list (if any) has at least n users. */
        String received(int type, int n) {
            synchronized (messages) {
                // Scans from the newest back. For example, received(1015, 2) skips a 1015 whose u
                // array has one user, while a message with no u always matches its type.
                for (int i = messages.size() - 1; i >= 0; i--) {
                    JsonObject o = JsonParser.parseString(messages.get(i)).getAsJsonObject();
                    if (o.get("t").getAsInt() == type && (!o.has("u") || o.getAsJsonArray("u").size() >= n))
                        return messages.get(i);
                }
            }
            return null;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
        }
    }
}
