/*
 * Progress strip that scrolls a tiled bitmap to the left. Each onDraw tiles the bitmap across the
 * clip width starting at mOffset. While the bar is started and visible, onDraw then shifts mOffset
 * by mEveryStepMoved and schedules the next frame 25 ms later, so drawing itself drives the loop.
 * show, stop and hide switch isStarted and visibility, and releaseResource recycles the bitmap,
 * after which nothing is drawn.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.werewolf.R;

/**
 * 加载时用到的 进度条
 */
public class LoadingBar extends AppCompatImageView {
    private Bitmap mBitmap;
    private float mOffset;
    private int mFrameDelay = 25;
    private float mEveryStepMoved;
    private boolean isStarted ;

    public LoadingBar(Context context) {
        super(context);
        init();
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Rect clipBounds = new Rect();

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(canvas == null)
            return;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.getClipBounds(clipBounds);
            // 直到将移出控件的部分与第一个图片的缺失部分合并后，才进行offset复位
            while (mOffset <= -mBitmap.getWidth()) {
                mOffset += mBitmap.getWidth();
            }
            // 画背景
            float startX = mOffset;

            // Tiles start at or left of the edge because mOffset has been wrapped into (-width,
            // 0]. Example: with a bitmap 100 wide, an offset of -230 wraps to -30, and with a clip
            // width of 250 tiles are drawn at -30, 70 and 170.
            while (startX < clipBounds.width()) {
                canvas.drawBitmap(mBitmap, startX, 0, null);
                startX += mBitmap.getWidth();
            }
            // 需要判断是否已经开始和控件是否可见
            if (isStarted && getVisibility() == VISIBLE) {
                mOffset -= mEveryStepMoved;
                postInvalidateDelayed(mFrameDelay);
            }
        }
    }


    private void init() {
        int orginalPx = ScreenUtils.dp2Px(20);
        // With mFrameDelay 25, 1000 / 25 / 10 is 4 in integer maths, so each frame moves the pixel
        // value / 40. A 40 px value moves 1 px per 25 ms frame.
        mEveryStepMoved = (float) orginalPx / (1000 / mFrameDelay / 10) / 10f;
        try {
            mBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.live_connecting);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            Runtime.getRuntime().gc();
        }
    }

    /**
     * 开始播放动画
     *
     * @param delay 播放动画前的延迟
     */
    public void show(int delay) {
        setVisibility(VISIBLE);
        if(!isStarted){
            isStarted = true;
            // Waits at least one frame delay, so a delay of 0 still posts after 25 ms. The
            // isStarted check keeps a second frame chain from starting.
            postInvalidateDelayed(delay > mFrameDelay ? delay : mFrameDelay);
        }
    }

    /**
     * 停止动画，不修改可见性
     */
    public void stop() {
        if(isStarted){
            isStarted = false;

            // Redraws once with the flag cleared, so the tiles stay at the current offset and no
            // further frame is posted.
            invalidate();
        }
    }

    public void hide() {
        stop();
        this.setVisibility(GONE);
    }

    public void releaseResource() {
        hide();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public void setSpeed(int speed){
        int orginPx = ScreenUtils.dp2Px(speed);
        // Same conversion as in init, with the given dp value in place of the 20 dp default.
        mEveryStepMoved = (float) orginPx / (1000 / mFrameDelay / 10) / 10f;
        if(isStarted){
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postInvalidate();
    }
}
