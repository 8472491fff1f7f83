/*
 * Robolectric tests of the info tab's message list, driven by system messages that are pushed
 * through the GameServer returned at login. openMessages builds MainActivity, switches to the info
 * tab and waits for a given number of rows. The tests then read row titles and new marks, drag the
 * refresher up or down to load older or newer messages, and open a message into a WebView detail
 * page. The helpers share the fields that openMessages sets, so every helper except send must run
 * after it.
 */
package qsbk.app.werewolf.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.TestLogin.rows;
import static qsbk.app.werewolf.TestLogin.waitUntil;

/**
 * The 1600dp tall screen matters because the checks count RecyclerView children (laid-out rows),
 * not adapter items, and twelve rows must fit at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class MessagesTest {
    private GameServer server;
    /**
     * Kept so the spinner test can pause, stop and destroy the same activity that it opened.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of HomeInfoFragment; the refresher, detail layout and spinner are all looked up
     * under it.
     */
    private View info;
    private RecyclerView list;

    @Before
    public void logIn() {
        // Every test acts as user 10001, which is why send addresses its messages to that id as a
        // string.
        server = TestLogin.as(10001);
    }

    private void send(String title) {
        // The title is put into the JSON unescaped and content is always c. Each call adds one
        // message from SYSTEM_PEER to 10001 on the server.
        server.imSend("10001", GameServer.SYSTEM_PEER, "{\"type\":\"system\",\"feed\":{\"title\":\"" + title + "\",\"content\":\"c\"}}");
    }

    /**
     * rows is the number of laid-out children to wait for. With no messages sent, the server's two
     * existing messages give 2.
     */
    private void openMessages(int rows) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.tab_info).performClick();
        // Runs the work posted by the tab click so that the fragment exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        info = TestLogin.fragment(main, HomeInfoFragment.class).getView();
        list = (RecyclerView) info.findViewById(R.id.message_container);
        waitUntil(() -> list.getChildCount() == rows);
    }

    /**
     * One entry per laid-out row, from top to bottom, true when that row's is_new view is visible.
     */
    private List<Boolean> newMarks() {
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            marks.add(list.getChildAt(i).findViewById(R.id.is_new).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    /**
     * Sends one four-event gesture to the refresher: a down at y 800, two moves and an up, each dy
     * further on and 10 ms apart. With dy -200 the finger goes 800, 600, 400, 200, a drag up. With
     * 200 it goes 800, 1000, 1200, 1400, a pull down.
     */
    private void pull(int dy) {
        View refresher = info.findViewById(R.id.refresher);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All four events share the downTime t, so they form one gesture; x stays at 10.
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 10, 800 + i * dy, 0));
        }
    }

    @Test
    public void newestTenFirstThenMoreFromBelowAndNewOnesFromAbove() {
        // Sent in order, so 消息10 is the newest and should head the list.
        for (int i = 1; i <= 10; i++) {
            send("消息" + i);
        }
        openMessages(10);
        assertEquals(Arrays.asList("消息10", "消息9", "消息8", "消息7", "消息6", "消息5", "消息4", "消息3", "消息2", "消息1"), rows(list, R.id.title));
        assertEquals(Arrays.asList(true, true, true, true, true, true, true, true, true, true), newMarks());

        // Dragging up loads the page below: the two older messages already on the server, neither
        // marked new.
        pull(-200);
        waitUntil(() -> list.getChildCount() == 12);
        // subList(10, 12) covers only the rows after the ten sent messages.
        assertEquals(Arrays.asList("排位赛开启", "欢迎来到狼人杀"), rows(list, R.id.title).subList(10, 12));
        assertEquals(Arrays.asList(false, false), newMarks().subList(10, 12));

        // 消息11 arrives after the list has loaded. A pull down reloads from the top, and the list
        // settles back at ten rows with it first.
        send("消息11");
        pull(200);
        waitUntil(() -> list.getChildCount() == 10);
        assertEquals("消息11", rows(list, R.id.title).get(0));
        // Only the new message is marked; 消息10, already shown once, no longer is.
        assertEquals(Arrays.asList(true, false), newMarks().subList(0, 2));
    }

    /**
     * Of the two rows, only the first opens the detail page, loading server.base plus /share/rank.
     * Opening it clears the new mark on both rows, and back is handled and hides the page again.
     */
    @Test
    public void aMessageOpensItsPageAndBackClosesIt() {
        openMessages(2);
        View detail = info.findViewById(R.id.message_detail_layout);
        list.getChildAt(1).performClick();
        assertEquals(View.GONE, detail.getVisibility());
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals(server.base + "/share/rank", shadowOf((WebView) info.findViewById(R.id.message_detail)).getLastLoadedUrl());
        waitUntil(() -> newMarks().equals(Arrays.asList(false, false)));

        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        waitUntil(() -> detail.getVisibility() == View.GONE);
    }

    /**
     * A page opened again while the last one still loads keeps one spinner going, and closing the
     * screen ends it: the spinner's picture no longer changes.
     */
    @Test
    public void thePagesSpinnerEndsWithTheScreen() throws Exception {
        openMessages(2);
        View detail = info.findViewById(R.id.message_detail_layout);
        list.getChildAt(0).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> detail.getVisibility() == View.GONE);
        list.getChildAt(0).performClick();
        View spinner = info.findViewById(R.id.loading);
        // Takes the activity all the way down while the reopened page may still be loading.
        controller.pause().stop().destroy();
        Thread.sleep(100);
        // Two snapshots are taken 200 ms apart in real time; equal bitmaps mean nothing redrew the
        // spinner differently.
        Bitmap before = picture(spinner);
        Thread.sleep(200);
        assertTrue(before.sameAs(picture(spinner)));
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size. createBitmap throws on a
     * zero width or height, so the view must already be laid out.
     */
    private static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
