/*
 * Image view that can pulse its opacity between 0.2 and 1.0 without end as a frame effect.
 * setIndeterminate turns the pulse on or off. Starting builds or resets an AlphaAnimation and only
 * sets a flag, and the next onDraw starts it, so the animation begins on a drawn frame. Visibility
 * changes and window attach or detach restart or stop the pulse while it is switched on, and
 * startAnimation does nothing while the view or its window is not visible.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * @Description:用户头像外一层进入房间开麦状态的灰色框框，替换掉之前用ImageView做框框
 */

public class ShiningBox extends ImageView {
    private boolean mIndeterminate;//是否开始闪动
    private int mDuration;//闪动周期
    private int mBehavior;//闪动方式
    private LinearInterpolator mInterpolator;
    private AlphaAnimation mAnimation;

    private boolean mAggregatedIsVisible;
    private boolean mShouldStartAnimation;

    public ShiningBox(Context context) {
        super(context);
        init(null, 0);
    }

    public ShiningBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ShiningBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Reverse repeat makes the alpha go 0.2 to 1.0 and back, each leg lasting mDuration of
        // 1000 ms.
        mBehavior = Animation.REVERSE;
        mDuration = 1000;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is cleared right after starting, so later redraws do not restart the animation
        // from the beginning.
        if (mShouldStartAnimation){
            startAnimation(mAnimation);
            mShouldStartAnimation = false;
        }
    }

    void startAnimation() {
        // Returns without setting the flag while hidden; onVisibilityAggregated or
        // onAttachedToWindow calls it again once visible, as long as mIndeterminate is true.
        if (getVisibility() != VISIBLE || getWindowVisibility() != VISIBLE) {
            return;
        }
        mShouldStartAnimation = true;
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
        if (mAnimation == null) {
            mAnimation = new AlphaAnimation(0.2f, 1.0f);
        } else {
            // One animation object is reused, and reset clears its progress before it is started
            // again.
            mAnimation.reset();
        }
        mAnimation.setRepeatMode(mBehavior);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setDuration(mDuration);
        mAnimation.setInterpolator(mInterpolator);
        // -1 is Animation.START_ON_FIRST_FRAME, so timing begins on the first frame that runs the
        // animation.
        mAnimation.setStartTime(-1);
        postInvalidate();
    }

    void stopAnimation() {
        mShouldStartAnimation = false;
        clearAnimation();
        postInvalidate();
    }

    /**
     * A repeated call with the same value does nothing, so a running pulse is not restarted.
     */
    public synchronized void setIndeterminate(boolean indeterminate) {
        if (indeterminate == mIndeterminate) {
            return;
        }
        mIndeterminate = indeterminate;
        if (indeterminate) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Reacts only to changes, and starts or stops the pulse only while mIndeterminate is set.
        if (isVisible != mAggregatedIsVisible) {
            mAggregatedIsVisible = isVisible;
            if (mIndeterminate) {
                if (isVisible) {
                    startAnimation();
                } else {
                    stopAnimation();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIndeterminate) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mIndeterminate) {
            stopAnimation();
        }
        super.onDetachedFromWindow();
    }

}
