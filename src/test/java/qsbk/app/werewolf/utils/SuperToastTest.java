/*
 * Checks how SuperToast shows its message view. Without overlay permission the view goes inside a
 * system Toast; with it, the view becomes its own WindowManager window that stays for the long
 * duration. An empty message is skipped. Each test drains the main looper afterwards.
 */
package qsbk.app.werewolf.utils;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SuperToastTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CoreUtils.getInstance().init(app, null);
    }

    @After
    public void drainQueue() {
        // Runs ten seconds of queued main-thread work, so toasts and windows from one test are
        // gone before the next test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void withoutOverlayPermissionTheViewGoesIntoASystemToast() {
        SuperToast.show("已切换到正式环境");
        // showedCustomToast matches both the text and the view that holds it, R.id.text inside the
        // custom layout.
        assertTrue(ShadowToast.showedCustomToast("已切换到正式环境", R.id.text));
    }

    @Test
    public void anEmptyMessageShowsNothingAndTheNextMessageStillShows() {
        SuperToast.show("");
        SuperToast.show("网络不给力");
        assertTrue(ShadowToast.showedCustomToast("网络不给力", R.id.text));
        // Only one toast was shown in all, so the empty string produced none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void withOverlayPermissionTheViewHasItsOwnWindowUntilTheLongDurationEnds() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        SuperToast.show("网络不给力");
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        assertEquals("网络不给力", ((TextView) views.get(0).findViewById(R.id.text)).getText().toString());
        // No system Toast is used when the view is added as a window directly.
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(1, windows.getViews().size());
        // At 3400 ms the window is still up and by 3600 ms it has been removed, so the long
        // duration ends between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, windows.getViews().size());
    }
}
