/*
 * Intercepts vertical drags on its content child. onInterceptTouchEvent records the down point
 * and, through startDragIfPulled, takes over the gesture once the finger has moved past the touch
 * slop toward an edge the child cannot scroll past. From then on onTouchEvent shifts the child by
 * half the finger travel, and on release it either starts a refresh or springs the child back.
 * mDownY, mDragging, mDragDirection and mDragOffset carry one gesture across both methods, while
 * mRefreshing and mDirection last until setRefreshing(false).
 */
package qsbk.app.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Holds one scrolling child. Pulling it down at its top asks for a refresh (TOP); pulling it up at
 * its end asks for more (BOTTOM). A pull longer than the trigger distance starts refreshing and
 * reports its direction; a spinner shows at that edge until setRefreshing(false).
 */
public class SwipeRefreshLayoutBoth extends FrameLayout {

    public enum SwipeRefreshLayoutDirection {
        TOP, BOTTOM
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayoutDirection direction);
    }

    /**
     * The child moves half as far as the finger. The release check scales the trigger by the same
     * rate, so the finger itself must travel the full trigger distance.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int TRIGGER_DISTANCE_DP = 64;

    private final int mTouchSlop;
    private final int mTriggerDistance;
    private final ProgressBar mTopProgress;
    private final ProgressBar mBottomProgress;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;
    /**
     * Only startRefresh changes this away from TOP, so a refresh turned on from outside shows the
     * top spinner.
     */
    private SwipeRefreshLayoutDirection mDirection = SwipeRefreshLayoutDirection.TOP;
    /**
     * Stays null until the first drag starts, and is read only while mDragging is true.
     */
    private SwipeRefreshLayoutDirection mDragDirection;
    private boolean mDragging;
    private float mDownY;
    private float mDragOffset;

    public SwipeRefreshLayoutBoth(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBoth(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Converts 64dp to pixels, truncating: density 1.5 gives 96 px, density 3 gives 192 px.
        mTriggerDistance = (int) (TRIGGER_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        mTopProgress = addProgress(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mBottomProgress = addProgress(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Adds a 36dp indeterminate spinner, hidden until a refresh, pinned to the given edge. Both
     * spinners join before any inflated child, so they are children 0 and 1.
     */
    private ProgressBar addProgress(Context context, int gravity) {
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        addView(progress, new LayoutParams(size, size, gravity));
        return progress;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The spinners were added before the inflated child: draw them over it.
        bringChildToFront(mTopProgress);
        bringChildToFront(mBottomProgress);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * The direction of the refresh going on; TOP when it was not started by a pull up.
     */
    public SwipeRefreshLayoutDirection getDirection() {
        return mDirection;
    }

    /**
     * Ending a refresh puts the direction back to TOP.
     */
    public void setRefreshing(boolean refreshing) {
        // Turning refresh on does not call the listener, and the spinner shown follows whatever
        // mDirection holds at that moment.
        mRefreshing = refreshing;
        if (!refreshing) {
            mDirection = SwipeRefreshLayoutDirection.TOP;
        }
        mTopProgress.setVisibility(refreshing && mDirection == SwipeRefreshLayoutDirection.TOP ? VISIBLE : GONE);
        mBottomProgress.setVisibility(refreshing && mDirection == SwipeRefreshLayoutDirection.BOTTOM ? VISIBLE : GONE);
    }

    /**
     * The first child that is not a spinner; any further content children are neither checked nor
     * moved. Null when there is no content child, which the touch guards check before anything
     * else.
     */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mTopProgress && child != mBottomProgress) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, no gesture is taken, so a new pull cannot start until
        // setRefreshing(false).
        if (!isEnabled() || mRefreshing || getTarget() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once this returns true the child gets ACTION_CANCEL and later events of the
                // gesture go to onTouchEvent.
                startDragIfPulled(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing || getTarget() == null) {
            return false;
        }
        // Computed before the switch; on ACTION_DOWN it uses the previous mDownY, but that value
        // is not used there.
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                // Claiming the down lets this view receive the rest of a gesture that no child
                // consumed.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures that reach here without the intercept having started a drag,
                // such as when no child consumed the down.
                if (!mDragging) {
                    startDragIfPulled(dy);
                }
                if (mDragging) {
                    // Clamped to the pull side: for TOP, dy = 100 gives 50 px, but a finger moved
                    // back above the start (dy = -20) gives 0, not -10.
                    mDragOffset = mDragDirection == SwipeRefreshLayoutDirection.TOP
                            ? Math.max(0, dy * DRAG_RATE) : Math.min(0, dy * DRAG_RATE);
                    getTarget().setTranslationY(mDragOffset);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // At density 2 the trigger is 128 px, so |mDragOffset| must reach 64 px, that is,
                // 128 px of finger travel.
                if (mDragging && Math.abs(mDragOffset) >= mTriggerDistance * DRAG_RATE) {
                    startRefresh(mDragDirection);
                }
                // Runs after a started refresh too: the child springs back while the spinner
                // shows.
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never triggers a refresh, however far it went.
                endDrag();
                return true;
        }
        return true;
    }

    /**
     * A pull counts only where the child cannot scroll on in that direction.
     */
    private void startDragIfPulled(float dy) {
        View target = getTarget();
        // canScrollVertically(-1) false means the child is at its top. The slop is compared
        // against total travel since the down, and it must be strictly exceeded.
        if (dy > mTouchSlop && !target.canScrollVertically(-1)) {
            mDragging = true;
            mDragDirection = SwipeRefreshLayoutDirection.TOP;
        } else if (dy < -mTouchSlop && !target.canScrollVertically(1)) {
            mDragging = true;
            mDragDirection = SwipeRefreshLayoutDirection.BOTTOM;
        }
        // If neither test passes, mDragging keeps its previous value.
        if (mDragging) {
            mDragOffset = 0;
        }
    }

    private void endDrag() {
        mDragging = false;
        mDragOffset = 0;
        // Callers run only after the null-target guard, so getTarget is non-null here.
        getTarget().animate().translationY(0).setDuration(200).start();
    }

    private void startRefresh(SwipeRefreshLayoutDirection direction) {
        // The direction is set before setRefreshing so the matching spinner shows, and
        // isRefreshing is already true inside the listener callback.
        mDirection = direction;
        setRefreshing(true);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(direction);
        }
    }
}
