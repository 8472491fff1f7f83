/*
 * Image view whose measured height is its width times a ratio read from XML, 0.5625 by default;
 * both sizes are passed on as exact specs before the normal image measurement.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import qsbk.app.werewolf.R;

/**
 * 高度按宽度乘以比例计算，默认比例 0.5625
 */
public class RatioImageView extends AppCompatImageView {
    private float ratio;

    public RatioImageView(Context context) {
        super(context);
        init(null, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyle, 0);
        ratio = a.getFloat(R.styleable.RatioImageView_ratio, 0.5625f);
        a.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size of the width spec whatever its mode, and forces it as the exact width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rounds to the nearest pixel: width 1080 × 0.5625 = 607.5, plus 0.5 gives 608.
        int height = (int) (width * ratio + 0.5f);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
