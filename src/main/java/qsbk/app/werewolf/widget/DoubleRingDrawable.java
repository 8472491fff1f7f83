package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Two concentric rings drawn from the canvas origin across mOuter pixels. mOuter, mBetween and
 * mInter act as diameters, and each ring is half the difference thick.
 */
public class DoubleRingDrawable extends Drawable {
    private int mOuter;
    private int mBetween;
    private int mInter;
    private int mRingColor1;
    private int mRingColor2;
    private int mWidth1;
    private int mWidth2;
    private Paint mPaint;

    public DoubleRingDrawable(int mOuter, int mBetween, int mInter, int mRingColor1, int mRingColor2) {
        this.mOuter = mOuter;
        this.mBetween = mBetween;
        this.mInter = mInter;
        this.mRingColor1 = mRingColor1;
        this.mRingColor2 = mRingColor2;

        this.mPaint = new Paint();
        this.mPaint.reset();
        this.mPaint.setAntiAlias(true);

        // With 100, 80 and 60, both rings are 10 thick.
        this.mWidth1 = (mOuter - mBetween) / 2;
        this.mWidth2 = (mBetween - mInter) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.mRingColor1);
        // Half the stroke, rounded up, so the stroke width is even: 9 and 10 both give 5 and a
        // stroke of 10. Insetting the oval by it keeps the stroke inside mOuter.
        int i = (mWidth1 + 1) / 2;
        mPaint.setStrokeWidth(i * 2);

        RectF localRectF1 = new RectF(i, i, mOuter - i, mOuter - i);
        canvas.drawArc(localRectF1, 0.0F, 360.0F, false, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.mRingColor2);
        // The inner ring starts where the outer stroke ends (2 * i) plus its own half stroke. With
        // widths of 10, j = 15 and the ring covers 10 to 20 from the edge.
        int j = i * 2 + (mWidth2 + 1) / 2;
        mPaint.setStrokeWidth((mWidth2 + 1) / 2 * 2);

        RectF localRectF2 = new RectF(j, j, mOuter - j, mOuter - j);
        canvas.drawArc(localRectF2, 0.0F, 360.0F, false, mPaint);

        canvas.save();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.mOuter;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.mOuter;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
