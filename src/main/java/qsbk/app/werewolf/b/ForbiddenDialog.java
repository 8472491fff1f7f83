/*
 * Shows a matchmaking-failure notice with a timer on top of IKnowDialog. Each countdown tick is
 * rendered as minutes and seconds. When the countdown ends, the ticker reads 00:00, the button
 * label changes and mCountDownFinish is set. A button press after that point calls the registered
 * CountDownFinishListener before the base handling, while an earlier press runs only the base
 * handling.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import qsbk.app.werewolf.R;

public class ForbiddenDialog extends IKnowDialog {
    private final String FORMAT = "mm:ss";
    /**
     * One format and one Date are reused on every tick instead of being created per update.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(FORMAT);
    private final Date mDate = new Date();
    private TextView tvTicker;
    private boolean mCountDownFinish = false;
    private CountDownFinishListener mCountDownFinishListener;

    public ForbiddenDialog(Context context, int theme) {
        super(context, theme);
    }

    public ForbiddenDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected void initView() {
        super.initView();
        tvTicker = (TextView) findViewById(R.id.ticker);
        // The tick is a duration, so it is formatted in UTC and no zone offset shifts it.
        mSimpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_forbidden;
    }

    @Override
    public String getMessage() {
        return "匹配失败";
    }

    @Override
    protected void onConfirmBtnClicked() {
        if(mCountDownFinish && mCountDownFinishListener != null){
            mCountDownFinishListener.onCountDownFinish();
        }
        super.onConfirmBtnClicked();
    }

    public void setCountDownFinishListener(CountDownFinishListener countDownFinishListener) {
        mCountDownFinishListener = countDownFinishListener;
    }

    @Override
    protected void onCountDownTick(long tick) {
        // The tick is treated as milliseconds, so 65000 becomes 01:05. Because mm counts minutes
        // within an hour, 3600000 or more wraps back to 00:00.
        mDate.setTime(tick);
        tvTicker.setText(mSimpleDateFormat.format(mDate));
    }

    @Override
    protected boolean onCountDownFinish() {
        mCountDownFinish = true;
        tvTicker.setText("00:00");
        mButton.setText("立刻匹配");
        return true;
    }

    /**
     * Set by the caller through setCountDownFinishListener; it runs only when the button is
     * pressed after the countdown has ended.
     */
    public interface CountDownFinishListener{
        void onCountDownFinish();
    }
}
