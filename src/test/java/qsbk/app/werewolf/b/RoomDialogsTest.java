/*
 * Drives three room dialogs on the main looper's paused clock. ForbiddenDialog counts down from
 * the message's count and then offers a button that fires its finish listener. IKnowDialog shows
 * the error text and closes on confirm. DoctorSaveMultiDialog refuses to save until a player row
 * is picked.
 */
package qsbk.app.werewolf.b;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.DoctorSaveMultiMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ForbiddenMessage;
import qsbk.app.werewolf.testing.TestImages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoomDialogsTest {

    /**
     * A fresh host activity is built before each test.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void drainToasts() {
        // Advances the clock 10 s after each test so the toasts and countdown ticks still queued
        // have run out before the next test starts.
        idle(10000);
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs each task that falls due, so a
        // countdown advances only when this is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void forbiddenDialogTicksDownThenOffersToMatchAgain() {
        ForbiddenMessage message = new ForbiddenMessage();
        message.type = 1011;
        message.message = "你已被禁止匹配";
        // A count of 3 makes the ticker start at 00:03 and lose one second per 1000 ms of idle
        // time.
        message.count = 3;
        final boolean[] rematch = {false};
        ForbiddenDialog dialog = new ForbiddenDialog(activity, R.style.SimpleDialog_Fullscreen);
        dialog.setCountDown(message);
        dialog.setCountDownFinishListener(new ForbiddenDialog.CountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                rematch[0] = true;
            }
        });
        dialog.show();
        // idle(0) runs only the tasks already due, such as the first tick drawn on show.
        idle(0);
        TextView ticker = (TextView) dialog.findViewById(R.id.ticker);
        assertEquals("你已被禁止匹配", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertEquals("00:03", ticker.getText().toString());
        idle(1000);
        assertEquals("00:02", ticker.getText().toString());

        // After 1000 + 2500 = 3500 ms the three ticks have all run, so the ticker reads 00:00 and
        // the button label has changed.
        idle(2500);
        Button button = (Button) dialog.findViewById(R.id.btn);
        assertEquals("00:00", ticker.getText().toString());
        assertEquals("立刻匹配", button.getText().toString());
        // When the countdown ends the dialog stays open; only the button click fires the listener
        // and dismisses it.
        assertTrue(dialog.isShowing());
        button.performClick();
        assertTrue(rematch[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void iKnowDialogShowsTheErrorAndClosesOnConfirm() {
        ErrorMessage message = new ErrorMessage();
        message.type = 999;
        message.message = "房间已解散";
        IKnowDialog dialog = new IKnowDialog(activity);
        dialog.setCountDown(message);
        dialog.show();
        idle(0);
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("房间已解散", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void doctorSaveMultiDialogWantsAPickBeforeSaving() {
        // The player rows use drawee views, so Fresco must be ready before the dialog builds them.
        TestImages.initFresco(RuntimeEnvironment.getApplication());
        Fragment room = new Fragment();
        // The dialog takes a fragment, which is attached synchronously so it is live before the
        // dialog is created.
        activity.getSupportFragmentManager().beginTransaction().add(room, "room").commitNow();
        DoctorSaveMultiMessage message = new DoctorSaveMultiMessage();
        // Two dead entries, keyed 1 and 2, give the dialog two player rows to choose from.
        message.dead = new HashMap<>();
        message.dead.put(1, 0);
        message.dead.put(2, 1);
        message.count = 20;
        DoctorSaveMultiDialog dialog = new DoctorSaveMultiDialog(room);
        dialog.setCountDown(message);
        dialog.show();
        idle(0);
        Button save = (Button) dialog.findViewById(R.id.btn_cancel);
        assertEquals("救", save.getText().toString());

        // Pressing save with nothing picked keeps the dialog open and shows a custom toast
        // instead.
        save.performClick();
        assertTrue(dialog.isShowing());
        assertTrue(ShadowToast.showedCustomToast("请选择一名要救的玩家", R.id.text));

        RecyclerView players = (RecyclerView) dialog.findViewById(R.id.rv_players);
        players.measure(0, 0);
        // The rows only exist after layout, so the list is measured and laid out before a row is
        // clicked.
        players.layout(0, 0, 1000, 200);
        players.getChildAt(1).performClick();
        save.performClick();
        assertFalse(dialog.isShowing());
    }
}
