package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import qsbk.app.werewolf.R;

/**
 * A room notice for a countdown message: a text in tvText, no buttons. It closes when the
 * countdown ends or on a tap outside.
 */
public abstract class NoticeDialog extends CountDownDialog {

    protected TextView tvText;

    public NoticeDialog(Fragment fragment) {
        super(fragment);
    }

    public NoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void initView() {
        super.initView();
        tvText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    protected boolean cancelOutside() {
        return true;
    }
}
