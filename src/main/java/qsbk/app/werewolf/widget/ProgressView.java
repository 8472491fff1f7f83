/*
 * Draws a rounded progress bar from a current/total pair, with an optional centred "current/total"
 * label. Styling comes from XML attributes read once in the constructor, and the size comes from
 * those attributes until onMeasure supplies real values. onDraw fills a rounded bar in the first
 * colour sized by the fraction done, overlays an inset highlight in the second colour on its upper
 * half, then draws the label. setProgress stores values and asks for a redraw through
 * postInvalidate, while setMax only stores the total.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import qsbk.app.werewolf.R;

/**
 * @Description:自定义的进度条
 */

public class ProgressView extends View {
    @ColorInt private int mProgressStrokeColor;//绘制进度文字的描边颜色
    @ColorInt private int mProgressTextColor;//绘制进度文字的颜色
    private int mProgressStrokeWidth;
    @ColorInt private int mProgressForegroundColor1;
    @ColorInt private int mProgressForegroundColor2;
    private int mProgressRadius;
    private int mProgressTextSize;
    private int mProgressPadding;
    /**
     * Read with getInt; only the value 1 creates mTextPaint and turns the label on, and any other
     * value hides it.
     */
    private int mShowText;//0:不显示 1:显示

    private int mProgressCurrent;
    private int mProgressTotal;

    /**
     * Start from the progressWidth and progressHeight attributes, so drawing can work before
     * layout; onMeasure replaces each with a non-zero measured size.
     */
    private int mWidth, mHeight;

    private TextPaint mTextPaint;
    private Paint mPaint;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ProgressView, defStyleAttr, 0);
        mProgressRadius = ta.getDimensionPixelSize(R.styleable.ProgressView_progressRadius, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        mWidth = ta.getDimensionPixelSize(R.styleable.ProgressView_progressWidth, 0);
        mHeight = ta.getDimensionPixelSize(R.styleable.ProgressView_progressHeight, 0);
        mProgressPadding = ta.getDimensionPixelSize(R.styleable.ProgressView_progressPadding, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        mProgressTextSize = ta.getDimensionPixelSize(R.styleable.ProgressView_progressTextSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mProgressTextColor = ta.getColor(R.styleable.ProgressView_progressTextColor, 0xffffffff);
        mProgressStrokeColor = ta.getColor(R.styleable.ProgressView_progressStrokeColor, 0xff000000);
        mProgressStrokeWidth = ta.getDimensionPixelSize(R.styleable.ProgressView_progressStrokeWidth, 0);
        mProgressForegroundColor1 = ta.getColor(R.styleable.ProgressView_foregroundColor1, 0xff0000ff);
        mProgressForegroundColor2 = ta.getColor(R.styleable.ProgressView_foregroundColor2, 0xff0000ff);
        mShowText = ta.getInt(R.styleable.ProgressView_progressShowText, 0);
        ta.recycle();

        // mTextPaint exists only when the label is on, and onDraw uses it only under the same
        // check.
        if (mShowText == 1) {
            mTextPaint = new TextPaint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(mProgressTextSize);
            mTextPaint.setColor(mProgressTextColor);
            mTextPaint.setStyle(Paint.Style.FILL);
        }

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs after super.onMeasure, so it reads this pass's size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measured size of 0 keeps the previous value, so a zero-size pass does not wipe out the
        // attribute size.
        if (getMeasuredWidth() != 0) {
            mWidth = getMeasuredWidth();
        }
        if (getMeasuredHeight() != 0) {
            mHeight = getMeasuredHeight();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing when no total is set, when current exceeds total, or before any size is
        // known.
        if (mProgressTotal != 0 && mProgressTotal >= mProgressCurrent && mWidth != 0 && mHeight != 0) {
            canvas.save();
            RectF rect = new RectF();
            mPaint.setColor(mProgressForegroundColor1);
            // A full bar fills the padded area, e.g. width 200 and padding 2 give a rect from 2 to
            // 198.
            if (mProgressCurrent == mProgressTotal){
                rect.left = mProgressPadding;
                rect.top = mProgressPadding;
                rect.right = mWidth - mProgressPadding;
                rect.bottom = mHeight - mProgressPadding;
                canvas.drawRoundRect(rect, mProgressRadius, mProgressRadius, mPaint);
            } else {
                rect.left = mProgressPadding;
                rect.top = mProgressPadding;
                // Integer math multiplies before dividing, so the fraction is not truncated to
                // zero: width 200, padding 2 and progress 3/10 give right = 2 + 196 * 3 / 10 = 2 +
                // 58 = 60.
                rect.right = rect.left + (mWidth - 2 * mProgressPadding) * mProgressCurrent / mProgressTotal;
                rect.bottom = mHeight - mProgressPadding;
                canvas.drawRoundRect(rect, mProgressRadius, mProgressRadius, mPaint);
                // 未满时右端补成直角
                if (rect.right > mProgressPadding + 2 * mProgressRadius && rect.right < mWidth - mProgressPadding - 2 * mProgressRadius){
                    // The square patch covers only the last radius of width, and only when the bar
                    // end lies more than two radii from both padded edges, so a very short or
                    // nearly full bar keeps its rounded end.
                    canvas.drawRect(rect.right - mProgressRadius, rect.top, rect.right, rect.bottom, mPaint);
                }
            }

            // The highlight is drawn only when the bar is wider than two paddings; it is inset one
            // more padding on the left, top and right and stops at half the view height, so it
            // covers the bar's upper half.
            if (rect.right - rect.left > 2 * mProgressPadding){
                mPaint.setColor(mProgressForegroundColor2);
                rect.left += mProgressPadding;
                rect.top += mProgressPadding;
                rect.right -= mProgressPadding;
                rect.bottom = mHeight/2;
                canvas.drawRoundRect(rect, mProgressRadius, mProgressRadius, mPaint);
            }

            if (mShowText == 1) {
                // Label text such as "3/10", centred horizontally from its measured bounds.
                String progressStr = mProgressCurrent + "/" + mProgressTotal;
                Rect textRect = new Rect();
                mTextPaint.getTextBounds(progressStr, 0, progressStr.length(), textRect);
                if (mProgressStrokeWidth > 0) {
                    mTextPaint.setStrokeWidth(mProgressStrokeWidth);
                    mTextPaint.setColor(mProgressStrokeColor);
                    mTextPaint.setStyle(Paint.Style.STROKE);
                    mTextPaint.setShadowLayer(1, 0, mProgressStrokeWidth, mProgressStrokeColor);
                    // Baseline at (height + text height) / 2 roughly centres the glyph bounds
                    // vertically; the stroke pass uses the same position so the fill lands exactly
                    // on top of it.
                    canvas.drawText(progressStr, (mWidth - textRect.width()) / 2, (mHeight + textRect.height()) / 2, mTextPaint);
                }

                // Stroke width, style and shadow are reset on every frame, because the stroke pass
                // above leaves them changed on the shared paint.
                mTextPaint.setColor(mProgressTextColor);
                mTextPaint.setStrokeWidth(0);
                mTextPaint.setStyle(Paint.Style.FILL);
                mTextPaint.setShadowLayer(0, 0, 0, 0);
                canvas.drawText(progressStr, (mWidth - textRect.width()) / 2, (mHeight + textRect.height()) / 2, mTextPaint);
            }

            canvas.restore();
        }
    }

    public void setProgress(final int current, final int total){
        mProgressCurrent = current;
        mProgressTotal = total;
        postInvalidate();
    }

    /**
     * Does not redraw; the new total appears at the next invalidate, such as a later setProgress
     * call that changes the value.
     */
    public void setMax(int max) {
        mProgressTotal = max;
    }

    public void setProgress(int progress) {
        // Redraws only when the value changes, unlike the two-argument setProgress, which always
        // posts an invalidate.
        if (mProgressCurrent != progress) {
            mProgressCurrent = progress;
            postInvalidate();
        }
    }

    public int getProgress(){
        return mProgressCurrent;
    }
}
