/*
 * Floating badge that a finger can drag around the screen; a tap brings the room screen back and
 * asks the listener to close. On touch-down it records where the finger grabbed the badge. Each
 * move or lift turns the finger position into a clamped top-left corner and passes it to
 * FlowViewListener.updateViewLayout, so nothing moves while no listener is set. Two animations
 * start at construction: the overlay spins without end until the view is detached, and the star
 * replays a random wobble-and-scale cycle, each cycle scheduling the next.
 */
package qsbk.app.werewolf.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.Random;

import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.room.RoomActivity;

public class FlowView extends FrameLayout {
    private ImageView runningStar;

    /**
     * Latest raw finger position on screen, with y shifted up by the status bar height; every
     * touch event writes it and updateLocation reads it.
     */
    private float x;
    private float y;

    //触摸点坐标,相对于控件
    private float mTouchStartX;
    private float mTouchStartY;
    // Screen position at ACTION_DOWN, which tells a drag from a tap.
    private float mDownX;
    private float mDownY;

    private ImageView flowOverlay;

    private View rootView;

    /**
     * Kept in a field so onDetachedFromWindow can cancel the endless spin.
     */
    private ObjectAnimator rotateAnim;

    public FlowView(Context context) {
        this(context, null);
    }

    public FlowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        //用于跟随手指滑动位置
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 获取相对屏幕的坐标，即以屏幕左上角为原点
                x = event.getRawX();
                y = event.getRawY() - ScreenUtils.getStatusBarHeight(); // statusBarHeight是系统状态栏的高度
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //获取相对View的坐标，即以此View左上角为原点
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        mDownX = x;
                        mDownY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move event repositions the badge, so it tracks the finger
                        // continuously.
                        updateLocation();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The lift point is applied too, so the badge rests exactly where the
                        // finger left it.
                        updateLocation();
                        // The badge follows the finger, so the touch never leaves it: a lift after a
                        // drag past the touch slop ends as a cancel, and the click doesn't fire.
                        if (Math.hypot(x - mDownX, y - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                            event.setAction(MotionEvent.ACTION_CANCEL);
                        }
                        // The grab offset is reset after each gesture; the next ACTION_DOWN sets
                        // it again before any move uses it.
                        mTouchStartX = mTouchStartY = 0;
                        break;
                }
                // Returning false passes the event on to View's own touch handling, which fires
                // the click listener on a tap; after the cancel rewrite above, no click fires.
                return false;
            }

        });
        //点击 回到游戏界面
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //生成Intent
                Intent backIntent = new Intent(getContext(), RoomActivity.class);
                // NEW_TASK lets the activity start from a context that is not an Activity.
                backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From Android 12 a PendingIntent must say whether it is mutable.
                PendingIntent pIntent = PendingIntent.getActivity(getContext(), 0, backIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
                try {
                    //执行PendingIntent
                    pIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // If the PendingIntent was cancelled, the same intent is started directly
                    // instead.
                    getContext().startActivity(backIntent);
                    e.printStackTrace();
                }
                // The listener is closed after either launch path, whether send succeeded or the
                // fallback ran.
                if (flowViewListener != null) {
                    flowViewListener.close();
                }
            }
        });
    }
    private void initView(Context context) {
        removeAllViews();
        rootView = LayoutInflater.from(context).inflate(R.layout.float_view, null);
        runningStar = (ImageView) rootView.findViewById(R.id.running_star);
        flowOverlay = (ImageView) rootView.findViewById(R.id.flow_overlay);
        addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts the first star cycle; every later cycle is started by the callback in
        // startStarAnim.
        startStarAnim(runningStar);

        // The overlay spins a full turn every 1000 ms until the view leaves its window.
        rotateAnim = ObjectAnimator.ofFloat(flowOverlay, View.ROTATION, 0f, 360f);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnim.setDuration(1000);
        rotateAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        rotateAnim.cancel();
    }

    /**
     * Subtracts the grab offset from the finger position, then clamps the result to the screen.
     * For example, on a screen 1080 wide with a view 200 wide, a raw x of 1100 with an offset of
     * 50 gives 1050, which passes 1080 - 200, so it becomes 880. It uses the measured size, so it
     * relies on the view having been laid out.
     */
    private void updateLocation() {
        if (null != flowViewListener) {
            int newX = (int) (x - mTouchStartX);
            int newY = (int) (y - mTouchStartY);
            // newY不能大于 屏幕高度-自身高度,不能小于0
            if (newX < 0) {
                newX = 0;
            } else if (newX + getMeasuredWidth() > ScreenUtils.getScreenWidth()) {
                newX = ScreenUtils.getScreenWidth() - getMeasuredWidth();
            }
            if (newY < 0) {
                newY = 0;
            } else if (newY + getMeasuredHeight() > ScreenUtils.getScreenHeight()) {
                newY = ScreenUtils.getScreenHeight() - getMeasuredHeight();
            }
            flowViewListener.updateViewLayout(newX, newY);
        }
    }
    /**
     * start anim for star's rotation and scale
     *
     * @param target the star view
     */
    private void startStarAnim(final ImageView target) {
        // Seeded with the current time, so each cycle gets different rotation values.
        Random random = new Random(System.currentTimeMillis());
        float[] rotateValue = new float[5];  //rotation value
        for (int i = 0; i < rotateValue.length; i++) {
            // Java's % keeps the sign of nextInt, so each of the five rotation keyframes falls
            // between -29 and 29 degrees.
            rotateValue[i] = random.nextInt() % 30;
        }
        LogUtils.d("anim", "star anim random values " + Arrays.toString(rotateValue));
        //rotation(scale up) -> rotation(scale keep) -> rotation(scaleDown) -> stay(gone)
        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(target, ROTATION, rotateValue);
        // The 17 scale keyframes are spread evenly over 2720 ms with a linear interpolator, 170 ms
        // per step. The star pops from 0 to 1.2, settles at 1, holds there, then grows to 1.2 and
        // shrinks to 0 at the end.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, SCALE_X,
                0f, 1.2f, 0.8f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.2f, 0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, SCALE_Y,
                0f, 1.2f, 0.8f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.2f, 0f);
        // The callback rebuilds the animation with fresh random rotations, so the star loops
        // forever.
        startCommonAnim(target, rotationAnim, scaleXAnim, scaleYAnim, 2720, new Runnable() {
            @Override
            public void run() {
                startStarAnim(target);
            }
        });
    }

    private void startCommonAnim(final View target, final ObjectAnimator rotation, final ObjectAnimator scaleX,
                                 final ObjectAnimator scaleY, long duration, final Runnable nextAnimCallback) {
        // The star stays hidden until the set actually starts, then onAnimationStart makes it
        // visible.
        target.setVisibility(View.INVISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rotation, scaleX, scaleY);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                target.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                target.setVisibility(View.INVISIBLE);
                // Hides the star and waits 320 ms before the next cycle begins; the delay is
                // posted on the star view itself.
                target.postDelayed(nextAnimCallback, 320);
            }
        });
        animatorSet.start();
    }

    /**
     * May be null; both updateLocation and the click handler check for null before using it.
     */
    private FlowViewListener flowViewListener;

    public void setFloatViewListener(FlowViewListener floatViewListener) {
        this.flowViewListener = floatViewListener;
    }

    public interface FlowViewListener {

        /**
         * called after the view has been clicked
         */
        void close();

        /**
         * call on update view's layout
         *
         * @param x x in new LayoutParams
         * @param y new y in new LayoutParams
         */
        void updateViewLayout(int x, int y);
    }
}
