/*
 * Animates a trailing run of dots on the text, stepping through one, two, three and none every 300
 * ms while the view and its window are visible. Attaching, detaching and aggregated-visibility
 * changes call startAnimation or stopAnimation. Both share one refresh runnable posted on the
 * view, and mShouldStartAnimation tells that runnable whether to step the cycle and post itself
 * again, or to stop and leave three dots.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;

public class JumpingTextView extends StrokeTextView {

    private int mDuration;
    /**
     * Last visibility passed to onVisibilityAggregated; it starts false, so the first true report
     * starts the cycle and repeated reports are ignored.
     */
    private boolean mAggregatedIsVisible;
    private boolean mShouldStartAnimation;

    public JumpingTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public JumpingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public JumpingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        mDuration = 300;
    }

    /**
     * Does nothing unless the view and its window are both VISIBLE. Any pending tick is removed
     * before posting so only one cycle runs, and the first step comes after mDuration.
     */
    void startAnimation() {
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            mShouldStartAnimation = true;
            removeCallbacks(mRefreshRunnable);
            postDelayed(mRefreshRunnable, mDuration);
        }
    }

    /**
     * Posts one more run instead of only cancelling, so the runnable sees the cleared flag and
     * leaves the text ending in three dots.
     */
    void stopAnimation() {
        mShouldStartAnimation = false;
        removeCallbacks(mRefreshRunnable);
        post(mRefreshRunnable);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible != mAggregatedIsVisible) {
            mAggregatedIsVisible = isVisible;

            if (isVisible) {
                startAnimation();
            } else {
                stopAnimation();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            String originText = getText().toString();

            String formatText = originText.replaceAll("\\.", "");
            if (mShouldStartAnimation) {
                // Counts the dots removed, wherever they were in the text, since the replace
                // strips them all. For "Wait.." the count is 2 and the text becomes "Wait..."; at
                // 3 it becomes "Wait"; above 3 no branch matches and the text is set unchanged.
                int length = originText.length() - formatText.length();
                if (length == 0) {
                    originText = formatText + ".";
                } else if (length == 1) {
                    originText = formatText + "..";
                } else if (length == 2) {
                    originText = formatText + "...";
                } else if (length == 3) {
                    originText = "" + formatText;
                }
                setText(originText);
                removeCallbacks(mRefreshRunnable);
                postDelayed(mRefreshRunnable, mDuration);
            } else {
                formatText = formatText + "...";
                setText(formatText);
            }
        }
    };
}
