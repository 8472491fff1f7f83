/*
 * Collects feedback text and an optional contact from two input fields and posts them to the
 * feedback endpoint when the submit area is tapped. The last contact typed is kept in preferences
 * under "feedback_contact" and prefilled on the next visit, and the header greets the current user
 * by name. A zero err in the response opens a thank-you dialog whose button closes the screen,
 * while a nonzero err shows a toast and closes the screen at once. The submit area stays disabled
 * while a request is pending.
 */
package qsbk.app.werewolf.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.a.b.NetResponse;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.KeyboardUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    /**
     * Feedback body and contact inputs; doFeedback reads both of them trimmed.
     */
    private CommonEditText mFeedback_contentET, mContactET;
    private LinearLayout llSubmit;
    private TextView tvHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mFeedback_contentET = (CommonEditText) findViewById(R.id.feedback_content);
        mContactET = (CommonEditText) findViewById(R.id.contact);
        llSubmit = (LinearLayout) findViewById(R.id.submit);

        tvHeader = (TextView) findViewById(R.id.tv_header);

        setTitle(getString(R.string.fb));
        setUp();

        // Tapping the submit layout is the only path into doFeedback.
        llSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFeedback();
            }
        });
    }

    /**
     * A null context is ignored instead of being used to start the screen.
     */
    public static void launch(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, FeedbackActivity.class));
        }
    }

    /**
     * 隐藏输入框
     */
    private void hideInputBox() {
        KeyboardUtils.hideSoftInput(this);
    }

    private void doFeedback() {
        final String feedback_content = mFeedback_contentET.getText().toString().trim();
        final String contact = mContactET.getText().toString().trim();

        hideInputBox();
        // The contact is stored before the content check, so it is remembered even when an empty
        // submission is rejected. Because the trimmed text is never null, an empty contact
        // overwrites an earlier saved one.
        saveContact(contact);

        if (TextUtils.isEmpty(feedback_content)) {
            SuperToast.show(getString(R.string.fb_empty));
        } else {
            // Disabled to block repeat taps while the post is in flight; onFinished turns it back
            // on.
            llSubmit.setClickable(false);
            String url = String.format(ApiPaths.FEEDBACK);
            NetRequest.getInstance().post(url, new ApiCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("content", feedback_content);
                    params.put("contact", contact);
                    return params;
                }

                @Override
                public void onSuccess(NetResponse response) {
                    int err = response.getSimpleDataInt("err");
                    if (err == 0) {
                        String msg = response.getSimpleDataStr("msg");
                        // Skips the dialog if the activity is already closing, so no dialog is
                        // opened on a screen that is going away.
                        if (!isFinishing()) {
                            showDialog(msg);
                        }
                    } else {
                        // The numeric code is joined directly to the message, so err 5 with
                        // err_msg "busy" shows "5busy".
                        String err_msg = err + response.getSimpleDataStr("err_msg");
                        SuperToast.show(err_msg);
                        finish();
                    }
                }

                @Override
                public void onFinished() {
                    llSubmit.setClickable(true);
                }
            });
        }
    }

    private void showDialog(String msg) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Closes the feedback screen along with the dialog once the user confirms.
                FeedbackActivity.this.finish();
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.title("反馈成功")
                .message(AppUtils.formatAppName("感谢你对%s的关注与支持，我们会认真处理你的反馈，尽快修复和完善相关功能。"))
                .positiveAction(getString(R.string.fb_confirm));
        qsbk.app.core.utils.CoreUtils.showDialogFragment(this, builder);
    }

    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initData() {
        setHeader();
        setContact();
    }

    private void setContact() {
        // Prefills the contact that saveContact stored on the last submit attempt. Without a saved
        // value the field keeps its layout default.
        String str = PreferenceUtils.instance().getString("feedback_contact", null);
        if (str != null) {
            mContactET.setText(str);
        }
    }

    private void saveContact(String contact) {

        if (contact != null) {
            PreferenceUtils.instance().putString("feedback_contact", contact);
        }
    }

    private void setHeader() {
        User user = qsbk.app.werewolf.utils.UserManager.getInstance().getUser();
        String unKonwName = getString(R.string.fb_hello);
        // Falls back to the generic greeting when there is no user or the name is empty. Otherwise
        // a name "Tom" becomes "「Tom」", which is then put into the fb_header format.
        String nickname = user == null || TextUtils.isEmpty(user.name) ? unKonwName : "「" + user.name + "」";
        String tips = String.format(getResources().getString(R.string.fb_header), nickname);
        tvHeader.setText(tips);
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Every call ignores the given animations and passes 0, 0, so transitions requested
        // through this method are not animated.
        super.overridePendingTransition(0, 0);
    }
}
