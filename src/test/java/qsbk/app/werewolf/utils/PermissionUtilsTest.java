/*
 * Walks PermissionUtils.toPermissionSetting through its prompt on a plain activity. The first call
 * shows a dialog that names the app, and a second call while that dialog shows adds none. The
 * positive button closes the dialog and opens the system's application details settings for this
 * package. The negative button of a later prompt finishes the activity.
 */
package qsbk.app.werewolf.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.werewolf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void settingsOpensTheAppsSettingsAndCancelLeavesTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionUtils.toPermissionSetting(activity, PermissionUtils.PermissionType.Camera);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(R.id.confirm_message)).getText().toString().contains(activity.getString(R.string.app_name)));
        // one prompt at a time
        PermissionUtils.toPermissionSetting(activity, PermissionUtils.PermissionType.RecordAudio);
        assertSame(prompt, ShadowDialog.getLatestDialog());

        prompt.findViewById(R.id.confirm_positive).performClick();
        // Runs the dismissal and the settings start the click posted, before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // Leaving for the settings screen keeps the activity open.
        assertFalse(activity.isFinishing());

        // With the first prompt closed, this call shows a new prompt, and its negative button ends
        // the screen.
        PermissionUtils.toPermissionSetting(activity, PermissionUtils.PermissionType.RecordAudio);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_negative).performClick();
        assertTrue(activity.isFinishing());
    }
}
