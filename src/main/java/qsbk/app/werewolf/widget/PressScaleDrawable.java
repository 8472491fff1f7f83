/*
 * Wraps another drawable and shrinks it to 95% while the view is both enabled and pressed, then
 * springs it back when either state is lost. setState passes a new state to the wrapped drawable
 * and then to onStateChange, which reduces the state set to one active flag. setScaleActive starts
 * a 200 ms animator only when that flag flips. The animators drive mScale through the SCALE
 * property, whose setter invalidates, and draw applies mScale around the centre of the bounds.
 */
package qsbk.app.werewolf.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.graphics.drawable.DrawableWrapper;
import android.util.Property;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.Arrays;

/**
 * 按下缩小
 */
public class PressScaleDrawable extends DrawableWrapper {
    private static final float DEFAULT_SCALE_DOWN = 0.95f;
    private static final float ORIGIN_SCALE = 1.0f;

    private static final TimeInterpolator BOUNCE_INTERPOLATOR = new BounceInterpolator();
    private static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private float mScale = ORIGIN_SCALE;
    private AnimatorSet mDownScaleAnimatorSet;
    private AnimatorSet mUpScaleAnimatorSet;
    private boolean mActive = false;

    public PressScaleDrawable(Drawable wrapped) {
        super(wrapped);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    public boolean setState(int[] stateSet) {
        boolean result = false;
        // When the wrapped drawable already holds an equal state array, the state work is skipped
        // and false is returned, so repeating a state starts no animation.
        if (!Arrays.equals(getWrappedDrawable().getState(), stateSet)) {
            getWrappedDrawable().setState(stateSet);
            result = onStateChange(stateSet);
        }
        return result;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean superResult = super.onStateChange(state);

        boolean enabled = false;
        boolean pressed = false;
        for (int attr : state) {
            if (attr == android.R.attr.state_enabled) {
                enabled = true;
            } else if (attr == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        // Both flags are needed, so a view that is pressed but disabled stays at full size.
        setScaleActive(enabled && pressed);

        return superResult;
    }

    private void setScaleActive(boolean active) {
        // A repeated flag starts nothing, so an animation that is already running is not
        // restarted.
        if (mActive != active) {
            mActive = active;
            if (mActive) {
                tryScaleDown();
            } else {
                tryScaleUp();
            }
        }
    }

    /**
     * Stops whichever press animation is running, and mScale keeps the value it had at that
     * moment.
     */
    public void cancel() {
        if (mDownScaleAnimatorSet != null)
            mDownScaleAnimatorSet.cancel();
        if (mUpScaleAnimatorSet != null)
            mUpScaleAnimatorSet.cancel();
    }

    private void tryScaleDown() {
        // Cancelling first keeps the shrink and the spring-back from writing mScale at the same
        // time.
        cancel();
        mDownScaleAnimatorSet = new AnimatorSet();
        // Starts from 1.0 rather than the current mScale, so pressing during the spring-back jumps
        // to full size before shrinking.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, SCALE, ORIGIN_SCALE, DEFAULT_SCALE_DOWN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // setAutoCancel exists only from API 18. It makes starting this animator cancel any
            // other running animator on the same target and property.
            anim1.setAutoCancel(true);
        }

        mDownScaleAnimatorSet.setInterpolator(LINEAR_INTERPOLATOR);
        mDownScaleAnimatorSet.setDuration(200);
        mDownScaleAnimatorSet.play(anim1);
        mDownScaleAnimatorSet.start();
    }

    private void tryScaleUp() {
        cancel();
        mUpScaleAnimatorSet = new AnimatorSet();
        // Starts from 0.95 whatever mScale is. The bounce interpolator settles at full size after
        // a few bounces.
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(this, SCALE, DEFAULT_SCALE_DOWN, ORIGIN_SCALE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            anim1.setAutoCancel(true);
        }

        mUpScaleAnimatorSet.setInterpolator(BOUNCE_INTERPOLATOR);
        mUpScaleAnimatorSet.setDuration(200);
        mUpScaleAnimatorSet.play(anim1);
        mUpScaleAnimatorSet.start();
    }

    /**
     * The name is only a label. The setter writes mScale, which draw uses for both axes, and
     * invalidateSelf asks for a redraw on each frame.
     */
    private static final FloatProperty<PressScaleDrawable> SCALE = new FloatProperty<PressScaleDrawable>("scaleY") {
        @Override
        public void setValue(PressScaleDrawable object, float value) {
            object.mScale = value;
            object.invalidateSelf();
        }

        @Override
        public Float get(PressScaleDrawable object) {
            return object.mScale;
        }
    };

    @Override
    public void draw(Canvas canvas) {
        // Scales around the centre of the bounds, and only for the wrapped drawable.
        int saveCount = canvas.save();
        canvas.scale(mScale, mScale, getBounds().exactCenterX(), getBounds().exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Lets subclasses take a plain float: set unboxes the Float and hands it to setValue.
     */
    public static abstract class FloatProperty<T> extends Property<T, Float> {
        public FloatProperty(String name) {
            super(Float.class, name);
        }

        @Override
        public final void set(T object, Float value) {
            setValue(object, value.floatValue());
        }

        public abstract void setValue(T object, float value);
    }
}
