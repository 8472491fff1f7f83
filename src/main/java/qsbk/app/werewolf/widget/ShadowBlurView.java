/*
 * Draws a circle outline in one colour with a blurred glow outside it, centred in the view.
 * Colour, outline width and blur radius come from XML attributes with built-in defaults. The view
 * uses a software layer, set in init and again each time it becomes visible, so the BlurMaskFilter
 * takes effect.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.werewolf.R;

/**
 * 绘制模糊阴影，圆形
 */
public class ShadowBlurView extends View {
    //阴影颜色
    private int blurColor = 0xFFFF0000;
    //模糊半径
    private float blurRadius = 10;
    //模糊边框
    private float blurBorder = 6;

    public ShadowBlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public ShadowBlurView(Context context) {
        this(context, null);
    }

    public ShadowBlurView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShadowBlur, defStyleAttr, 0);
        blurColor = a.getColor(R.styleable.ShadowBlur_blurColor, blurColor);
        // Dimensions are read as float pixels, so XML values are converted, while the field
        // defaults 10 and 6 are used as raw pixels.
        blurBorder = a.getDimension(R.styleable.ShadowBlur_blurBorder, blurBorder);
        blurRadius = a.getDimension(R.styleable.ShadowBlur_blurRadius, blurRadius);
        a.recycle();
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        // Reapplies the software layer each time the view becomes visible, not only at
        // construction.
        if (isVisible)
            setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //正方形展开
        float width = getWidth();
        float height = getHeight();
        float radius;
        // The radius fits the shorter side, minus the padding on that axis and the blur radius, so
        // the glow stays inside the view; e.g. 100×80 with no padding and blur 10 gives 80 / 2 -
        // 10 = 30.
        if (width > height) {
            radius = height / 2 - getPaddingTop() - getPaddingBottom() - blurRadius;
        } else {
            radius = width / 2 - getPaddingLeft() - getPaddingRight() - blurRadius;
        }
        //通过画笔绘图
        Paint paint = new Paint();
        // A fresh Paint per frame: the outline is stroked first, then the same paint switches to
        // fill with an OUTER blur, so only the glow outside the circle is painted and the inside
        // stays clear.
        paint.setAntiAlias(true);
        paint.setColor(blurColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(blurBorder);
        canvas.drawCircle(width / 2, height / 2, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER));
        canvas.drawCircle(width / 2, height / 2, radius, paint);
    }
}
