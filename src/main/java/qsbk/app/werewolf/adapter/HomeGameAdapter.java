/*
 * Binds the home screen's game-area cards and runs the decorations on two of them. Each bind
 * resets a recycled card's overlays, picks a placeholder image by area code, and dims cards that
 * are closed or above the logged-in user's level. It also keeps weak references to the ranking
 * card's holder and the private card's free view. startAnim reads those references: it starts two
 * border lights on the ranking card, top chaining to right and bottom to left, each looping back,
 * plus a star, with every step posted on a main-looper handler 320 ms after the last ends, and it
 * plays the free view's frame animation. stopAnim clears the shared mAnimStarted flag and cancels
 * running sets and queued steps, and the cards must be bound before startAnim for anything to run.
 */
package qsbk.app.werewolf.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.widget.ProgressView;

public class HomeGameAdapter extends RecyclerView.Adapter<HomeGameAdapter.HomeGameViewHolder> {

    private Context mContext;
    private List<HomeGameItem> gameItems;
    private OnItemClickListener mOnItemClickedListener;

    /**
     * Only the most recently bound ranking holder is kept. Binding another ranking item replaces
     * it, and the holder taking another card clears it.
     */
    private WeakReference<HomeGameViewHolder> mRankingViewHolderRef;
    /**
     * Last bound private-area free view, read by startAnim and stopAnim. Each private bind
     * overwrites it and no code clears it, and being weak it never by itself keeps the view from
     * being collected.
     */
    private WeakReference<FrameAnimationView> mFreeViewRef;

    /**
     * Set by startAnim and cleared by stopAnim. startAnim skips repeat calls while it is set, and
     * each end callback queues the next loop step only while it is set; volatile because the end
     * callbacks read it outside the synchronized methods.
     */
    private volatile boolean mAnimStarted;

    /**
     * The running light and star sets, and the handler that queues each loop's next step, so the
     * loops can be ended at once.
     */
    private final List<Animator> mRunningAnims = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 37 dp in pixels, about 111 at density 3; half of it, 55, offsets where each light's
     * translation starts and ends.
     */
    private final int mWidth;
    private final int mHeight;

    public HomeGameAdapter(Context context, List<HomeGameItem> gameItems, OnItemClickListener listener) {
        this.mContext = context;
        this.gameItems = gameItems;
        this.mOnItemClickedListener = listener;

        mWidth = ScreenUtils.dp2Px(37);
        mHeight = ScreenUtils.dp2Px(2);
    }

    @Override
    public HomeGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_game_item, parent, false);
        return new HomeGameViewHolder(v, mOnItemClickedListener);
    }

    @Override
    public void onBindViewHolder(HomeGameViewHolder holder, int position) {
        HomeGameItem gameItem = gameItems.get(position);
        // Every overlay starts hidden because holders are recycled; GONE rather than VISIBLE also
        // lets startCommonAnim start a light or star on this view again.
        holder.runningStar.setVisibility(View.GONE);
        holder.runningLightLeft.setVisibility(View.GONE);
        holder.runningLightTop.setVisibility(View.GONE);
        holder.runningLightRight.setVisibility(View.GONE);
        holder.runningLightBottom.setVisibility(View.GONE);
        HomeGameViewHolder rankingHolder = mRankingViewHolderRef != null ? mRankingViewHolderRef.get() : null;
        if (rankingHolder != null && (rankingHolder == holder) != GameUtils.isRankingArea(gameItem.code)) {
            // The lights run on the holder that last showed the ranking card, so they end when it
            // takes another card or the ranking card moves to another holder.
            mRankingViewHolderRef = null;
            cancelLights();
        }

        holder.gameArea.setText(gameItem.name);
        holder.gameDesc.setText(gameItem.desc);
        holder.gamePrize.setVisibility(View.GONE);
        holder.gameProgress.setVisibility(View.GONE);

        holder.gameTime.setVisibility(View.GONE);
        holder.gameClock.setVisibility(View.GONE);
        holder.runningFree.setVisibility(GameUtils.isPrivateArea(gameItem.code) ? View.VISIBLE : View.GONE);

        int defaultImage;
        Drawable defaultDrawable;
        // Area checks run in this order and the first match wins; a code matching none gets the
        // generic bg_image placeholder and records no reference.
        if(GameUtils.isHappyArea(gameItem.code)){
            defaultImage = R.drawable.ic_home_happy;
            defaultDrawable = ImageManager.getInstance().getHomeHappyDrawable();
        }else if(GameUtils.isStandardArea(gameItem.code)){
            defaultImage = R.drawable.ic_home_standard;
            defaultDrawable = ImageManager.getInstance().getHomeStandardDrawable();

        }else if(GameUtils.isPrivateArea(gameItem.code)){
            defaultImage = R.drawable.ic_home_private;
            defaultDrawable = ImageManager.getInstance().getHomePrivateDrawable();
            // Overwritten by each private card bound, so startAnim and stopAnim act on the most
            // recent one.
            mFreeViewRef = new WeakReference<>(holder.runningFree);
            holder.runningFree.setVisibility(View.VISIBLE);

        }else if(GameUtils.isRankingArea(gameItem.code)){
            defaultImage = R.drawable.ic_home_ranking;
            defaultDrawable = ImageManager.getInstance().getHomeRankingDrawable();
            // startAnim runs its lights and star on this holder, so it must be bound before
            // startAnim is called.
            mRankingViewHolderRef = new WeakReference<>(holder);
        }else{
            defaultImage = R.drawable.bg_image;
            defaultDrawable = ImageManager.getInstance().getDefaultImageDrawable();
        }
        ImageManager.getInstance().loadImage(holder.gameImage, gameItem.picUrl, defaultDrawable, 0, defaultImage, ScalingUtils.ScaleType.FIT_XY);

        //这里需要单独做处理，如果本身开放，并且等级符合，就显示。否则都不显示
        if (!gameItem.isOpen() || (gameItem.level != 0 && UserManager.getInstance().isLogin() && UserManager.getInstance().getUser().level != 0 && UserManager.getInstance().getUser().level < gameItem.level)) {
            holder.gameOpenSign.setVisibility(View.VISIBLE);
            holder.mask.setVisibility(View.VISIBLE);
            // The lock reason shows only when the item supplies one; otherwise a recycled row's
            // old reason is hidden.
            if (!TextUtils.isEmpty(gameItem.reason)) {
                holder.gameOpenTips.setVisibility(View.VISIBLE);
                holder.gameOpenTips.setText(gameItem.reason);
            } else {
                holder.gameOpenTips.setVisibility(View.GONE);
            }
        } else {
            holder.mask.setVisibility(View.GONE);
            holder.gameOpenSign.setVisibility(View.GONE);
            holder.gameOpenTips.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewAttachedToWindow(HomeGameViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Later calls do nothing until stopAnim clears the flag. If no ranking holder is bound at this
     * point no light or star starts, yet the flag stays set.
     */
    public synchronized void startAnim() {
        if (!mAnimStarted) {
            mAnimStarted = true;

            final HomeGameViewHolder holder = mRankingViewHolderRef != null ? mRankingViewHolderRef.get() : null;
            if (holder != null) {
                // Top and bottom start together; top hands to right and back, bottom to left and
                // back, so two lights run at once, each covering two edges.
                startTopAnim(holder);
                startBottomAnim(holder);
                startStarAnim(holder);
            }

            final FrameAnimationView freeView = mFreeViewRef != null ? mFreeViewRef.get() : null;
            if(freeView != null){
                startFreeAnim(freeView);
            }
        }
    }

    /**
     * One star cycle lasts 2720 ms and its end callback schedules the next 320 ms later, so while
     * the flag holds a new cycle starts about every 3040 ms.
     */
    private void startStarAnim(final HomeGameViewHolder holder) {
        final View v = holder.runningStar;
        //设置星星的位置
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        // Margins follow the image's current size: an image 1050 px wide and 363 px tall gives
        // topMargin 79 (363 × 0.22 = 79.86, truncated) and rightMargin 94.
        params.topMargin = (int) (holder.gameImage.getHeight() * 0.22f);
        params.rightMargin = (int) (holder.gameImage.getWidth() * 0.09f);
        v.setLayoutParams(params);

        ObjectAnimator rotationAnimator;
        ObjectAnimator scaleXAnimator;
        ObjectAnimator scaleYAnimator;

        // nextInt() % 30 keeps the sign, so each of the five rotation keyframes is a whole number
        // of degrees from -29 to 29; reseeding from the clock each cycle varies the wobble between
        // cycles.
        Random random = new Random(System.currentTimeMillis());
        float[] values = new float[5];
        for (int i = 0; i < values.length; i++){
            values[i] = random.nextInt() % 30;
        }
        LogUtils.d("anim", "star anim random values " + Arrays.toString(values));
        rotationAnimator = ObjectAnimator.ofFloat(v, View.ROTATION, values);
        // Sixteen keyframes about 181 ms apart (2720 / 15): the star grows from 0 to 1.2, dips to
        // 0.8, holds at 1, then swells to 1.2 and shrinks to nothing.
        scaleXAnimator = ObjectAnimator.ofFloat(v, View.SCALE_X, 0f, 1.2f, 0.8f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.2f, 0f);
        scaleYAnimator = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0f, 1.2f, 0.8f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
                1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.2f, 0f);

        startCommonAnim(v, rotationAnimator, scaleXAnimator, scaleYAnimator, 2720l, new Runnable() {
            @Override
            public void run() {
                startStarAnim(holder);
            }
        });
    }

    /**
     * Plays the frames from the free_anim assets folder with a loop delay of 6000; it uses neither
     * the flag nor the handler, and stopAnim ends it through stop().
     */
    private void startFreeAnim(FrameAnimationView freeAnim) {
        freeAnim.setFramesInAssets("free_anim");
        freeAnim.loopDelay(6000);
        freeAnim.play();
    }

    /**
     * Clears the flag, so the end callbacks post no next step, and ends the running sets and the
     * queued steps of the light and star loops.
     */
    public synchronized void stopAnim() {
        mAnimStarted = false;
        cancelLights();
        final HomeGameViewHolder holder = mRankingViewHolderRef != null ? mRankingViewHolderRef.get() : null;
        if (holder != null) {
            holder.runningLightLeft.clearAnimation();
            holder.runningLightTop.clearAnimation();
            holder.runningLightRight.clearAnimation();
            holder.runningLightBottom.clearAnimation();
            holder.runningStar.clearAnimation();
        }

        FrameAnimationView freeView = mFreeViewRef != null ? mFreeViewRef.get() : null;
        if(freeView != null){
            freeView.stop();
        }
    }

    private void cancelLights() {
        // Iterates a copy because cancelling an AnimatorSet fires onAnimationEnd, whose listener
        // removes the set from mRunningAnims during the loop.
        for (Animator anim : new ArrayList<>(mRunningAnims)) {
            anim.cancel();
        }
        // Runs after the cancels: when the flag is still set, as on a rebind, those end callbacks
        // post next steps, and this drops them along with any already queued.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void startLeftAnim(final HomeGameViewHolder holder) {
        View target = holder.itemView;
        // Left light moves upward: translationY from +55 to -(height - 55), so a 363 px card gives
        // 55 to -308; then the bottom light runs again.
        startVerticalAnim(holder.runningLightLeft, mWidth / 2, -(target.getHeight() - mWidth / 2), new Runnable() {
            @Override
            public void run() {
                startBottomAnim(holder);
            }
        });
    }

    private void startTopAnim(final HomeGameViewHolder holder) {
        View target = holder.itemView;
        // Top light moves right: translationX from -55 to width - 55, so a 1050 px card gives -55
        // to 995; then the right light runs.
        startHorizontalAnim(holder.runningLightTop, -mWidth / 2, target.getWidth() - mWidth / 2, new Runnable() {
            @Override
            public void run() {
                startRightAnim(holder);
            }
        });
    }

    private void startRightAnim(final HomeGameViewHolder holder) {
        View target = holder.itemView;
        // Right light moves down: translationY from -55 to height - 55, a 363 px card giving -55
        // to 308; then the top light runs again.
        startVerticalAnim(holder.runningLightRight, -mWidth / 2, target.getHeight() - mWidth / 2, new Runnable() {
            @Override
            public void run() {
                startTopAnim(holder);
            }
        });
    }

    private void startBottomAnim(final HomeGameViewHolder holder) {
        View target = holder.itemView;
        // Bottom light moves left: translationX from +55 to -(width - 55), a 1050 px card giving
        // 55 to -995; then the left light runs.
        startHorizontalAnim(holder.runningLightBottom, mWidth / 2, -(target.getWidth() - mWidth / 2), new Runnable() {
            @Override
            public void run() {
                startLeftAnim(holder);
            }
        });
    }

    private void startHorizontalAnim(View target, float start, float end, final Runnable next) {
        final View v = target;
        // Nine alpha keyframes 175 ms apart over 1400 ms: fully opaque from 350 to 1050 ms, with
        // scaleX peaking at 2.5 at 700 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 0.5F, 1, 1, 1, 1, 1, 0.5F, 0);
        ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(v, View.TRANSLATION_X, start, end);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(v, View.SCALE_X, 0, 2.5F, 0);

        startCommonAnim(v, alphaAnim, translationXAnim, scaleXAnim, 1400l, next);
    }

    private void startVerticalAnim(View target, float start, float end, final Runnable next) {
        final View v = target;
        // Seven alpha keyframes about 167 ms apart over 1000 ms: opaque from about 333 to 667 ms,
        // with scaleY peaking at 1 at 500 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 0, 0.5F, 1, 1, 1, 0.5F, 0);
        ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(v, View.TRANSLATION_Y, start, end);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(v, View.SCALE_Y, 0, 1f, 0);

        startCommonAnim(v, alphaAnim, translationYAnim, scaleYAnim, 1000l, next);
    }

    /**
     * A view that is already VISIBLE is skipped, which keeps one light from running twice at once.
     * After each run the view goes INVISIBLE, and the next step
     * follows 320 ms later, but only while the flag is set.
     */
    private void startCommonAnim(final View v, ObjectAnimator al, ObjectAnimator tr, ObjectAnimator sc, long duration, final Runnable next) {
        if (v.getVisibility() != View.VISIBLE) {
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(al, tr, sc);
            // Interpolator and duration set on the set override each child's, so the three run
            // linearly over one span and their keyframes fall at even intervals.
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.setDuration(duration);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Marks the view as running from the first frame, so the visibility check
                    // above refuses a second start on it.
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The end callback also runs on cancel, so this removal keeps mRunningAnims to
                    // sets still running.
                    mRunningAnims.remove(animation);
                    v.setVisibility(View.INVISIBLE);
                    if(mAnimStarted) {
                        mHandler.postDelayed(next, 320);
                    }
                }
            });

            // Registered before start so cancelLights can reach it.
            mRunningAnims.add(animatorSet);
            animatorSet.start();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards.
        return gameItems != null ? gameItems.size() : 0;
    }

    public static class HomeGameViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView gameImage;
        public TextView gameArea;
        public TextView gameDesc;
        public ImageView gamePrize;
        public ProgressView gameProgress;
        public TextView gameTime;
        public ImageView gameClock;

        public View mask;
        public ImageView gameOpenSign;
        public TextView gameOpenTips;

        public FrameAnimationView runningFree;
        public ImageView runningStar;
        public View runningLightLeft;
        public View runningLightTop;
        public View runningLightRight;
        public View runningLightBottom;

        public HomeGameViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            gameImage = (SimpleDraweeView) itemView.findViewById(R.id.game_image);

            // Minimum image size is the screen width less 10 dp, and a quarter of the height left
            // after 156 dp; at 1080 by 1920 px and density 3 that is 1050 by (1920 - 468) / 4 =
            // 363 px.
            int width = ScreenUtils.getScreenWidth() - AppUtils.dp2Int(10);
            int height = (ScreenUtils.getScreenHeight() - AppUtils.dp2Int(156)) / 4;
            gameImage.setMinimumWidth(width);
            gameImage.setMinimumHeight(height);

            gameArea = (TextView) itemView.findViewById(R.id.game_area);
            gameArea.setTypeface(FontUtils.getMFTongXinFont());
            gameDesc = (TextView) itemView.findViewById(R.id.game_desc);
            gamePrize = (ImageView) itemView.findViewById(R.id.game_prize);
            gameProgress = (ProgressView) itemView.findViewById(R.id.game_progress);

            mask = itemView.findViewById(R.id.mask);
            gameOpenSign = (ImageView) itemView.findViewById(R.id.game_open_sign);
            gameOpenTips = (TextView) itemView.findViewById(R.id.game_open_tips);

            gameTime = (TextView) itemView.findViewById(R.id.game_time);
            gameTime.setTypeface(FontUtils.getMFTongXinFont());
            gameClock = (ImageView) itemView.findViewById(R.id.game_clock);

            runningFree = (FrameAnimationView) itemView.findViewById(R.id.running_free);
            runningStar = (ImageView) itemView.findViewById(R.id.running_star);
            runningLightLeft = itemView.findViewById(R.id.running_light_left);
            runningLightTop = itemView.findViewById(R.id.running_light_top);
            runningLightRight = itemView.findViewById(R.id.running_light_right);
            runningLightBottom = itemView.findViewById(R.id.running_light_bottom);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a tap does nothing; the layout position is passed as the
                    // row index.
                    if (listener != null) {
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
