/*
 * Draws a ring in mRingColor and fills the area inside it with mInsideColor, within a square of
 * mOuter pixels from the canvas origin. mOuter and mInner act as diameters, and the ring is half
 * their difference thick. The ring is stroked first and the disc is filled over its inner edge.
 * One Paint serves both shapes, so style, width and colour are set again before each one, and
 * alpha and colour filter apply to both.
 */
package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class FilledRingDrawable extends Drawable {
    private int mOuter;
    private int mInner;
    private int mRingColor;
    private int mInsideColor;
    private int mWidth;
    private Paint mPaint;

    public FilledRingDrawable(int outer, int inner, int ringColor, int insideColor) {
        this.mOuter = outer;
        this.mInner = inner;
        this.mRingColor = ringColor;
        this.mInsideColor = insideColor;
        this.mPaint = new Paint();
        this.mPaint.reset();
        this.mPaint.setAntiAlias(true);
        // Integer division: outer 100 and inner 81 give a width of 9.
        this.mWidth = (outer - inner) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.mRingColor);
        // Half the width, rounded up, so the stroke is always even. Width 9 gives halfStroke 5 and
        // a stroke of 10, centred 5 in from the edge so its outer side touches 0.
        int halfStroke = (mWidth + 1) / 2;
        mPaint.setStrokeWidth(halfStroke * 2);

        RectF ringRect = new RectF(halfStroke, halfStroke, mOuter - halfStroke, mOuter - halfStroke);
        canvas.drawArc(ringRect, 0.0F, 360.0F, false, mPaint);

        // A width of 0 makes the stroke part of FILL_AND_STROKE a hairline, so the disc stays
        // close to the oval's edge.
        mPaint.setStrokeWidth(0);
        mPaint.setColor(this.mInsideColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Inset by the full ring width: mOuter 100 and mInner 80 give an oval from 10 to 90,
        // diameter 80. The disc is drawn after the ring, so where rounding widens the stroke past
        // mWidth it covers the overlap.
        RectF discRect = new RectF(mWidth, mWidth, mOuter - mWidth, mOuter - mWidth);
        canvas.drawArc(discRect, 0.0F, 360.0F, false, mPaint);

        canvas.save();
    }

    /**
     * Both sides report mOuter, so layouts size the drawable to the ring's square.
     */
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
