/*
 * Draws one ring within a square of mOuter pixels from the canvas origin, with mOuter and mInner
 * as diameters and the ring half their difference thick. The four-argument constructor selects a
 * vertical gradient from mStartColor at the top to mEndColor at the bottom. The three-argument
 * constructor selects solid mEndColor. isGradient records the choice, and draw applies either the
 * shader or the plain colour on every call.
 */
package qsbk.app.werewolf.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class SingleRingDrawable extends Drawable {
    private int mOuter;
    private int mInner;
    private int mStartColor;
    private int mEndColor;
    private int mWidth;
    private Paint mPaint;
    private boolean isGradient;

    public SingleRingDrawable(int outer, int inner, int startColor, int endColor) {
        this.mOuter = outer;
        this.mInner = inner;
        this.mStartColor = startColor;
        this.mEndColor = endColor;
        this.mPaint = new Paint();
        this.mPaint.reset();
        this.mPaint.setAntiAlias(true);
        // Integer division: outer 100 and inner 81 give 9, and the stroke computed in draw then
        // rounds up to 10.
        this.mWidth = (outer - inner) / 2;
        isGradient = true;
    }

    public SingleRingDrawable(int outer, int inner, int endColor) {
        this.mOuter = outer;
        this.mInner = inner;
        this.mEndColor = endColor;
        this.mPaint = new Paint();
        this.mPaint.reset();
        this.mPaint.setAntiAlias(true);
        this.mWidth = (outer - inner) / 2;
        isGradient = false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The save is matched by the restore at the end, so the canvas state goes back to the
        // caller as it was.
        canvas.save();
        mPaint.setStyle(Paint.Style.STROKE);
        // Half the ring width, rounded up, so the stroke is even and stays inside mOuter. mOuter
        // 100 and mInner 80 give width 10, an oval from 5 to 95 and a stroke of 10.
        int halfStroke = (mWidth + 1) / 2;
        mPaint.setStrokeWidth(halfStroke * 2);
        if (isGradient) {
            // The gradient runs down the vertical centre line from y 0 to y mOuter. With mOuter
            // 100 the top edge is mStartColor, y 50 is halfway, and CLAMP holds the end colours
            // beyond either end.
            LinearGradient linearGradient = new LinearGradient(mOuter / 2, 0.0f, mOuter / 2, mOuter, new int[]{mStartColor, mEndColor}, null, Shader.TileMode.CLAMP);
            this.mPaint.setShader(linearGradient);
        } else {
            mPaint.setColor(this.mEndColor);
        }

        RectF ringRect = new RectF(halfStroke, halfStroke, mOuter - halfStroke, mOuter - halfStroke);
        canvas.drawArc(ringRect, 0.0F, 360.0F, false, mPaint);

        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return this.mOuter;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.mOuter;
    }

    /**
     * Alpha goes to the Paint, and Paint alpha also scales colours taken from a gradient shader.
     */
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
