/*
 * Robolectric tests of MainActivity's friends tab and of SelectFriendActivity, run as user 10001
 * against data whose friend, follow and follower lists the asserts spell out. openFriends builds
 * MainActivity and opens the friends tab. assertList then waits for one sub-tab's list and checks
 * its count line and row names, while text reads a TextView and pullDown drags a refresher. The
 * main field is set by openFriends or directly by a test and is read by assertList, so one of
 * those must come first. After each test the main looper is run on for ten seconds.
 */
package qsbk.app.werewolf.ui.friend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.fragment.HomeFriendFragment;
import qsbk.app.werewolf.ui.friend.select.FriendSelectFragment;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.werewolf.TestLogin.fragment;
import static qsbk.app.werewolf.TestLogin.rows;
import static qsbk.app.werewolf.TestLogin.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The screen whose fragments assertList looks up; it is reassigned after a recreate so that it
     * points at the new activity.
     */
    private MainActivity main;

    @Before
    public void logIn() {
        // The returned server is not kept, since these tests check only the UI and preferences.
        qsbk.app.werewolf.TestLogin.as(10001);
    }

    @After
    public void drainToasts() {
        // A toast still showing when the looper is reset would leave SuperToast's queue busy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /**
     * Returns HomeFriendFragment's view, whose tab_* buttons switch between the sub-tabs. The
     * friend tab button is looked up under the parent of tab_info.
     */
    private View openFriends() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((View) main.findViewById(R.id.tab_info).getParent()).findViewById(R.id.tab_friend).performClick();
        // Runs the tab click's posted work so the fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main, HomeFriendFragment.class).getView();
    }

    /** Waits for the list of that tab, then checks its count line and the names of its rows ("" = the gap). */
    private RecyclerView assertList(Class<? extends Fragment> tab, String count, String... names) {
        final View page = fragment(main, tab).getView();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.friend_container_rv);
        // Waits for the row count and a non-empty count line together, so that both asserts below
        // read a loaded page.
        waitUntil(() -> list.getChildCount() == names.length && !text(page, R.id.friend_count).isEmpty());
        assertEquals(count, text(page, R.id.friend_count));
        assertEquals(Arrays.asList(names), rows(list, R.id.username));
        return list;
    }

    /**
     * Reads any TextView under root by id as a String; it serves fragment pages as well as dialog
     * decor views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A downward drag: down at y 10, moves to 210 and 410, then up at 610, each 10 ms apart.
     */
    private static void pullDown(View refresher) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            refresher.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 10, 10 + i * 200, 0));
        }
    }

    /**
     * The count lines differ from the row totals because the gap row has an empty name. For
     * example, 好友 2 comes with three rows.
     */
    @Test
    public void friendFollowAndFollowerListsShowTheirCounts() {
        View home = openFriends();
        assertList(FriendFragment.class, "好友 :  2", "预言家阿花", "女巫Lily", "");
        home.findViewById(R.id.tab_follow).performClick();
        assertList(FollowFragment.class, "关注 :  3", "猎人老王", "预言家阿花", "女巫Lily", "");
        home.findViewById(R.id.tab_followed).performClick();
        assertList(FollowedFragment.class, "粉丝 :  3", "预言家阿花", "女巫Lily", "", "守卫小李");
    }

    /**
     * A stored followUnread of 1 makes the friends tab open on the followers list. That tab's
     * button is disabled and the friend tab's is enabled, the first row gets the new background
     * and the second the normal one, and the counter is reset to 0.
     */
    @Test
    public void aNewFollowerOpensTheFollowersTabWithTheNewestMarked() {
        PreferenceUtils.instance().putInt("followUnread", 1);
        View home = openFriends();
        RecyclerView followers = assertList(FollowedFragment.class, "粉丝 :  3", "预言家阿花", "女巫Lily", "", "守卫小李");
        assertTrue(!home.findViewById(R.id.tab_followed).isEnabled() && home.findViewById(R.id.tab_friend).isEnabled());
        assertEquals(R.drawable.bg_item_friend_new, shadowOf(followers.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_item_friend_normal, shadowOf(followers.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(0, PreferenceUtils.instance().getInt("followUnread", 0));
    }

    /**
     * Recreating MainActivity replaces its fragments, so main is reassigned and the friends tab
     * opened again on the new instance before the broadcast.
     */
    @Test
    public void afterTheMainScreenIsRecreatedANewFollowerStillLoadsTheFollowersListShown() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((View) main.findViewById(R.id.tab_info).getParent()).findViewById(R.id.tab_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main = controller.recreate().get();
        ((View) main.findViewById(R.id.tab_info).getParent()).findViewById(R.id.tab_friend).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the pages restored with the screen are the ones a new follower's broadcast loads
        PreferenceUtils.instance().putInt("followUnread", 1);
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("to_followed_list"));
        // The default of 1 keeps the wait going if the key is missing, so only an actual reset to
        // 0 ends it.
        waitUntil(() -> PreferenceUtils.instance().getInt("followUnread", 1) == 0);
        assertList(FollowedFragment.class, "粉丝 :  3", "预言家阿花", "女巫Lily", "", "守卫小李");
    }

    /**
     * Searching for 阿花 gives one result row. After the text is cleared, searching again empties
     * the adapter and shows the custom toast asking for a name.
     */
    @Test
    public void searchFindsAPlayerAndAnEmptyTextAsksForAName() {
        openFriends().findViewById(R.id.tab_search).performClick();
        View search = fragment(main, SearchFragment.class).getView();
        final RecyclerView result = (RecyclerView) search.findViewById(R.id.search_result);
        ((EditText) search.findViewById(R.id.search_text)).setText("阿花");
        search.findViewById(R.id.search_action).performClick();
        waitUntil(() -> result.getChildCount() == 1);
        assertEquals(Arrays.asList("预言家阿花"), rows(result, R.id.username));

        search.findViewById(R.id.search_clear).performClick();
        search.findViewById(R.id.search_action).performClick();
        assertEquals(0, result.getAdapter().getItemCount());
        assertTrue(ShadowToast.showedCustomToast("请输入要查找的玩家昵称", R.id.text));
    }

    @Test
    public void followAFollowerThenUnfollowOnTheUserCard() {
        View home = openFriends();
        home.findViewById(R.id.tab_followed).performClick();
        RecyclerView followers = assertList(FollowedFragment.class, "粉丝 :  3", "预言家阿花", "女巫Lily", "", "守卫小李");
        // Row 3 is 守卫小李, a follower not yet followed back. Tapping its sign follows, and the
        // sign's drawable is cleared once that is done.
        final ImageView sign = (ImageView) followers.getChildAt(3).findViewById(R.id.friend_sign);
        sign.performClick();
        waitUntil(() -> sign.getDrawable() == null);
        home.findViewById(R.id.tab_follow).performClick();
        // The follow list now counts four, with 守卫小李 after the gap at row 4.
        RecyclerView follows = assertList(FollowFragment.class, "关注 :  4", "猎人老王", "预言家阿花", "女巫Lily", "", "守卫小李");

        // Row 4 opens the user card dialog. Its button reads 取消关注 once loaded, and 关注 after a tap.
        follows.getChildAt(4).performClick();
        final Dialog card = ShadowDialog.getLatestDialog();
        waitUntil(() -> text(card.getWindow().getDecorView(), R.id.btn_follow).equals("取消关注"));
        card.findViewById(R.id.btn_follow).performClick();
        waitUntil(() -> text(card.getWindow().getDecorView(), R.id.btn_follow).equals("关注"));
        card.dismiss();
        // A pull down on the follow tab's refresher reloads the list, back to three follows.
        pullDown(fragment(main, FollowFragment.class).getView().findViewById(R.id.refresher));
        assertList(FollowFragment.class, "关注 :  3", "猎人老王", "预言家阿花", "女巫Lily", "");
    }

    /**
     * With count 2, confirming with nothing picked keeps the screen open. After the first two rows
     * are tapped the counter shows 2, and confirming finishes with RESULT_OK and a SelectUsers
     * extra listing both names in row order.
     */
    @Test
    public void pickingTwoFriendsReturnsThem() {
        SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class,
                new Intent().putExtra("count", 2)).setup().get();
        final RecyclerView list = (RecyclerView) fragment(select, FriendSelectFragment.class).getView().findViewById(R.id.friend_container_rv);
        waitUntil(() -> list.getChildCount() == 3);
        select.findViewById(R.id.confirm_btn).performClick();
        assertTrue(!select.isFinishing());
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("已选:2", text(select.getWindow().getDecorView(), R.id.tv_select_number));
        select.findViewById(R.id.confirm_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // users is read as a raw list, so each element is cast to WUser to read its name.
        List<?> users = ((SelectUsers) shadowOf(select).getResultIntent().getSerializableExtra("users")).users;
        assertEquals(Arrays.asList("预言家阿花", "女巫Lily"), Arrays.asList(
                ((qsbk.app.werewolf.model.WUser) users.get(0)).name, ((qsbk.app.werewolf.model.WUser) users.get(1)).name));
        assertTrue(select.isFinishing());
    }
}
