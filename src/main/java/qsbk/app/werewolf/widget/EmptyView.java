/*
 * Shows a placeholder with an optional tip text and an optional action button. Both come from one
 * layout inflated at construction, and setContent decides which of the two parts is shown.
 */
package qsbk.app.werewolf.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import qsbk.app.werewolf.R;

public class EmptyView extends FrameLayout {
    private TextView emptyTips;
    private AnimateButton emptyAction;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
        emptyTips = (TextView) rootView.findViewById(R.id.empty_tips);
        emptyTips.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        emptyAction = (AnimateButton) rootView.findViewById(R.id.empty_action);
        emptyAction.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
        // Clears any existing children so the inflated layout is the only child, filling this
        // frame in both directions.
        if (getChildCount() > 0) removeAllViews();
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(String tips, String actionText, OnClickListener listener) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the tip with GONE, and
        // the hidden tip takes no space.
        if (!TextUtils.isEmpty(tips)) {
            emptyTips.setText(tips);
            emptyTips.setVisibility(VISIBLE);
        } else {
            emptyTips.setVisibility(GONE);
        }
        // The button shows only when both a label and a listener are given; a label with a null
        // listener hides it, and any earlier listener stays attached to the hidden button.
        if (!TextUtils.isEmpty(actionText) && listener != null) {
            emptyAction.setText(actionText);
            emptyAction.setOnClickListener(listener);
            emptyAction.setVisibility(VISIBLE);
        } else {
            emptyAction.setVisibility(GONE);
        }
    }

    public void setTextColor(int textColor) {
        emptyTips.setTextColor(textColor);
    }
}
