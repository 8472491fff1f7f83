package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Two concentric rings drawn from the canvas origin across mOuter pixels. mOuter, mBetween and
 * mInner act as diameters, and each ring is half the difference thick.
 */
public class DoubleRingDrawable extends Drawable {
    private int mOuter;
    private int mBetween;
    private int mInner;
    private int mRingColor1;
    private int mRingColor2;
    private int mWidth1;
    private int mWidth2;
    private Paint mPaint;

    public DoubleRingDrawable(int outer, int between, int inner, int ringColor1, int ringColor2) {
        this.mOuter = outer;
        this.mBetween = between;
        this.mInner = inner;
        this.mRingColor1 = ringColor1;
        this.mRingColor2 = ringColor2;

        this.mPaint = new Paint();
        this.mPaint.reset();
        this.mPaint.setAntiAlias(true);

        // With 100, 80 and 60, both rings are 10 thick.
        this.mWidth1 = (outer - between) / 2;
        this.mWidth2 = (between - inner) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.mRingColor1);
        // Half the stroke, rounded up, so the stroke width is even: 9 and 10 both give 5 and a
        // stroke of 10. Insetting the oval by it keeps the stroke inside mOuter.
        int halfStroke1 = (mWidth1 + 1) / 2;
        mPaint.setStrokeWidth(halfStroke1 * 2);

        RectF outerRect = new RectF(halfStroke1, halfStroke1, mOuter - halfStroke1, mOuter - halfStroke1);
        canvas.drawArc(outerRect, 0.0F, 360.0F, false, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.mRingColor2);
        // The inner ring starts where the outer stroke ends (2 * halfStroke1) plus its own half
        // stroke. With widths of 10, inset2 = 15 and the ring covers 10 to 20 from the edge.
        int inset2 = halfStroke1 * 2 + (mWidth2 + 1) / 2;
        mPaint.setStrokeWidth((mWidth2 + 1) / 2 * 2);

        RectF innerRect = new RectF(inset2, inset2, mOuter - inset2, mOuter - inset2);
        canvas.drawArc(innerRect, 0.0F, 360.0F, false, mPaint);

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
