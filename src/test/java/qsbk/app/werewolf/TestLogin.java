package qsbk.app.werewolf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.utils.UserManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: the stand-in server in its seed state with a user logged in the way the app keeps one
 * (user, token and IM sig in UserManager), and waiting on the main looper for its answers.
 */
public final class TestLogin {

    public static GameServer as(long userId) {
        GameServer server = GameServer.start();
        server.reset();
        String auth = "user_id=" + userId + "&token=" + server.token(userId);
        JSONObject user = get(server, "/v1/user/" + userId + "/info?" + auth).optJSONObject("user");
        UserManager.getInstance().setUser(CoreUtils.fromJson(user.toString(), WUser.class));
        UserManager.getInstance().setToken(server.token(userId));
        UserManager.getInstance().setUserSig(get(server, "/v1/user/sig?" + auth).optString("usersig"));
        return server;
    }

    /** Runs the main looper (its clock moving on) until done holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == type) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The text of view id in each row shown by the list ("" for a row without it). */
    public static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            texts.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
        }
        return texts;
    }

    /** The stand-in server's JSON answer to a GET of path. */
    public static JSONObject get(GameServer server, String path) {
        try (InputStream in = new URL(server.base + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
