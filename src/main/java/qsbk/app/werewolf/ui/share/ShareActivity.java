/*
 * Bottom share sheet that shows share targets in a grid and runs the action for the tapped one.
 * initData takes the Share from the intent unless a subclass already set mShare, then builds the
 * target list from the "from" tag. It fills a ShareAdapter, requests the share picture on the
 * handler and animates the grid into view. A tap maps the item's result code through
 * doShareItemClicked to an inherited share method or a local one. Sina hands off to
 * WbShareActivity and copy uses the clipboard. launch and finish pair roll-up and roll-down
 * transitions.
 */
package qsbk.app.werewolf.ui.share;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.core.adapter.ShareAdapter;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.SuperToast;

public class ShareActivity extends BaseShareActivity implements ShareAdapter.OnShareItemClickListener {
    private TextView mShareTo;
    private GridView mGridView;
    private Button mCancelShare;
    private ShareAdapter mAdapter;
    /**
     * Read from the "hide" extra ahead of super.onCreate, so the flag is in place before any
     * base-class setup runs.
     */
    private boolean needHideNavigationBar;
    private AnimatorSet mShareAnimSet;

    /**
     * Passes a null source tag, which gives the default list of six targets.
     */
    public static void launch(Context from, Share share, boolean needHideNavigationBar) {
        launch(from, share, null, needHideNavigationBar);
    }

    public static void launch(Context from, Share share, String shareFrom, boolean needHideNavigationBar) {
        Intent intent = new Intent(from, ShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("share", share);
        // The tag goes in through putSerializable and is read back with getStringExtra. This works
        // because the stored object is a String.
        bundle.putSerializable("from", shareFrom);
        bundle.putBoolean("hide", needHideNavigationBar);
        intent.putExtras(bundle);
        from.startActivity(intent);
        if (from instanceof BaseActivity) {
            ((BaseActivity) from).overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needHideNavigationBar = getIntent().getBooleanExtra("hide", false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mShareTo = (TextView) findViewById(R.id.tv_share_to);
        mGridView = (GridView) findViewById(R.id.live_grid);
        mCancelShare = (Button) findViewById(R.id.bt_cancel_share);
        // Starts fully transparent. The animation fades it from 0.8 to 1, so it appears at 0.8
        // once the animation begins.
        mCancelShare.setAlpha(0f);
        mShareTo.setTypeface(FontUtils.getMFTongXinFont());
        mCancelShare.setTypeface(FontUtils.getMFTongXinFont());
        mCancelShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Intent data = getIntent();
        // Keeps an mShare a subclass set before calling here, as ScreenImageShareActivity does.
        if (mShare == null) {
            mShare = (Share) data.getSerializableExtra("share");
        }
        mFrom = data.getStringExtra("from");
        if (mShare == null) {
            finish();
        }

        buildShareItems();
        mAdapter = new ShareAdapter(this, mShareItems, true, this);
        // Uses min(item count, 4) columns. For example, "private_room" gives 2 items in 2 columns,
        // and the default list gives 6 items in 4 columns over two rows.
        mGridView.setNumColumns(mShareItems.size() < 4 ? mShareItems.size() : 4);
        mGridView.setAdapter(mAdapter);
        // Posted to mHandler, so the picture fetch starts after initData and the rest of the
        // current setup have returned.
        getShareThumbBitmapIfNull();
        animShare();
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return needHideNavigationBar;
    }

    private void getShareThumbBitmapIfNull() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                getShareBitmapFromUrl(getSharePicUrl());
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the roll-down exit applies to every close path, including the
        // cancel button, share handlers and subclasses.
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    /**
     * Each ShareItem's third argument is the result code that doShareItemClicked switches on. Grid
     * order follows insertion order, not the codes. "private_room" gets WeChat and QQ.
     * "screen_share" adds timeline and Sina but no Qzone or copy. Any other tag gets all six.
     */
    protected void buildShareItems() {
        mShareItems = new ArrayList<>();
        if ("private_room".equals(mFrom)) {
            mShareItems.add(new ShareItem(getShareItemWechat(), getString(R.string.share_wechat_friend), 1));
            mShareItems.add(new ShareItem(getShareItemQQ(), getString(R.string.share_qq_friend), 4));
        } else if ("screen_share".equals(mFrom)) {
            mShareItems.add(new ShareItem(getShareItemWechat(), getString(R.string.share_wechat_friend), 1));
            mShareItems.add(new ShareItem(getShareItemQQ(), getString(R.string.share_qq_friend), 4));
            mShareItems.add(new ShareItem(getShareItemWechatTimeline(), getString(R.string.share_friend_circle), 2));
            mShareItems.add(new ShareItem(getShareItemSina(), getString(R.string.share_sina_weibo), 3));
        } else {
            mShareItems.add(new ShareItem(getShareItemWechat(), getString(R.string.share_wechat_friend), 1));
            mShareItems.add(new ShareItem(getShareItemWechatTimeline(), getString(R.string.share_friend_circle), 2));
            mShareItems.add(new ShareItem(getShareItemQQ(), getString(R.string.share_qq_friend), 4));
            mShareItems.add(new ShareItem(getShareItemQzone(), getString(R.string.share_qq_zone), 5));
            mShareItems.add(new ShareItem(getShareItemSina(), getString(R.string.share_sina_weibo), 3));
            mShareItems.add(new ShareItem(getShareItemCopy(), getString(R.string.share_copy_link), 6));
        }
    }

    public static int getShareItemWechatTimeline() {
        return R.drawable.ic_share_wechat_timeline;
    }

    public static int getShareItemWechat() {
        return R.drawable.ic_share_wechat;
    }

    public static int getShareItemQQ() {
        return R.drawable.ic_share_qq;
    }

    public static int getShareItemQzone() {
        return R.drawable.ic_share_qzone;
    }

    public static int getShareItemSina() {
        return R.drawable.ic_share_sina_weibo;
    }

    public static int getShareItemCopy() {
        return R.drawable.ic_share_copy;
    }

    public static int getShareItemMore() {
        return R.drawable.ic_share_more;
    }

    @Override
    public void onShareItemClicked(int position) {
        // The position indexes mShareItems, which is the same list given to the adapter, so grid
        // positions and list indices match.
        ShareItem shareItem = mShareItems.get(position);
        doShareItemClicked(shareItem.resultCode);
    }

    /**
     * Codes: 1 WeChat friend, 2 WeChat timeline, 3 Sina Weibo, 4 QQ, 5 Qzone, 6 copy link, 9
     * system chooser. Any other code does nothing.
     */
    public void doShareItemClicked(int resultCode) {
        switch (resultCode) {
            case 1:
                shareToWechat();
                break;
            case 2:
                shareToWechatTimeline();
                break;
            case 4:
                shareToQQ();
                break;
            case 5:
                shareToQzone();
                break;
            case 3:
                doShareSina();
                break;
            case 6:
                shareToCopy();
                break;
            case 9:
                shareToMore();
                break;
            default:
                break;
        }
    }

    private void doShareSina() {
        // An empty tag is passed on as "default". "screen_share" passes through, which makes
        // WbShareActivity decode the file at mShare.imageUrl. The sheet closes right after the
        // hand-off.
        WbShareActivity.launch(this, mShare, TextUtils.isEmpty(mFrom) ? "default" : mFrom, needHideNavigationBar);
        finish();
    }

    private void shareToCopy() {
        // Copies the text from getShareText("copy"), reports the "copy" share type and closes the
        // sheet.
        ClipData clip = ClipData.newPlainText("data", getShareText("copy"));
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        SuperToast.show(R.string.share_copy_success);
        toSetShareType("copy");
        finish();
    }

    private void shareToMore() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getShareText("more"));
        // Unlike copy and Sina, this path does not finish, so the sheet stays open behind the
        // chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        toSetShareType("more");
    }

    @Override
    protected boolean isNeedImmersiveStatusBar() {
        return true;
    }

    @Override
    protected int getNavigationBarColor() {
        return DeviceUtils.isXiaoMiMix() ? R.color.white : R.color.black;
    }

    @Override
    protected void onDestroy() {
        // Cancelled on destroy so the animators stop driving views of a finished activity.
        if (mShareAnimSet != null) {
            mShareAnimSet.cancel();
            mShareAnimSet = null;
        }
        super.onDestroy();
    }

    /**
     * 分享动画
     */
    private void animShare() {
        // Builds the set once and restarts it on later calls. The grid first moves from fromTop to
        // toTop - 15. Then it settles from toTop - 15 to toTop while the cancel button fades from
        // 0.8 to 1. setDuration on the set gives each step 150 ms. For example, if getTop and
        // getBottom both read 0, the grid moves from 450 to -15 and then to 0.
        if (mShareAnimSet == null) {
            mShareAnimSet = new AnimatorSet();
            int height = mGridView.getBottom();
            int deviation = 400 + 50;
            int fromTop = height + deviation;//起始值
            int toTop = mGridView.getTop();//终点值
            ObjectAnimator translateY = ObjectAnimator.ofFloat(mGridView, "translationY", toTop - 15, toTop);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(mCancelShare, "alpha", 0.8f, 1f);
            mShareAnimSet.play(translateY).with(alpha);
            ObjectAnimator translateYBack = ObjectAnimator.ofFloat(mGridView, "translationY", fromTop, toTop - 15);
            mShareAnimSet.play(translateY).after(translateYBack);
            mShareAnimSet.setInterpolator(new AccelerateDecelerateInterpolator());
            mShareAnimSet.setDuration(150);
            mShareAnimSet.start();
        } else {
            mShareAnimSet.start();
        }
    }
}
