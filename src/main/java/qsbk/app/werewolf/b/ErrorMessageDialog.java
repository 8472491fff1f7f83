package qsbk.app.werewolf.b;

import android.content.Context;

import qsbk.app.werewolf.model.ErrorMessage;

/**
 * Error notice for an ErrorMessage that asks for a window: the single "知道了" dialog showing the
 * error's own text (a 1017 message has no content text of its own).
 */
public class ErrorMessageDialog extends IKnowDialog {

    public ErrorMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        super.initData();
        tvContent.setText(((ErrorMessage) mCountDownMessage).message);
    }
}
