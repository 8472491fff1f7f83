package qsbk.app.werewolf.ui.common;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void opensWithTitleGreetingAndSavedContactAndGoesUp() {
		UserManager.getInstance().setUser(null);
		PreferenceUtils.instance().putString("feedback_contact", "13800000000");
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
		FeedbackActivity activity = controller.get();

		assertEquals("意见反馈", ((TextView) activity.findViewById(R.id.tv_title_bar)).getText().toString());
		assertEquals("亲爱的玩家你好，有什么意见或建议请告诉我们", ((TextView) activity.findViewById(R.id.tv_header)).getText().toString());
		assertEquals("13800000000", ((TextView) activity.findViewById(R.id.contact)).getText().toString());

		activity.findViewById(R.id.iv_up).performClick();
		assertTrue(activity.isFinishing());
	}
}
