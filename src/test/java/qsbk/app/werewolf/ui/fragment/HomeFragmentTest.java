package qsbk.app.werewolf.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import gameserver.GameServer;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.NewbieGuideDialog;
import qsbk.app.werewolf.b.ae;
import qsbk.app.werewolf.b.ai;
import qsbk.app.werewolf.b.am;
import qsbk.app.werewolf.b.i;
import qsbk.app.werewolf.b.x;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.history.HistoryDetailActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.widget.keyboard.PrivateRoomKeyboardView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as MainActivity shows it, against the stand-in server: the areas and what their
 * dialogs do.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private GameServer server;
	private MainActivity activity;
	private HomeFragment home;

	@Before
	public void setUp() {
		server = GameServer.start();
		server.reset();
		// Toasts still showing from an earlier test leave SuperToast's queue busy.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	private void start(long userId) {
		WUser user = CoreUtils.fromJson(server.user(userId).toString(), WUser.class);
		user.origin_id = userId;
		UserManager.getInstance().setUser(user);
		UserManager.getInstance().setToken(server.token(userId));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				home = (HomeFragment) f;
			}
		}
		final RecyclerView areas = (RecyclerView) home.findViewById(R.id.game_items);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return areas.getAdapter().getItemCount() == 4;
			}
		});
	}

	private static void waitFor(Callable<Boolean> done) {
		try {
			for (int n = 0; n < 500; n++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				if (done.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out");
	}

	/** Clicks the item at position of a list once the list has that many rows laid out. */
	private static void clickItem(final RecyclerView list, final int position) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewHolderForAdapterPosition(position) != null;
			}
		});
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void clickArea(int position) {
		clickItem((RecyclerView) home.findViewById(R.id.game_items), position);
	}

	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void areasComeFromTheServerAndTheLevelGateStopsALowLevel() {
		start(10004);
		RecyclerView areas = (RecyclerView) home.findViewById(R.id.game_items);
		clickItem(areas, 0);
		TextView name = (TextView) areas.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.game_area);
		assertEquals("排位赛", name.getText().toString());
		clickArea(2);
		assertEquals("3级解锁", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof i);
	}
}
