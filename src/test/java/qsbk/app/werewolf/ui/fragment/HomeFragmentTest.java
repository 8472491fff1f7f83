/*
 * Each test logs in through TestLogin.as, builds MainActivity, drops any activity it started while
 * setting up, and waits for the four area rows before acting. Helpers wrap the polling: dialog
 * waits for a showing dialog of a given class, row scrolls a RecyclerView until a position is laid
 * out, started waits for and consumes the next started Intent, and click clicks then idles. server
 * is kept so that tests can change its data or read what it received. drainToasts gives queued
 * toasts four seconds of looper time after every test.
 */
package qsbk.app.werewolf.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gameserver.GameServer;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.b.HistoryDialog;
import qsbk.app.werewolf.b.NewbieGuideDialog;
import qsbk.app.werewolf.b.HomeSettingDialog;
import qsbk.app.werewolf.b.UpdateDialog;
import qsbk.app.werewolf.b.UserCardDialog;
import qsbk.app.werewolf.b.WatchDialog;
import qsbk.app.werewolf.b.RankDialog;
import qsbk.app.werewolf.b.PrivateRoomDialog;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.common.FeedbackActivity;
import qsbk.app.werewolf.ui.history.HistoryDetailActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.TestLogin.waitUntil;

/**
 * The home screen in MainActivity against the stand-in server: the areas, and the dialogs of its
 * buttons and areas.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Set by start, which every test calls first.
     */
    private GameServer server;
    private MainActivity main;

    /** Lets the toasts finish: one left on screen would hold SuperToast's queue for the next test. */
    @After
    public void drainToasts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private void start(long userId) {
        server = TestLogin.as(userId);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts from MainActivity's own setup are cleared, so started() sees only Intents caused
        // by the test's actions.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        RecyclerView areas = main.findViewById(R.id.game_items);
        waitUntil(() -> areas.getAdapter().getItemCount() == 4);
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Requiring both the type and isShowing keeps an older or dismissed dialog from passing.
        waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    /** A row of a list, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        // findViewHolderForAdapterPosition returns null until the row has been laid out, which is
        // why the wait above comes first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent started() {
        Intent[] next = new Intent[1];
        // Same one-element array hand-off as in a lambda; the Intent read is removed from the
        // list.
        waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling after the click runs the work the click handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServersAreasShowAndTheLevelGateStopsALowLevel() {
        start(10004);
        View ranking = row((RecyclerView) main.findViewById(R.id.game_items), 2);
        assertEquals("排位赛", ((TextView) ranking.findViewById(R.id.game_area)).getText().toString());
        // For this user the ranked area at position 2 shows its mask and unlock tip.
        assertEquals(View.VISIBLE, ranking.findViewById(R.id.mask).getVisibility());
        assertEquals("3级解锁", ((TextView) ranking.findViewById(R.id.game_open_tips)).getText().toString());

        ranking.performClick();
        assertTrue(ShadowToast.showedCustomToast("3级解锁", R.id.text));
        // The click only toasts the tip; no ranking dialog opens.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RankDialog);
    }

    @Test
    public void historyListsTheGamesAndOneOpensItsReview() {
        start(10001);
        click(R.id.history);
        HistoryDialog history = dialog(HistoryDialog.class);
        history.onWindowFocusChanged(true);
        row((RecyclerView) history.findViewById(R.id.history_rv), 0).performClick();
        Intent detail = started();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());

        HistoryDetailActivity review = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        TextView result = review.findViewById(R.id.tv_result);
        // Waiting for non-empty result text shows that the review has loaded.
        waitUntil(() -> result.getText().length() > 0);
        assertEquals("标准战区  好人胜利  共2天\n经验 +30", result.getText().toString());
        RecyclerView lines = review.findViewById(R.id.review_rv);
        assertEquals(4 + 3, lines.getAdapter().getItemCount());
        assertEquals("3号 狼人小明  预言家  警长  (你)", ((TextView) row(lines, 2).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void settingsLogOutAndLoginOpens() {
        start(10001);
        click(R.id.setting);
        dialog(HomeSettingDialog.class).findViewById(R.id.setting_logout).performClick();
        // Logging out clears the login and sends the user back to the splash.
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(SplashActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void helpFromSettingsShowsTheGuidePage() {
        start(10001);
        click(R.id.setting);
        dialog(HomeSettingDialog.class).findViewById(R.id.setting_help).performClick();
        NewbieGuideDialog guide = dialog(NewbieGuideDialog.class);
        // The guide's WebView shadow records the URL it was last asked to load.
        assertEquals("https://static.game.example/html/teach_2.html", shadowOf((android.webkit.WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aNewerVersionOffersItsDownload() {
        start(10001);
        // Set before the settings open, so the update check finds a newer version.
        server.setLatestVersion(2, false);
        click(R.id.setting);
        dialog(HomeSettingDialog.class).findViewById(R.id.setting_update).performClick();
        UpdateDialog update = dialog(UpdateDialog.class);
        assertEquals("新版本：修复问题，提升体验", ((TextView) update.findViewById(R.id.tv_text)).getText().toString());
        update.findViewById(R.id.btn_vote).performClick();
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.base + "/files/werewolf.apk", download.getDataString());
        // Confirming starts an ACTION_VIEW Intent for the download URL and dismisses the dialog.
        assertFalse(update.isShowing());
    }

    @Test
    public void feedbackFromSettingsSendsTheTextWithTheContactAndRefusesAnEmptyText() {
        start(10001);
        click(R.id.setting);
        dialog(HomeSettingDialog.class).findViewById(R.id.setting_feedback).performClick();
        // The feedback screen is built from the Intent the settings click started.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, started()).setup().get();
        ((TextView) feedback.findViewById(R.id.contact)).setText("qq 10001");
        feedback.findViewById(R.id.submit).performClick();
        assertTrue(ShadowToast.showedCustomToast("反馈内容不能为空", R.id.text));

        ((TextView) feedback.findViewById(R.id.feedback_content)).setText(" 观战时卡顿 ");
        feedback.findViewById(R.id.submit).performClick();
        waitUntil(() -> feedback.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        JsonObject sent = server.feedback().get(0);
        assertEquals("观战时卡顿", sent.get("content").getAsString());
        assertEquals("qq 10001", sent.get("contact").getAsString());
    }

    @Test
    public void watchListsTheRunningGamesAndEntersOne() {
        start(10001);
        click(R.id.home_watch);
        WatchDialog watch = dialog(WatchDialog.class);
        RecyclerView games = watch.findViewById(R.id.game_list);
        // Laying out row 1 first ensures that both games have loaded before the count is read.
        row(games, 1);
        assertEquals(2, games.getAdapter().getItemCount());
        row(games, 0).performClick();
        Intent room = started();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        // The extras are searched as a string, so only the room id appears in the check, not its
        // key.
        assertTrue(String.valueOf(room.getExtras()).contains("100001"));
    }

    @Test
    public void rankingListsThePlayersWithOwnRankAndStartsARankedMatch() {
        start(10001);
        row((RecyclerView) main.findViewById(R.id.game_items), 2).performClick();
        RankDialog ranking = dialog(RankDialog.class);
        TextView me = ranking.findViewById(R.id.tv_my_rank);
        waitUntil(() -> me.getText().length() > 0);
        assertEquals("我的排名：3    奖杯：1520", me.getText().toString());
        RecyclerView list = ranking.findViewById(R.id.rank_rv);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("女巫Lily", ((TextView) row(list, 0).findViewById(R.id.username)).getText().toString());

        ranking.findViewById(R.id.start_btn).performClick();
        Intent entry = started();
        assertEquals(RoomEntryActivity.class.getName(), entry.getComponent().getClassName());
        // A ranked match is requested with area "R".
        assertEquals("R", entry.getStringExtra("area"));
    }

    @Test
    public void lastSeasonsListHighlightsOnlyTheOwnRowWhileItScrolls() throws Exception {
        start(10001);
        // Registers twelve more players, phones ending 10 to 21, through the server's code and
        // login endpoints and renames them, so the last-season list grows to 17 rows and can
        // scroll.
        for (int n = 10; n < 22; n++) {
            String phone = "139000000" + n;
            TestLogin.get(server, "/v1/user/phone/code?phone=" + phone);
            JSONObject login = TestLogin.get(server, "/v1/user/phone/login?phone=" + phone + "&code=" + server.lastPhoneCode(phone));
            TestLogin.get(server, "/v1/user/modify?user_id=" + login.getJSONObject("user").getLong("id") + "&token=" + login.getString("token") + "&name=new" + n);
        }
        row((RecyclerView) main.findViewById(R.id.game_items), 2).performClick();
        RankDialog ranking = dialog(RankDialog.class);
        ranking.findViewById(R.id.tab_last_rank).performClick();
        RecyclerView list = ranking.findViewById(R.id.rank_rv);
        waitUntil(() -> list.getAdapter().getItemCount() == 17 && list.getChildCount() > 0);
        // The user's own row, at position 2, is drawn in the highlight colour.
        assertEquals(0xFFFFE082, ((TextView) row(list, 2).findViewById(R.id.username)).getCurrentTextColor());
        // the own row scrolls off and its view comes back for other players' rows
        list.scrollBy(0, 100000);
        for (int n = 0; n < list.getChildCount(); n++) {
            TextView name = list.getChildAt(n).findViewById(R.id.username);
            // Every row now visible uses the normal colour, so a recycled view drops the
            // highlight; the message names the row that fails.
            assertEquals(name.getText().toString(), 0xFF333333, name.getCurrentTextColor());
        }
    }

    @Test
    public void theOwnCardHasNoFollowAndAnotherPlayersCardFollowsAndUnfollows() {
        start(10001);
        main.findViewById(R.id.main_header).findViewById(R.id.avatar).performClick();
        UserCardDialog own = dialog(UserCardDialog.class);
        TextView level = own.findViewById(R.id.level);
        // The level text appearing shows that the card's user data has loaded.
        waitUntil(() -> "Lv.5".equals(level.getText().toString()));
        assertEquals(View.GONE, own.findViewById(R.id.btn_follow).getVisibility());
        own.dismiss();

        row((RecyclerView) main.findViewById(R.id.game_items), 2).performClick();
        RecyclerView list = dialog(RankDialog.class).findViewById(R.id.rank_rv);
        row(list, 3).performClick();
        UserCardDialog card = dialog(UserCardDialog.class);
        TextView follow = card.findViewById(R.id.btn_follow);
        // Row 3 is expected to be a player already followed, so the button begins as unfollow.
        waitUntil(() -> "猎人老王".equals(((TextView) card.findViewById(R.id.username)).getText().toString()) && "取消关注".equals(follow.getText().toString()));
        assertEquals(View.VISIBLE, card.findViewById(R.id.btn_room).getVisibility());
        // Each click toggles the follow state and waits for the server's answer to flip the label.
        follow.performClick();
        waitUntil(() -> "关注".equals(follow.getText().toString()));
        follow.performClick();
        waitUntil(() -> "取消关注".equals(follow.getText().toString()));
    }

    @Test
    public void aPrivateRoomCodeIsCheckedAndJoined() {
        start(10001);
        row((RecyclerView) main.findViewById(R.id.game_items), 3).performClick();
        PrivateRoomDialog privateArea = dialog(PrivateRoomDialog.class);
        AdapterView<?> keys = privateArea.findViewById(R.id.keyboard);
        TextView code = privateArea.findViewById(R.id.room_code);

        // "1del" types a digit and deletes it, leaving the code empty.
        press(keys, "1del");
        assertEquals("", ((qsbk.app.werewolf.widget.TakePlaceTextView) code).getCodeString());
        // Six digits submit the code; the server refuses 999999, a toast says so and the code is
        // cleared.
        press(keys, "999999");
        waitUntil(() -> ShadowToast.showedCustomToast("游戏已开始或房间不存在", R.id.text));
        assertEquals("", ((qsbk.app.werewolf.widget.TakePlaceTextView) code).getCodeString());

        press(keys, "123456");
        Intent room = started();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertTrue(String.valueOf(room.getExtras()).contains("123456"));
    }

    /** Presses each digit of the keys, and "del" for the delete key. */
    private static void press(AdapterView<?> keys, String digits) {
        // The zero-width split cuts after every digit and before "del", so "1del" gives "1" and
        // "del" and "123456" gives six single digits.
        for (String c : digits.split("(?<=\\d)|(?=del)")) {
            for (int n = 0; n < keys.getCount(); n++) {
                if (c.equals(keys.getItemAtPosition(n))) {
                    keys.performItemClick(null, n, n);
                }
            }
        }
    }
}
