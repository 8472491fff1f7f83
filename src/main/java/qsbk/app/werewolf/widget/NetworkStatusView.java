/*
 * Shows a poor-network tip whose opacity pulses while it is visible. show makes the view visible
 * and starts a five-minute CountDownTimer whose 100 ms ticks set the tip's alpha; hide cancels the
 * timer and hides the view. mShouldStartAnimation remembers that show was asked for, so attaching
 * to a window or becoming visible again restarts the pulse. Detaching or becoming hidden only
 * cancels the timer and keeps that request.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import qsbk.app.werewolf.R;

/**
 * @Description:不良网络提示
 */

public class NetworkStatusView extends FrameLayout {
    private View mNetWorkStatusView;
    private CountDownTimer mNetworkCountDownTimer;
    private boolean mAggregatedIsVisible;
    private boolean mShouldStartAnimation;

    public NetworkStatusView(Context context) {
        this(context, null);
    }

    public NetworkStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_network_not_well, this);
        mNetWorkStatusView = findViewById(R.id.network_tip);
        // Starts hidden; only show makes it appear.
        setVisibility(GONE);
    }

    public void show(){
        mShouldStartAnimation = true;
        setVisibility(VISIBLE);
        // Any running timer is cancelled first, so repeated show calls never leave two timers
        // changing the alpha.
        cancelCountTimer();
        // Ticks every 100 ms for 300000 ms; onFinish does nothing, so the alpha stays where the
        // last tick left it.
        mNetworkCountDownTimer = new CountDownTimer(5 * 60 * 1000, 100) {
            @Override public void onTick(long millisUntilFinished) {
                // When the whole seconds left are a multiple of 3, the tip stays fully opaque;
                // otherwise alpha is 1 - 0.7 * remainder / 1000. Example: 7850 ms left gives 7 % 3
                // = 1, so alpha = 1 - 850 * 0.7 / 1000 = 0.405, rising toward 1.0 as that second
                // runs out.
                if ((millisUntilFinished / 1000) % 3 == 0){
                    mNetWorkStatusView.setAlpha(1.0f);
                } else {
                    float alpha = 1.0f - ((millisUntilFinished % 1000) * 0.7f)/1000;
                    mNetWorkStatusView.setAlpha(alpha);
                }
            }

            @Override public void onFinish() {
            }
        };
        mNetworkCountDownTimer.start();
    }

    public void hide(){
        mShouldStartAnimation = false;
        cancelCountTimer();
        setVisibility(GONE);
    }

    private void cancelCountTimer(){
        if (mNetworkCountDownTimer != null){
            mNetworkCountDownTimer.cancel();
            mNetworkCountDownTimer = null;
        }
    }

    @Override public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Acts only on changes; the field starts false, so the first visible report always goes
        // through.
        if (isVisible != mAggregatedIsVisible) {
            mAggregatedIsVisible = isVisible;
            if (isVisible && mShouldStartAnimation){
                show();
            } else {
                cancelCountTimer();
            }
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mShouldStartAnimation) show();
    }

    @Override protected void onDetachedFromWindow() {
        cancelCountTimer();
        super.onDetachedFromWindow();
    }
}
