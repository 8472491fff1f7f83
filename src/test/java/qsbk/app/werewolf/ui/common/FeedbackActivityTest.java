/*
 * Checks FeedbackActivity's opening contents and its submit flow. The first test runs with no user
 * and a saved contact preference, and checks that the title, header and contact are filled in and
 * that the up arrow finishes the screen. The second logs a user in directly against the reset
 * GameServer, then checks that an empty text is refused with a toast and that a space-padded text
 * is sent trimmed, together with the typed contact, once the confirmation fragment appears.
 */
package qsbk.app.werewolf.ui.common;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import gameserver.GameServer;

import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void opensWithTitleGreetingAndSavedContactAndGoesUp() {
        // A null user means that opening the screen is checked without any login.
        UserManager.getInstance().setUser(null);
        // The saved contact preference is expected to prefill the contact field when the screen
        // opens.
        PreferenceUtils.instance().putString("feedback_contact", "13800000000");
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity activity = controller.get();

        assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.tv_title_bar)).getText().toString());
        assertEquals("亲爱的玩家你好，有什么意见或建议请告诉我们", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.contact)).getText().toString());

        activity.findViewById(R.id.iv_up).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendsTheTextWithTheContactAndRefusesAnEmptyText() throws Exception {
        GameServer server = GameServer.start();
        // The reset empties the server's feedback list, so index 0 below is this test's
        // submission.
        server.reset();
        WUser user = new WUser();
        user.id = user.origin_id = 10001;
        UserManager.getInstance().setUser(user);
        // The token from the server lets the submission pass the server's user check for 10001.
        UserManager.getInstance().setToken(server.token(10001));
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.contact)).setText("qq 10001");
        activity.findViewById(R.id.submit).performClick();
        // The refusal is a custom-view toast whose text sits in the view with id text.
        assertTrue(ShadowToast.showedCustomToast("反馈内容不能为空", R.id.text));

        ((TextView) activity.findViewById(R.id.feedback_content)).setText(" 观战时卡顿 ");
        activity.findViewById(R.id.submit).performClick();
        // Polls up to 300 rounds of 10 ms for the fragment tagged "dialog_fragment", which signals
        // that the send finished; on timeout the loop simply ends and the assertion further down
        // fails.
        for (int i = 0; i < 300 && activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment") == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JsonObject sent = server.feedback().get(0);
        // The padded input comes back without its surrounding spaces, so the text is trimmed
        // before it is sent.
        assertEquals("观战时卡顿", sent.get("content").getAsString());
        assertEquals("qq 10001", sent.get("contact").getAsString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment") != null);
        // The toast finishes, or it would hold SuperToast's queue for the next test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
