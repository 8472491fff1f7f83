/*
 * Text view that draws its content rotated by a degree value, read from the degree styled
 * attribute (default 0) or set later through setDegree.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import qsbk.app.werewolf.R;

/**
 * 倾斜文本控件
 */

public class LeanTextView extends TextView{

    private int mDegree;

    public LeanTextView(Context context) {
        this(context,null);
    }

    public LeanTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LeanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LeanTextView);
        mDegree = typedArray.getInt(R.styleable.LeanTextView_degree,0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(),getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotates about the view's centre, in degrees. Only drawing is rotated, so the measured
        // size stays that of the unrotated text. The save/restore pair keeps the rotation from
        // carrying over to later drawing on the canvas.
        canvas.rotate(mDegree, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setDegree(int degree) {
        mDegree = degree;
        // Redraws so the new angle shows without a relayout.
        invalidate();
    }

    public int getDegree() {
        return mDegree;
    }
}
