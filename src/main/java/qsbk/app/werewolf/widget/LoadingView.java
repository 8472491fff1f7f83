/*
 * Centred loading panel that inflates a layout holding a progress spinner and a tip label. Its
 * setters change the tip text or switch the panel to a dark colour scheme.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.AppUtils;

public class LoadingView extends LinearLayout {
    private View mContainer;
    private ProgressBar mLoadingProgress;
    private TextView mLoadingTips;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Clears children first so the inflated container is the only child.
        removeAllViews();
        setGravity(Gravity.CENTER);
        // Inflated without a parent, so the XML root's layout params are not applied, and the
        // explicit wrap_content params in addView size it instead.
        mContainer = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        mLoadingProgress = (ProgressBar) mContainer.findViewById(R.id.loading_progress);
        mLoadingTips = (TextView) mContainer.findViewById(R.id.loading_tips);
        addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        mLoadingTips.setText(message);
    }

    /**
     * Swaps the container background, the spinner drawable and the tip colour to their black
     * variants together.
     */
    public void setBlackStyle() {
        mContainer.setBackgroundResource(R.drawable.bg_loading_view_black);
        mLoadingProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.bg_loading_drawable_black));
        mLoadingTips.setTextColor(AppUtils.getColor(R.color.transparent_60_percent_white));
    }
}
