package qsbk.app.werewolf.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

/**
 * A button that shrinks while pressed and bounces back on release, the press-to-shrink of
 * PressScaleDrawable applied to the whole button (text and icons too). It watches its own touches;
 * a listener given to addOnTouchListener hears them as well. A caller that sets its own
 * OnTouchListener replaces that watch and drives the animation with tryDown/tryUp.
 */
public class AnimateButton extends Button {

    private static final float SCALE_DOWN = 0.95f;
    private static final float ORIGIN_SCALE = 1.0f;
    private static final long DURATION = 200;

    private AnimatorSet mScaleAnimator;
    private View.OnTouchListener mExtraTouchListener;

    private final View.OnTouchListener mPressTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (isEnabled()) {
                        tryDown();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tryUp();
                    break;
            }
            return mExtraTouchListener != null && mExtraTouchListener.onTouch(v, event);
        }
    };

    public AnimateButton(Context context) {
        super(context);
        init();
    }

    public AnimateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTouchListener(mPressTouchListener);
    }

    /**
     * One extra listener next to the press animation; null removes it.
     */
    public void addOnTouchListener(View.OnTouchListener listener) {
        mExtraTouchListener = listener;
    }

    public void tryDown() {
        animateScale(ORIGIN_SCALE, SCALE_DOWN, new LinearInterpolator());
    }

    public void tryUp() {
        animateScale(getScaleX(), ORIGIN_SCALE, new BounceInterpolator());
    }

    private void animateScale(float from, float to, android.animation.TimeInterpolator interpolator) {
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
        mScaleAnimator = new AnimatorSet();
        mScaleAnimator.playTogether(ObjectAnimator.ofFloat(this, View.SCALE_X, from, to),
                ObjectAnimator.ofFloat(this, View.SCALE_Y, from, to));
        mScaleAnimator.setInterpolator(interpolator);
        mScaleAnimator.setDuration(DURATION);
        mScaleAnimator.start();
    }

    /**
     * Drops the listeners and any running animation, back at full size.
     */
    public void release() {
        setOnClickListener(null);
        addOnTouchListener(null);
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
            mScaleAnimator = null;
        }
        setScaleX(ORIGIN_SCALE);
        setScaleY(ORIGIN_SCALE);
    }
}
