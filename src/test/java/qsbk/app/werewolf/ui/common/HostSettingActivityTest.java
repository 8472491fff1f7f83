/*
 * HostSettingActivity points the app at other API hosts: each mode button rewrites static ApiPaths
 * fields, and the result set on finish tells whether the mode differs from the one the screen
 * opened with. releaseHosts runs around every test so that the static hosts and the "test_mode"
 * preference do not leak into other tests.
 */
package qsbk.app.werewolf.ui.common;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.ApiPaths;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostSettingActivityTest {

    /** Release hosts before and after; SuperToast keeps its queue in a static field: let the toasts shown here run out. */
    @Before
    @After
    public void releaseHosts() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The mode preference is emptied first, then ApiPaths.init() rebuilds the static host
        // fields.
        PreferenceUtils.instance().putString("test_mode", "");
        ApiPaths.init();
    }

    @Test
    public void switchingTheModeSwitchesTheHostsAndReportsTheChange() {
        HostSettingActivity activity = Robolectric.buildActivity(HostSettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_test).performClick();
        assertEquals("http://127.0.0.1:18080/dev", ApiPaths.BASE_URL);
        assertEquals("ws://127.0.0.1:18081/dev/match", ApiPaths.BASE_ACCESS_URL);
        assertEquals(1400000002, ApiPaths.IM_APP_ID);
        // The profile label shows "api: " followed by the base URL now in use.
        assertEquals("api: http://127.0.0.1:18080/dev", ((TextView) activity.findViewById(R.id.host_profile)).getText().toString());
        activity.finish();
        // Finishing after a mode change reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // back to the mode it was opened with: no change to report
        activity = Robolectric.buildActivity(HostSettingActivity.class).setup().get();
        // This screen opens in the /dev mode left by the first button; btn_test2 moves to /test
        // and btn_test moves back, so the mode ends where it began and the result is
        // RESULT_CANCELED.
        activity.findViewById(R.id.btn_test2).performClick();
        assertEquals("http://127.0.0.1:18080/test", ApiPaths.BASE_URL);
        activity.findViewById(R.id.btn_test).performClick();
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
