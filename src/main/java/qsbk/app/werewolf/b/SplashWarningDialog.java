package qsbk.app.werewolf.b;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.werewolf.R;

/**
 * The splash screen's "resources failed to load" notice. Its one button closes it and runs the
 * given retry.
 */
public class SplashWarningDialog extends BaseDialog {
    private final View.OnClickListener mRetryListener;

    public SplashWarningDialog(Context context, View.OnClickListener retryListener) {
        super(context);
        mRetryListener = retryListener;
        // The splash has nothing to show without its resources, so only the retry closes this.
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_splash_warning;
    }

    @Override
    protected void initView() {
        Button retry = $(R.id.btn_retry);
        retry.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mRetryListener != null) {
                    mRetryListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.8f;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }
}
