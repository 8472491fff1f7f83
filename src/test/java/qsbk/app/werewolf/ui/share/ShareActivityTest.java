/*
 * Tests ShareActivity's share grid as user 10001 with a fixed Share. open launches the activity
 * from a plain activity and builds ShareActivity from the intent it started; tests then click grid
 * cells by position and follow the activities the share starts in reply. Cell 0 goes through
 * WXEntryActivity, cell 4 through WbShareActivity's authorize-then-share path, and cell 5 copies
 * the link. drainToasts runs after every test.
 */
package qsbk.app.werewolf.ui.share;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.core.model.Share;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Share mShare = new Share();

    @Before
    public void setUp() {
        TestLogin.as(10001);
        // setUp sets these fields before each test, so every test shares from the same url and
        // caption.
        mShare.url = "http://127.0.0.1:18080/share/game";
        mShare.caption = "一起来玩狼人杀";
    }

    private ShareActivity open() {
        // launch only records a start request on the plain activity, so ShareActivity is built
        // from the recorded intent, and the idle lets its grid fill.
        ShareActivity.launch(Robolectric.buildActivity(Activity.class).setup().get(), mShare, false);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** SuperToast keeps its queue in a static field: let the toasts shown here run out. */
    @After
    public void drainToasts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void sharesToWechatFriendsAndClosesOnItsAnswer() {
        ShareActivity activity = open();
        GridView grid = activity.findViewById(R.id.live_grid);
        // The grid has six cells, and the tests below reach them by position: 0, 4 and 5.
        assertEquals(6, grid.getAdapter().getCount());
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // WeChat answers by starting the app's WXEntryActivity, which reports the share's result
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // ShareActivity stays open until the reply arrives.
        assertFalse(activity.isFinishing());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharesToWeiboOnceAfterAuthorizingAndClosesOnItsAnswer() {
        ShareActivity activity = open();
        ((GridView) activity.findViewById(R.id.live_grid)).getChildAt(4).performClick();
        // Cell 4 finishes ShareActivity at once, and the Weibo screen it started carries the share
        // on from there.
        assertTrue(activity.isFinishing());
        // no stored Weibo token: the Weibo screen authorizes first, then sends the share
        ActivityController<WbShareActivity> weibo = Robolectric.buildActivity(WbShareActivity.class, shadowOf(mApp).getNextStartedActivity()).setup();
        // Pausing before the idle stands in for leaving to the authorization screen.
        weibo.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Weibo answers by starting the Weibo screen again with the result
        Intent answer = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WbShareActivity.class.getName(), answer.getComponent().getClassName());
        // back from the authorization screen: the share is not sent a second time
        weibo.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume no further activity is started, so the share went out only once.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // Delivering the reply to the running Weibo screen finishes it.
        weibo.newIntent(answer);
        assertTrue(weibo.get().isFinishing());
    }

    @Test
    public void copiesTheLink() {
        ShareActivity activity = open();
        ((GridView) activity.findViewById(R.id.live_grid)).getChildAt(5).performClick();
        // Cell 5 puts the share's url on the clipboard as the first item of the primary clip and
        // finishes the activity.
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(mShare.url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
