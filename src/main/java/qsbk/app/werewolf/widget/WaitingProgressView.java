/*
 * Draws a circular progress ring: a full circle in mFirstColor, with an arc in mSecondColor
 * sweeping clockwise from the top by mProgress degrees. startLoading runs a background thread that
 * adds 6 degrees every mSpeed ms and redraws through postInvalidate. The handler carries progress
 * and completion back to the listener on the thread that built the view. Type ONE, the default,
 * runs one turn and reports progress and completion. Any other type loops until stopped, swapping
 * the two colours after each turn, and reports nothing. stopLoading, also called on detach,
 * interrupts the thread.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import qsbk.app.werewolf.R;

/**
 * loading加载动画
 */
public class WaitingProgressView extends View {
    /**
     * Message codes for the handler: one for each progress step and one for the end of a single
     * turn.
     */
    private static final int PROGRESSING = 100;
    private static final int PROGRESS_DONE = 101;
    /**
     * Values for mType. Only ONE is tested, so any other value loops.
     */
    private static final int FOREVER = 2;
    private static final int ONE = 1;

    private int mCircleWidth;
    private int mFirstColor = 0xff00ff00;
    private int mSecondColor = 0xffff0000;
    private int mType = ONE;
    /**
     * Delay in ms between 6-degree steps. 20 ms gives 60 steps, so a turn takes at least 1.2 s.
     */
    private int mSpeed = 20;
    private Paint mPaint;
    private Thread mPaintThread;
    /**
     * Written by the paint thread and read by onDraw on the UI thread; volatile makes each new
     * value visible to the reader.
     */
    private volatile int mProgress;
    /**
     * Created without a Looper, so it is bound to the thread that constructs the view, and
     * listener calls run there rather than on the paint thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESSING:
                    if (listener != null) listener.progressing((Integer) msg.obj);
                    break;
                case PROGRESS_DONE:
                    if (listener != null) listener.onProgressDone();
                    break;
            }
        }
    };
    private ProgressListener listener;

    public interface ProgressListener {
        void progressing(int progress);
        void onProgressDone();
    }

    public WaitingProgressView(Context context) {
        this(context, null);
    }

    public WaitingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaitingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WaitingProgressView, defStyleAttr, 0);
        // Only attributes set in XML are visited, so an unset attribute keeps its field's default.
        mCircleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.WaitingProgressView_circleWidth:
                    // getDimensionPixelOffset truncates the dimension to whole pixels.
                    mCircleWidth = typedArray.getDimensionPixelOffset(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                    break;
                case R.styleable.WaitingProgressView_firstColor:
                    mFirstColor = typedArray.getColor(attr, 0xff00ff00);
                    break;
                case R.styleable.WaitingProgressView_secondColor:
                    mSecondColor = typedArray.getColor(attr, 0xffff0000);
                    break;
                case R.styleable.WaitingProgressView_speed:
                    mSpeed = typedArray.getInt(attr, 20);
                    break;
                case R.styleable.WaitingProgressView_type:
                    mType = typedArray.getInt(attr, ONE);
                    break;
            }
        }
        typedArray.recycle();

        mPaint = new Paint();
    }

    /**
     * Messages are only queued while a listener is set, and handleMessage checks again, so
     * clearing the listener mid-run drops later callbacks.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Synchronized with the paint thread's colour swap, so a frame never sees the swap half done.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Size comes from the width alone, and the ring is centred at (width/2, width/2). Width
        // 200 with a 20 px stroke gives radius 90, and the stroke covers 0 to 20 from each edge.
        int centerPoint = getWidth() / 2;
        int radius = centerPoint - mCircleWidth / 2;

        mPaint.setStrokeWidth(mCircleWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        RectF oval = new RectF(centerPoint - radius, centerPoint - radius, centerPoint + radius, centerPoint + radius);

        mPaint.setColor(mFirstColor);
        canvas.drawCircle(centerPoint, centerPoint, radius, mPaint);

        mPaint.setColor(mSecondColor);
        // -90 degrees is 12 o'clock and the sweep is clockwise, so a progress of 90 fills the
        // top-right quarter.
        canvas.drawArc(oval, -90, mProgress, false, mPaint);
    }

    /**
     * Takes a percentage: 50 becomes 180 degrees, and 100, a finished turn, starts again from 0.
     */
    public void startLoading(int loadingProgress) {
        mProgress = loadingProgress * 360 / 100;
        startLoading();
    }

    /**
     * Steps 6 degrees every mSpeed ms on a background thread. Type ONE stops at a full turn; other
     * types restart and swap colours on each turn. A finished turn starts again from 0.
     */
    public void startLoading() {
        // Stopping first leaves only the newest thread stepping. A resumed call continues from the
        // current mProgress.
        stopLoading();
        if (mProgress >= 360) {
            mProgress = 0;
        }
        mPaintThread = new Thread() {
            @Override
            public void run() {
                // Reports 0 once before the first step, so the listener sees the start.
                if (listener != null && mType == ONE) {
                    Message message = new Message();
                    message.what = PROGRESSING;
                    message.obj = 0;
                    handler.sendMessage(message);
                }
                while (true) {
                    mProgress += 6;
                    if (listener != null && mType == ONE) {
                        Message message = new Message();
                        message.what = PROGRESSING;
                        // Integer percent: 180 degrees gives 50, and 6 gives 1.
                        message.obj = mProgress * 100 / 360;
                        handler.sendMessage(message);
                    }
                    // postInvalidate may be called off the UI thread, which invalidate may not.
                    postInvalidate();
                    if (mProgress >= 360) {
                        // Looping types reset to 0 and swap colours, so the finished arc's colour
                        // becomes the base circle and the next arc sweeps in the old base colour.
                        if (mType != ONE) {
                            mProgress = 0;
                            synchronized (WaitingProgressView.this) {
                                int tmp = mFirstColor;
                                mFirstColor = mSecondColor;
                                mSecondColor = tmp;
                            }
                        } else {
                            // Runs on the paint thread itself: it interrupts this thread and
                            // clears mPaintThread. The completion message follows, and break ends
                            // the loop before any sleep.
                            stopLoading();
                            if (listener != null) handler.sendEmptyMessage(PROGRESS_DONE);
                            break;
                        }
                    }

                    try {
                        // An interrupt from stopLoading, arriving during the sleep or before it,
                        // throws here and ends the thread.
                        Thread.sleep(mSpeed);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        };
        mPaintThread.start();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the thread from stepping and posting after the view has left the window.
        stopLoading();
    }

    public void stopLoading() {
        // The thread ends at its next sleep rather than at once, so it may add one more step. A
        // thread that has already ended is left in the field.
        if (mPaintThread != null && mPaintThread.isAlive()) {
            mPaintThread.interrupt();
            mPaintThread = null;
        }
    }
}
