/*
 * Builds a control bar around one toggle button that expands to show extra buttons: expose self,
 * hide or show role, and help. The toggle's click handlers are registered per tag with addEvent.
 * Each handler calls showMore or hideMore, runs the slide animation, and rebinds the toggle to the
 * opposite tag; the other buttons pass their clicks to an OnControlItemClickListener. showAnim
 * works out an offset from the toggle width and the number of visible row children, slides an
 * attached layout and the buttons by it, and reports it through onShowMoreClick. setShowMore and
 * setControlBackHome switch the toggle between its expand role and its back-to-home role.
 */
package qsbk.app.werewolf.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;

public class MoreControlView extends FrameLayout {
    private MultiEventAnimateButton mControlShowMore;
    private AnimateButton mControlExposeSelf;
    private MultiEventAnimateButton mControlHideRole;
    private AnimateButton mControlHelp;

    /**
     * Layout that slides left by the offset when the bar expands; animator does nothing while it
     * is null, as after setControlBackHome.
     */
    private View mAttachActionLayout;
    /**
     * Row whose visible children getOffset counts and animator moves.
     */
    private LinearLayout rootView;

    private OnControlItemClickListener mListener;

    public MoreControlView(Context context) {
        this(context, null);
    }

    public MoreControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(final Context context) {
        // Inflated without a parent, so explicit wrap_content params are passed to addView below.
        View rootV = LayoutInflater.from(context).inflate(R.layout.control_item, null);

        rootView = (LinearLayout) (rootV.findViewById(R.id.root_view));
        mControlShowMore = (MultiEventAnimateButton) rootV.findViewById(R.id.control_show_sign);
        mControlExposeSelf = (AnimateButton) rootV.findViewById(R.id.control_expose_self);
        mControlHideRole = (MultiEventAnimateButton) rootV.findViewById(R.id.control_role_sign);
        mControlHelp = (AnimateButton) rootV.findViewById(R.id.control_help);

        mControlShowMore.addEvent(MultiEventAnimateButton.TAG_SHOW_MORE, "更多", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are made visible before showAnim so getOffset counts them.
                showMore();
                showAnim(v, true);
                mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_HIDE_MORE, R.drawable.control_hide_more);
            }
        });

        mControlShowMore.addEvent(MultiEventAnimateButton.TAG_HIDE_MORE, "收起", new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The extra buttons stay visible for 280 ms, so getOffset still counts them and
                // the 300 ms collapse animation can run on them before they are set to GONE.
                mControlShowMore.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideMore();
                    }
                }, 280);
                showAnim(v, false);
                mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_MORE, R.drawable.control_show_more);
            }
        });

        mControlShowMore.addEvent(MultiEventAnimateButton.TAG_BACK_TO_HOME, "返回大厅", new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(mListener != null)
                    mListener.onBackHomeClick(v);
            }
        });

        // Starts collapsed, in the show-more state.
        mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_MORE, R.drawable.control_show_more);

        mControlExposeSelf.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null)
                    mListener.onExposeSelfClick(v);
            }
        });

        mControlHideRole.addEvent(MultiEventAnimateButton.TAG_SHOW_ROLE, "显示身份", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onHideRoleClick(v,false);
                }
                mControlHideRole.showAndBindEventType(MultiEventAnimateButton.TAG_HIDE_ROLE, R.drawable.control_hide_role);
            }
        });

        mControlHideRole.addEvent(MultiEventAnimateButton.TAG_HIDE_ROLE, "隐藏身份", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onHideRoleClick(v,true);
                }
                mControlHideRole.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_ROLE, R.drawable.control_show_role);
            }
        });

        // The role button starts in the hide state, so its first click reports hide as true and
        // then rebinds the button to show. The button stays GONE until the bar expands.
        mControlHideRole.showAndBindEventType(MultiEventAnimateButton.TAG_HIDE_ROLE, R.drawable.control_hide_role);
        mControlHideRole.setVisibility(GONE);

        mControlHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onHelpClick(v);
                }
            }
        });
        // Read once here; a value of 1 allows the expose-self button, and any other value keeps it
        // hidden whatever setExposeSelfVisible receives.
        mWolfSuicideVisible = PreferenceUtils.instance().getInt("game_wolf_suicide_visible", 0) == 1;
        // Keeps the inflated layout as the only child.
        if(getChildCount() > 0)
            removeAllViews();
        addView(rootV, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * 展开和收起动画
     */
    private void showAnim(View v, boolean show) {
        // A zero offset means at most one row child is visible, or the toggle has not been laid
        // out yet and its width is 0; nothing is animated or reported then.
        int offset = getOffset();
        if (offset <= 0) {
            return;
        }

        animator(show, offset);
        showOutsideAnim(v, show, offset);
    }

    public void showOutsideAnim(){
        int offset = getOffset();
        if(offset <= 0){
            return;
        }

        // Reports the current state without animating, treating a visible help button as expanded.
        showOutsideAnim(mControlShowMore,mControlHelp.getVisibility() == VISIBLE,offset);
    }

    private void showOutsideAnim(View v, boolean show, int offset) {
        if(mListener != null)
            mListener.onShowMoreClick(v, show, offset);
    }

    /**
     * 获得偏移量
     */
    private int getOffset() {
        int controlShowWidth = 0;
        if (mControlShowMore != null){
            controlShowWidth = mControlShowMore.getWidth();
        }
        int offsetCount = 0;
        for(int i=0; i< rootView.getChildCount(); i++){
            if(rootView.getChildAt(i).getVisibility() == VISIBLE){
                offsetCount ++;
            }
        }
        // One visible child is left out of the count. Example: with a toggle 120 wide and four
        // visible children the offset is 3 × 120 = 360; with one visible child or none it is 0.
        offsetCount = offsetCount - (offsetCount > 0 ? 1:0);
        return controlShowWidth * offsetCount;
    }

    public void setOnControlItemClickListener(OnControlItemClickListener listener){
        mListener = listener;
    }

    public OnControlItemClickListener getOnControlItemClickListener(){
        return mListener;
    }

    /**
     *  显示返回按钮
     */
    public void setControlBackHome(){
        // Runs before the attach layout is cleared, so an expanded bar still slides back; when the
        // bar is already collapsed the offset is 0 and this returns at once.
        showAnim(mControlShowMore, false);
        mAttachActionLayout = null;
        hideMore();
        setVisibility(VISIBLE);
        mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_BACK_TO_HOME, R.drawable.room_back);
    }

    /**
     * 显示更多按钮
     */
    public void setShowMore(View attach){
        // The given layout is what animator slides; hideMore collapses the bar without animation.
        mAttachActionLayout = attach;
        hideMore();
        setVisibility(VISIBLE);
        mControlShowMore.showAndBindEventType(MultiEventAnimateButton.TAG_SHOW_MORE, R.drawable.control_show_more);
    }

    private boolean mWolfSuicideVisible;
    private boolean mExposeSelfVisible;

    /**
     *  设置狼人自爆按钮的可见性
     */
    public void setExposeSelfVisible(boolean val){
        // Takes effect at once only while the bar is expanded, judged by the help button being
        // visible; otherwise showMore uses the stored value on the next expand.
        mExposeSelfVisible = mWolfSuicideVisible && val;
        if(mControlHelp.getVisibility() == VISIBLE){
            mControlExposeSelf.setVisibility(!mExposeSelfVisible ? GONE : VISIBLE);
        }
    }

    /**
     * 显示更多
     */
    private void showMore(){
        if(mExposeSelfVisible)
            mControlExposeSelf.setVisibility(VISIBLE);
        mControlHideRole.setVisibility(VISIBLE);
        mControlHelp.setVisibility(VISIBLE);
    }

    private void hideMore(){
        mControlExposeSelf.setVisibility(GONE);
        mControlHideRole.setVisibility(GONE);
        mControlHelp.setVisibility(GONE);
    }

    private void animator(boolean show, int offset){
        if(mAttachActionLayout != null && mControlShowMore != null && rootView != null){
            // Stays disabled until the animator set ends, so a second tap cannot start an
            // overlapping animation.
            mControlShowMore.setEnabled(false);
            int translationXFrom = show ? 0 : -offset;
            int translationXTo = show ? -offset : 0;
            int width = mControlShowMore.getWidth();
            // Because getOffset multiplies the toggle width, this gives back the visible-children
            // count minus one.
            int widthCount = offset / width;
            List<Animator> aAnimators = new ArrayList<>();
            ObjectAnimator reportAnimator = ObjectAnimator.ofFloat(mAttachActionLayout, "translationX", translationXFrom, translationXTo);
            aAnimators.add(reportAnimator);


            // Visible children get steps counting down from widthCount in row order, so earlier
            // ones slide in from farther right, and the last visible child is not animated.
            // Example: four visible children, width 120: steps 3, 2 and 1 start at 360, 240 and
            // 120 when expanding and all end at 0.
            int step = widthCount;

            for(int i=0; i<rootView.getChildCount(); i++){
                View view = rootView.getChildAt(i);
                if(view.getVisibility() == VISIBLE && step > 0){
                    //只有在可见的时候才修改位置
                    int fromX = step * width;
                    fromX = show ? fromX : 0;
                    int toX = step * width;
                    toX = show ? 0 : toX;

                    ObjectAnimator showMoreAnimator = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
                    aAnimators.add(showMoreAnimator);

                    // Fades in from 0.1 when expanding and fades out to 0.1 when collapsing.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", show ? 0.1f : 1f, show ? 1f : 0.1f);
                    aAnimators.add(alphaAnimator);

                    step--;
                }
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(aAnimators);
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mControlShowMore.setEnabled(true);
                }
            });
            animatorSet.start();
        }
    }

    public MultiEventAnimateButton getShowMoreButton(){
        return mControlShowMore;
    }

    /**
     * Clears the listener so no further callbacks fire, releases each button, and empties the row.
     */
    public void release(){
        mListener = null;
        mControlShowMore.release();
        mControlHideRole.release();
        mControlExposeSelf.release();
        mControlHelp.release();
        rootView.removeAllViews();
    }

    public interface OnControlItemClickListener{
        /**
         * offset is the distance in pixels the bar moves; show is true when the bar expands.
         */
        void onShowMoreClick(View v, boolean show, int offset);
        void onHideRoleClick(View v,boolean hide);
        void onExposeSelfClick(View v);
        void onHelpClick(View v);
        void onBackHomeClick(View v);
    }
}
