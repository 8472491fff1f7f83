/*
 * Robolectric tests of RoomActivity driven through RoomStage, which supplies the fragment,
 * controller and server used here and is closed after each test. One test plays a private room's
 * master who removes a guest joined over a real WebSocket and then starts the game. The others
 * send the screen to the background during a game, check that FlowViewService is started, and
 * drive the FlowView it adds to the window manager by a click or a drag.
 */
package qsbk.app.werewolf.ui.room;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.URI;
import java.util.List;

import gameserver.GameServer;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.RemovePlayerDialog;
import qsbk.app.werewolf.service.FlowViewService;
import qsbk.app.werewolf.widget.FlowView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.ui.room.RoomStage.click;
import static qsbk.app.werewolf.ui.room.RoomStage.enter;

/**
 * RoomActivity's two hosts and its life in the background: the private room's lobby, and the
 * floating badge of a running game.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomActivityTest {
    /**
     * Stays null in the drag test, which builds no room; tearDown checks for that.
     */
    private RoomStage room;

    @After
    public void tearDown() {
        if (room != null) room.close();
    }

    @Test
    public void privateRoomMasterRemovesAPlayerAndStartsTheGame() throws Exception {
        room = new RoomStage("C", 400001, 0);
        // This stage's room is hosted by PrivateRoomFragment, unlike the one with area S.
        assertTrue(room.fragment instanceof PrivateRoomFragment);
        // User 10002 joins room 400001 on the personal path with its own token; the guest ignores
        // every callback.
        WebSocketClient guest = new WebSocketClient(new URI("ws://127.0.0.1:" + GameServer.WS_PORT + "/personal/400001?user_id=10002&token="
                + room.server.token(10002))) {
            public void onOpen(ServerHandshake h) {}
            public void onMessage(String m) {}
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception e) {}
        };
        // connectBlocking returns false when the connection fails, so the test stops if the guest
        // cannot join.
        assertTrue(guest.connectBlocking());
        room.send();
        RecyclerView seats = (RecyclerView) room.view(R.id.rv_lobby);
        // Seat 1 holds the guest; its action view opens RemovePlayerDialog.
        View remove = seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action);
        click(remove);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RemovePlayerDialog);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_vote));
        // The removal goes out as type 102 naming user 10002 in field i.
        assertEquals(10002, room.sent(102).get("i").getAsLong());
        room.send();
        // Once room.send runs, the removed seat's action is GONE.
        assertEquals(View.GONE, seats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.action).getVisibility());

        // The master's ready button reads 开始游戏; pressing it sends type 100.
        assertEquals("开始游戏", ((TextView) room.view(R.id.btn_ready)).getText().toString());
        click(room.view(R.id.btn_ready));
        room.sent(100);
        room.send(enter(2, 10003), "{\"t\":5,\"r\":\"V\",\"e\":5}");
        // After the enter message and a t 5 message, the lobby is hidden.
        assertEquals(View.GONE, room.view(R.id.lobby).getVisibility());
        guest.closeBlocking();
    }

    @Test
    public void runningGameShowsTheFloatingBadgeInTheBackgroundWhichLeadsBack() throws Exception {
        room = new RoomStage("S", 300902, 6);
        Application app = RuntimeEnvironment.getApplication();
        // Before any game message, stopping the screen starts no service.
        room.controller.pause().stop();
        assertEquals(null, shadowOf(app).getNextStartedService());

        room.controller.restart().resume();
        room.send("{\"t\":5,\"r\":\"V\",\"e\":5}");
        room.controller.pause().stop();
        // After a t 5 message, stopping the screen starts FlowViewService.
        assertEquals(FlowViewService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service is built here because Robolectric only records that it was started.
        ServiceController<FlowViewService> service = Robolectric.buildService(FlowViewService.class).create();
        WindowManager windows = (WindowManager) service.get().getSystemService(Application.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        // The badge is the last view added to the window manager.
        View badge = views.get(views.size() - 1);
        assertTrue(badge instanceof FlowView);
        // Clicking it starts RoomActivity without a roomId extra and the service stops itself.
        click(badge);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.hasExtra("roomId"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Bringing the activity back stops FlowViewService.
        room.controller.restart();
        assertEquals(FlowViewService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * A drag moves the badge, which follows the finger (the touch stays at one point of it), and opens
     * nothing.
     */
    @Test
    public void theBadgeIsDraggedWithoutOpeningTheRoom() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<FlowViewService> service = Robolectric.buildService(FlowViewService.class).create();
        WindowManager windows = (WindowManager) service.get().getSystemService(Application.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        View badge = views.get(views.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Raw x goes 12, 42, 72, 102, 132 while offsetLocation keeps the view-local x at 12, so
        // the finger travels 120 px yet stays on one point of the badge.
        for (int i = 0; i < 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, 12 + i * 30, 12, 0);
            event.offsetLocation(-i * 30, 0);
            badge.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The window x is 120, the raw distance moved, and no activity was started.
        assertEquals(120, ((WindowManager.LayoutParams) badge.getLayoutParams()).x);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Destroyed here because no RoomStage exists to clean up.
        service.destroy();
    }
}
