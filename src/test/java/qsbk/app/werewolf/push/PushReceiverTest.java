/*
 * Logs user 10001 in against GameServer, has the server queue a follow push, and hands that push
 * to the app's receiver as the push service's broadcast. It then checks the resulting
 * notification's title, text and open intent, and checks that the stored follow unread count rose
 * by one.
 */
package qsbk.app.werewolf.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gameserver.GameServer;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.TestLogin;
import qsbk.app.werewolf.ui.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    @Test
    public void aNewFollowerBecomesANotificationThatOpensTheFriendsTab() {
        Application app = RuntimeEnvironment.getApplication();
        GameServer server = TestLogin.as(10001);
        // The count is read before the push so the test checks a rise of one, whatever value the
        // preferences already held.
        int unread = PreferenceUtils.instance().getInt("followUnread", 0);
        JsonObject extra = new JsonObject();
        extra.addProperty("title", "新粉丝");
        // The server queues the message for the user; pushes(10001).get(0) below is the first one
        // queued.
        server.push(10001, PushMessageType.USER_FOLLOW.getValue(), "预言家阿花 关注了你", extra);
        // the push service hands the message to the app's receiver
        app.sendBroadcast(new Intent("com.obretor.action.MESSAGE").putExtra("com.obretor.MESSAGE", server.pushes(10001).get(0)));
        // Runs the broadcast delivery and the receiver's work so the notification exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12002);
        assertEquals("新粉丝", shadowOf(notification).getContentTitle().toString());
        assertEquals("预言家阿花 关注了你", shadowOf(notification).getContentText().toString());
        // The pending intent's saved intent shows what a tap would open, without launching
        // anything.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("friend", open.getStringExtra("tab_target_select"));
        assertEquals(unread + 1, PreferenceUtils.instance().getInt("followUnread", 0));
    }
}
