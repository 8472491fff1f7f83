/*
 * Checks that NewbieGuideDialog shows the given URL in its web view, with JavaScript on and the
 * expected title, and that the iv_up button dismisses it.
 */
package qsbk.app.werewolf.b;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.werewolf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewbieGuideDialogTest {

    @Test
    public void showsTheRulesPageUnderItsTitleAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewbieGuideDialog dialog = new NewbieGuideDialog(activity, "http://127.0.0.1:18080/rules/1", true);
        dialog.show();
        // Runs the work posted while the dialog was shown.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("新手教程", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        QsbkWebView webView = (QsbkWebView) dialog.findViewById(R.id.web_view);
        // Robolectric's shadow web view records the URL passed to it without fetching anything, so
        // no server has to be listening.
        assertEquals("http://127.0.0.1:18080/rules/1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        dialog.findViewById(R.id.iv_up).performClick();
        assertFalse(dialog.isShowing());
    }
}
