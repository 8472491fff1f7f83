package qsbk.app.werewolf.b;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.CountDownMessage;

/**
 * A room dialog for a countdown message: setCountDown before show(). From the message's count
 * (seconds) it counts down, a tick a second, into the frame's countdown text unless
 * onCountDownTick is overridden. At the end it closes, unless onCountDownFinish returns true to
 * keep it open. The confirm and cancel hooks close it; the content's buttons call them.
 */
public abstract class CountDownDialog extends BaseFrameDialog {

    protected CountDownMessage mCountDownMessage;
    private CountDownTimer mCountDownTimer;
    private TextView mCountDownText;

    public CountDownDialog(Fragment fragment) {
        super(fragment);
    }

    public CountDownDialog(Context context) {
        this(context, R.style.SimpleDialog_Fullscreen);
    }

    public CountDownDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setCountDown(CountDownMessage countDownMessage) {
        mCountDownMessage = countDownMessage;
    }

    @Override
    protected void initView() {
        super.initView();
        // Closed by its buttons or the countdown, not by the close button or a tap outside.
        findViewById(R.id.iv_up).setVisibility(View.GONE);
        mCountDownText = (TextView) findViewById(R.id.dialog_count_down);
    }

    @Override
    protected void initData() {
        super.initData();
        if (mCountDownMessage != null && mCountDownMessage.count > 0) {
            mCountDownTimer = new CountDownTimer(mCountDownMessage.count * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds, rounded up: a 3 s countdown shows 3, 2, 1.
                    onCountDownTick((millisUntilFinished + 999) / 1000 * 1000);
                }

                @Override
                public void onFinish() {
                    if (!onCountDownFinish()) {
                        dismiss();
                    }
                }
            };
            mCountDownTimer.start();
        }
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    /**
     * @param tick milliseconds left, in whole seconds
     */
    protected void onCountDownTick(long tick) {
        mCountDownText.setVisibility(View.VISIBLE);
        mCountDownText.setText(tick / 1000 + "s");
    }

    /**
     * @return true to keep the dialog open
     */
    protected boolean onCountDownFinish() {
        return false;
    }

    protected void onConfirmBtnClicked() {
        dismiss();
    }

    protected void onCancelBtnClicked() {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        super.dismiss();
    }
}
