/*
 * Shows a SimpleDialog built from a Builder subclass through CoreUtils.showDialogFragment in a
 * FragmentActivity, then clicks its positive button. It checks the title text, that the overridden
 * positive action runs, and that calling super dismisses the dialog and removes its fragment.
 */
package qsbk.app.core.widget;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.R;
import qsbk.app.core.utils.CoreUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleDialogTest {

    @Test
    public void builderDialogShowsInAFragmentAndItsActionRunsTheOverride() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the anonymous Builder record that the override ran.
        final boolean[] handled = {false};
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                handled[0] = true;
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.title("反馈成功").message("感谢你的反馈").positiveAction("好的");
        CoreUtils.showDialogFragment(activity, builder);
        // The fragment transaction is posted, so the looper must run before the dialog exists.
        shadowOf(Looper.getMainLooper()).idle();

        SimpleDialog dialog = (SimpleDialog) ShadowDialog.getLatestDialog();
        assertEquals("反馈成功", ((TextView) dialog.findViewById(R.id.simple_dialog_title)).getText().toString());
        dialog.findViewById(R.id.simple_dialog_positive).performClick();
        // The dismissal also goes through the looper before isShowing and the fragment list
        // reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(handled[0]);
        assertFalse(dialog.isShowing());
        // No fragments left means super.onPositiveActionClicked removed the fragment, not only hid
        // its dialog.
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }
}
