/*
 * Cycles through a list of strings in a TextSwitcher, replacing the text every 4 seconds with
 * push-up in and out animations. A single Handler runnable drives the loop: each tick calls
 * update, which shows the next string and wraps the index, then the runnable posts itself again.
 * setData, startNow and attaching to a window restart the loop, while stop and detaching cancel
 * it. Child text views come from makeView, which uses the stored colour and size.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

import qsbk.app.werewolf.R;

public class MarqueeTextSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private static final long DELAY = 4000;
    private List<String> mMarquees;
    private int mTextColor = sTextColor;
    private int mTextSize = 12;
    private boolean mAttach = false;
    private int mMarqueeIndex = 0;
    /**
     * Static, so it is set when the class loads, and the instance initialiser of mTextColor
     * already sees it.
     */
    private static final int sTextColor = Color.parseColor("#9599C6");
    private static final int[] ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.textColor
    };

    public MarqueeTextSwitcher(Context context) {
        super(context);
        init();
    }

    public MarqueeTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        // mTextSize is in sp, as makeView's setTextSize takes it.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        mTextSize = Math.round(typedArray.getDimension(0, mTextSize * scaledDensity) / scaledDensity);
        // Indices 0 and 1 follow the order of ATTRS.
        mTextColor = typedArray.getColor(1, mTextColor);
        typedArray.recycle();
        // Runs after the attributes are read so the children that setFactory makes through
        // makeView get the styled size and colour.
        init();
    }

    private void init() {
        setFactory(this);
        setInAnimation(getContext(), R.anim.push_up_in);
        setOutAnimation(getContext(), R.anim.push_up_out);
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            // Posts itself again even when the list is null or empty, so the loop keeps ticking
            // until its callbacks are removed.
            mHandler.postDelayed(this, DELAY);
        }
    };

    public void stop() {
        mHandler.removeCallbacks(mRunnable);
    }

    public boolean startNow() {
        // Posts nothing for a null or empty list. Returns whether the loop started. A pending tick
        // is cleared first so only one loop runs.
        if (mMarquees != null && mMarquees.size() > 0) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
            return true;
        } else
            return false;
    }

    public void setData(List<String> data) {
        mMarquees = data;
        mHandler.removeCallbacks(mRunnable);
        // Turns off the in-animation for the first view shown.
        setAnimateFirstView(false);
        // mMarqueeIndex is not reset, so the new list carries on from the old position, and update
        // clamps it to 0 if it is past the end.
        mHandler.postDelayed(mRunnable, 100);
    }

    public void update() {
        if (mMarquees != null && mMarquees.isEmpty() == false) {
            // Example with three strings: indices 0, 1 and 2 are shown, the index then becomes 3,
            // and the next tick resets it to 0.
            mMarqueeIndex = mMarqueeIndex < mMarquees.size() ? mMarqueeIndex : 0;
            setText(mMarquees.get(mMarqueeIndex));
            ++mMarqueeIndex;
        }
    }

    @Override
    public View makeView() {
        TextView t = new TextView(getContext());
        t.setSingleLine(false);
        t.setGravity(Gravity.CENTER_HORIZONTAL);
        t.setTextColor(mTextColor);
        t.setTextSize(mTextSize);
        return t;
    }

    private Handler mHandler = new Handler();

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mRunnable);
        mAttach = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop 10 ms after the first attach since the last detach.
        if (mAttach == false) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 10);
        }
        mAttach = true;
    }
}
