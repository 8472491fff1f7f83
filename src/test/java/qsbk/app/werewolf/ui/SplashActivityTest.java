/*
 * Drives SplashActivity under Robolectric against an in-process GameServer and checks where
 * startup leads: a retry dialog while the server is unreachable, the login panel when nobody is
 * logged in, phone login on to avatar setup, MainActivity for a saved login, and RoomActivity for
 * an unfinished game. Every test starts from setUp's reset server, empty account and cleared
 * recovery state. Progress is polled by waitFor, which idles the paused main looper between short
 * sleeps so that replies from background threads can post back. waitForStart builds on waitFor to
 * capture the next started Intent, and logIn writes a token and user straight into UserManager
 * without going through the login screens.
 */
package qsbk.app.werewolf.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import gameserver.GameServer;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.SplashWarningDialog;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.login.EditAvatarAndNameActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.widget.ProgressView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // start() hands back the server, and reset() returns it to its initial data so that codes,
        // follows or feedback changed by an earlier test do not carry over.
        GameServer.start().reset();
        // With the account and recovery state cleared, each test begins logged out with no game to
        // resume; tests that need a user call logIn after this.
        UserManager.getInstance().clearAccount();
        GameRecoveryUtils.clear();
        // Both permissions are granted before any activity is built, so checks for them made
        // during startup find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /**
     * SuperToast keeps its queue across tests: the toasts shown here must end first.
     */
    @After
    public void drainToasts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * The server is down at the start and up again for the retry; the splash's progress animator goes on
     * after the login panel shows, and with nobody logged in it must leave the panel as it is.
     */
    @Test
    public void loggedOutStartShowsTheRetryDialogWhileTheServerIsDownAndTheLoginPanelOnceItAnswers() throws Exception {
        // The server is stopped before the activity exists so that its first config request fails;
        // the finally block restarts it even if the wait throws, so later tests still find it up.
        GameServer.stop();
        SplashActivity splash;
        try {
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SplashWarningDialog);
        } finally {
            GameServer.start().reset();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_retry).performClick();
        // A non-null "game_area_config" cache entry is taken as the sign that the retried config
        // request reached the restarted server and its answer was stored.
        waitFor(() -> AppController.getInstance().getACache().getAsString("game_area_config") != null);
        // Three seconds of looper time let the progress animator's remaining frames run before the
        // panel's visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_normal_layout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.login_loading_progress).getVisibility());
        assertFalse(splash.isFinishing());
        // Nothing is started, because with no login the splash stays on its panel.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void phoneLoginOfANewUserGoesOnToTheAvatarAndNameScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.login_phone).performClick();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.login_telephone_layout).getVisibility());
        AdapterView<?> keys = splash.findViewById(R.id.keyboard);
        String phone = "13900000009";
        // Each digit is typed through the on-screen keyboard's adapter, not set on a text field.
        press(keys, phone);
        TextView sendCode = splash.findViewById(R.id.send_code);
        sendCode.performClick();
        // the code sent, the keys type it, and the button counts down to the next one
        waitFor(() -> !sendCode.getText().toString().equals(splash.getString(R.string.login_send_code)));
        // The server records the code it issued for this phone, so the test needs no fixed code.
        press(keys, GameServer.get().lastPhoneCode(phone));
        splash.findViewById(R.id.phone_login).performClick();

        Intent next = waitForStart();
        assertEquals(EditAvatarAndNameActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the fallback when the extra is missing, so a missing start type fails the check
        // instead of matching by chance.
        assertEquals(EditAvatarAndNameActivity.StartType.SETUP.getValue(), next.getIntExtra(EditAvatarAndNameActivity.START_TYPE, -1));
        assertTrue(UserManager.getInstance().isLogin());
    }

    @Test
    public void loggedInStartOpensTheMainScreenWithTheServersAreas() throws Exception {
        logIn(10001);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForStart();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the Intent the splash started, so it receives whatever extras
        // the splash put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView areas = main.findViewById(R.id.game_items);
        // The server's area config is expected to yield four rows once its answer has been bound.
        waitFor(() -> areas.getAdapter().getItemCount() == 4);
    }

    /**
     * The loading bar, sized by its layout alone, is drawn on a canvas of its own, as a device's renderer
     * records each view: its filled part shows in the bar's first colour.
     */
    @Test
    public void theLoadingBarDrawsItsProgress() throws Exception {
        logIn(10001);
        ProgressView bar = Robolectric.buildActivity(SplashActivity.class).setup().get().findViewById(R.id.login_loading_progress);
        // Half a second of looper time is expected to advance the bar to at least 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(bar.getProgress() >= 50);
        // The bitmap takes the bar's laid-out size, so the drawing covers exactly the view's
        // bounds.
        Bitmap picture = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(picture));
        // The sample point, a quarter of the width in and two pixels above the bottom, is expected
        // to lie inside the filled part once progress reaches 50.
        assertEquals(0xFF43C867, picture.getPixel(bar.getWidth() / 4, bar.getHeight() - 2));
    }

    @Test
    public void aGameInProgressIsResumed() throws Exception {
        logIn(10003);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash leads to MainActivity, and MainActivity, built from that Intent, starts the room
        // of the game in progress.
        Robolectric.buildActivity(MainActivity.class, waitForStart()).setup();
        Intent room = waitForStart();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(100001, room.getIntExtra("roomId", 0));
    }

    /**
     * The config request fails (HTTP 500) once the splash is resumed, while the in-room check has no
     * answer yet: the retries ask for the config alone.
     */
    @Test
    public void aFailedConfigRequestIsRetriedAloneWhileTheInRoomCheckIsPending() throws Exception {
        logIn(10001);
        // resumed holds back the config answers until setup has returned; checked holds the
        // in-room answer until the finally block, so that check stays pending for the whole test.
        CountDownLatch resumed = new CountDownLatch(1), checked = new CountDownLatch(1);
        AtomicInteger configRequests = new AtomicInteger(), inRoomChecks = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is then read back to build the URLs.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a thread pool, the blocked /inroom handler cannot hold up the /config handlers, as
        // it would if all handlers ran on the server's single dispatcher thread.
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/config", exchange -> {
            configRequests.incrementAndGet();
            answer(exchange, resumed, 500, "");
        });
        http.createContext("/inroom", exchange -> {
            inRoomChecks.incrementAndGet();
            answer(exchange, checked, 200, "{\"err\":0,\"inroom\":0}");
        });
        http.start();
        // The original paths are kept so that the finally block can restore the static fields for
        // later tests.
        String config = ApiPaths.HOME_GAME_ITEM, inRoom = ApiPaths.INROOM_CHECK;
        ApiPaths.HOME_GAME_ITEM = "http://127.0.0.1:" + http.getAddress().getPort() + "/config";
        ApiPaths.INROOM_CHECK = "http://127.0.0.1:" + http.getAddress().getPort() + "/inroom";
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            resumed.countDown();
            // the first request and its three retries
            waitFor(() -> configRequests.get() == 4);
            // The pause and idle give any further retry time to arrive, so the count staying at 4
            // shows that no fifth request followed.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, configRequests.get());
            // A single in-room check shows that the config retries did not repeat it.
            assertEquals(1, inRoomChecks.get());
        } finally {
            // The held in-room handler is released before stop(0), so its thread is not left
            // waiting on the latch.
            checked.countDown();
            ApiPaths.HOME_GAME_ITEM = config;
            ApiPaths.INROOM_CHECK = inRoom;
            http.stop(0);
        }
    }

    /**
     * Blocks the handler thread until the latch opens, then writes the status and body and closes
     * the exchange.
     */
    private static void answer(HttpExchange exchange, CountDownLatch when, int status, String body) throws IOException {
        try {
            when.await();
        } catch (InterruptedException e) {
            // handle() may only throw IOException, so an interrupt is wrapped in one.
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // A length of -1 tells HttpExchange that no body follows, while 0 would select chunked
        // encoding; any other body is sent with its exact byte count.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Stores a login for id without the login screens: all three ids share the value, and the
     * name, avatar and token come from the server's own record so that its checks accept them.
     */
    private static void logIn(long id) {
        WUser user = new WUser();
        user.id = user.origin_id = user.platform_id = id;
        user.name = GameServer.get().user(id).get("name").getAsString();
        user.avatar = GameServer.get().user(id).get("avatar").getAsString();
        UserManager.getInstance().setToken(GameServer.get().token(id));
        UserManager.getInstance().setUser(user);
    }

    /**
     * For each character, clicks every key whose item equals that digit as a string; a character
     * with no matching key is skipped without any error.
     */
    private static void press(AdapterView<?> keys, String digits) {
        for (char c : digits.toCharArray()) {
            for (int i = 0; i < keys.getCount(); i++) {
                if (String.valueOf(c).equals(keys.getItemAtPosition(i))) {
                    keys.performItemClick(null, i, i);
                }
            }
        }
    }

    /**
     * The one-element array lets the lambda hand out the Intent it read; getNextStartedActivity
     * removes the Intent it returns, so each call sees only newer starts.
     */
    private static Intent waitForStart() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Checks the condition before idling, so one that already holds costs nothing; otherwise it
     * tries up to 500 rounds of idle plus a 10 ms sleep, about five seconds in all, and fails
     * through assertTrue if the condition never holds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean met = condition.call();
        for (int i = 0; i < 500 && !met; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.call();
        }
        assertTrue(met);
    }
}
