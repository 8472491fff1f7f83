/*
 * Opens RoomActivity as user ME with a token from a GameServer and waits until the server has
 * seated ME in the room. After that, tests push messages to ME and read back what ME sent. send
 * keeps in step with the UI by ending each batch with a type 51 message whose number it waits to
 * see in the watcher count, so assertions made after send see every earlier message handled. until
 * and click run the main looper's queued work, which the room needs before its views change.
 */
package qsbk.app.werewolf.ui.room;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import gameserver.GameServer;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.UserManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The room tests' stage: user 10001 logged in and seated in a room of the stand-in server through
 * RoomActivity; the test plays the server's side with its room messages.
 */
class RoomStage {
    /**
     * The only user id the stage logs in as, and the one every per-player server call addresses.
     */
    static final long ME = 10001;
    final GameServer server = GameServer.start();
    final ActivityController<RoomActivity> controller;
    final RoomFragment fragment;
    final int roomId;
    /**
     * Makes each sync message unique; it starts at 0, so the constructor's empty send waits for
     * the count 1.
     */
    private int mSync;

    RoomStage(String area, int roomId, int playerCount) throws Exception {
        this.roomId = roomId;
        server.reset();
        WUser user = new WUser();
        user.id = user.origin_id = ME;
        UserManager.getInstance().setUser(user);
        UserManager.getInstance().setToken(server.token(ME));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomActivity.class).putExtra("area", area)
                .putExtra("areaName", "").putExtra("roomId", roomId).putExtra("playerCount", playerCount);
        // setup takes the activity through create, start and resume, so the fragment in
        // room_container exists when it is looked up.
        controller = Robolectric.buildActivity(RoomActivity.class, intent).setup();
        fragment = (RoomFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.room_container);
        // The join finishes later, so the constructor waits until the server lists ME among the
        // room's seats.
        until(() -> server.roomSeats(roomId).contains(ME));
        // An empty send only syncs, so the constructor returns only once the room is handling
        // messages.
        send();
    }

    static String enter(int seat, long uid) {
        // For example, enter(2, 10002) builds a type 1 message for seat 2 with user name p2, id
        // 10002 and an empty a field.
        return "{\"t\":1,\"n\":" + seat + ",\"i\":false,\"u\":{\"n\":\"p" + seat + "\",\"i\":" + uid + ",\"a\":\"\"}}";
    }

    /**
     * Sends the messages to the player, then waits until the room has taken them all.
     */
    void send(String... messages) throws Exception {
        for (String m : messages)
            assertTrue(m, server.roomSendTo(roomId, ME, m));
        // If mSync was 3, this send pushes the number 4 and waits until tv_watcher reads 4
        // followed by the suffix.
        final String watchers = ++mSync + "人观战";
        server.roomSendTo(roomId, ME, "{\"t\":51,\"n\":" + mSync + "}");
        until(() -> watchers.equals(((TextView) view(R.id.tv_watcher)).getText().toString()));
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds, and each pass runs 20 ms of main-looper time and sleeps 5 ms
        // so that other threads can run. After the condition holds, one more 20 ms idle lets
        // follow-up work finish.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The latest message of this type the player sent. */
    JsonObject sent(int type) {
        // Waits up to 5000 ms for a message of this type; if none comes, the assertion fails and
        // names the type.
        String json = server.awaitRoomSent(roomId, ME, type, 5000);
        assertNotNull("nothing of type " + type, json);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Counts only what has been sent so far and does not wait, which is why tests wrap it in until
     * when they expect a later message.
     */
    int count(int type) {
        int n = 0;
        for (String m : server.roomSent(roomId, ME))
            n += JsonParser.parseString(m).getAsJsonObject().get("t").getAsInt() == type ? 1 : 0;
        return n;
    }

    View view(int id) {
        return fragment.findViewById(id);
    }

    /** Seat n's view: the left column holds 1 up, the right one the last seat down. */
    View seat(int n) {
        // With 6 players half is 3, so seat 2 is position 1 on the left, seat 5 position 1 on the
        // right and seat 6 position 0. A seat whose row is not laid out yields no view holder and
        // fails.
        int half = (fragment.mPlayerCount + 1) / 2;
        RecyclerView list = (RecyclerView) view(n <= half ? R.id.left_players : R.id.right_players);
        return list.findViewHolderForAdapterPosition(n <= half ? n - 1 : fragment.mPlayerCount - n).itemView;
    }

    static void click(View v) {
        v.performClick();
        // Runs the work the click posted to the main looper, so the checks that follow see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void close() {
        controller.pause().stop().destroy();
        UserManager.getInstance().clearAccount();
    }
}
