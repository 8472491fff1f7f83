/*
 * Text view that draws its text twice per frame to give it an outline. The first pass uses the
 * stroke colour, a thick fill-and-stroke paint, fake bold and a shadow offset; the second draws
 * the text colour with a plain paint on top. Both passes reuse TextView's own drawing by changing
 * its paint and current text colour before each super.onDraw. setTextColor and setStrokeColor only
 * store the colour and invalidate, and the colours reach the paint while drawing.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.reflect.Field;

import qsbk.app.werewolf.R;

/**
 * @Description:自定义描边的文字
 */

public class StrokeTextView extends TextView {
    private TextPaint mTextPaint;
    private int mStrokeColor, mTextColor;
    private int mStrokeWidth;
    /**
     * Shadow offsets are read with getInt, so they are plain pixel numbers rather than dimensions.
     */
    private int mShadowDx, mShadowDy;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView, defStyleAttr, 0);
        mStrokeWidth = ta.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        mStrokeColor = ta.getColor(R.styleable.StrokeTextView_strokeColor, 0xff000000);
        mTextColor = ta.getColor(R.styleable.StrokeTextView_strokeTextColor, 0xffffffff);
        mShadowDx = ta.getInt(R.styleable.StrokeTextView_shadowDx, 0);
        mShadowDy = ta.getInt(R.styleable.StrokeTextView_shadowDy, 0);

        ta.recycle();

        // Keeps TextView's own paint, so changes made here affect what super.onDraw draws.
        mTextPaint = getPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //先绘制stroke
        setTextColorUseReflection(mStrokeColor);
        mTextPaint.setStrokeWidth(mStrokeWidth);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setFakeBoldText(true);
        // The stroke colour also tints the shadow, and the stroke width plus bolding widen the
        // glyphs, so the second pass leaves a rim of this colour around them.
        mTextPaint.setShadowLayer(1, mShadowDx, mShadowDy, mStrokeColor);
        super.onDraw(canvas);

        //绘制text
        setTextColorUseReflection(mTextColor);
        mTextPaint.setStrokeWidth(0);
        mTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextPaint.setFakeBoldText(false);
        // Shadow and bolding are cleared so the top pass draws the glyphs at their normal width
        // inside the outline.
        mTextPaint.setShadowLayer(0, 0, 0, 0);
        super.onDraw(canvas);
    }

    /**
     * 如果不设置该函数,无论如何setTextColor都不会生效,直到textview的颜色状态改变；
     *
     * @param color
     */
    private void setTextColorUseReflection(int color) {
        Field textColorField;
        try {
            // TextView's onDraw sets the paint colour from its private mCurTextColor, so that
            // field is written directly. If it is missing or cannot be set, the stack trace is
            // printed and only the paint colour changes.
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mTextPaint.setColor(color);
    }

    /**
     * Does not pass the colour to TextView; it only reaches the view through the reflective write
     * during the next onDraw.
     */
    @Override public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mStrokeColor = strokeColor;
        invalidate();
    }
}
