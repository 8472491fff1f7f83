/*
 * Lets the user pick up to a limit of users from two pages, friends and followed, and hands them
 * back as a SelectUsers result. A launcher passes the limit as the "count" extra, which initData
 * reads. initData then builds both fragments, routes each fragment's selection callback into
 * doSelectFriend, and attaches them to the ViewPager. doSelectFriend toggles membership in the
 * shared selectUsers list, enforces the limit, and refreshes the counter label and the confirm
 * button state. In select mode, FriendAdapter calls isSelected to paint rows. initData relies on
 * the views found in initView.
 */
package qsbk.app.werewolf.ui.friend.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.friend.BaseFriendFragment;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.widget.StrokeTextView;

/**
 * Class for select {@link WUser} friends for invited  room game
 */
public class SelectFriendActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Limit used when the caller passes none, and when the "count" extra is absent.
     */
    private static final int DEFAULT_SELECT_LIMIT_COUNT = 20;
    /**
     * Indices into both mTabs and mFragments, so both lists must keep the order friend first,
     * followed second.
     */
    private static final int TAB_FRIEND_POSITION = 0;
    private static final int TAB_FOLLOW_POSITION = 1;

    private StrokeTextView mSelectTitle;
    private StrokeTextView mSelectNumber;

    private StrokeTextView mFriendTab;
    private StrokeTextView mFollowTab;

    private Button mCancel;
    private Button mConfirm;

    private ViewPager mFriendViewPager;
    private FragmentPagerAdapter mFriendFragmentAdapter;
    private List<Fragment> mFragments;
    private List<StrokeTextView> mTabs;

    private int maxSelectCount;
    /**
     * Membership is checked with contains and remove, so two WUser objects count as the same pick
     * whenever their equals says so.
     */
    private SelectUsers selectUsers;

    /**
     * Lists are created here because initView and initData only append to them.
     */
    public SelectFriendActivity() {
        mTabs = new ArrayList<>();
        mFragments = new ArrayList<>();
    }


    /**
     * start select activity
     *
     * @param context the context of the invoker
     */
    public static void launchForResult(Context context, int requestCode) {
        launchForResult(context, DEFAULT_SELECT_LIMIT_COUNT, requestCode);
    }


    /**
     * start select activity
     *
     * @param context           present invoker's context
     * @param selectLimiteCount maximum select count before
     * @param requestCode       start request code
     */
    public static void launchForResult(Context context, int selectLimiteCount, int requestCode) {
        // Only a BaseActivity caller gets a result back and the roll-up animation. Other contexts
        // start the screen plainly, in a new task when the context is no activity, and no result
        // reaches them.
        Intent intent = new Intent(context, SelectFriendActivity.class);
        // Read back in initData; a caller that skips this gets DEFAULT_SELECT_LIMIT_COUNT.
        intent.putExtra("count", selectLimiteCount);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
            ((BaseActivity) context).overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_friend;
    }

    @Override
    protected void initView() {
        mSelectTitle = (StrokeTextView) findViewById(R.id.tv_title);
        mSelectNumber = (StrokeTextView) findViewById(R.id.tv_select_number);

        mFriendTab = (StrokeTextView) findViewById(R.id.tab_friend);
        mFollowTab = (StrokeTextView) findViewById(R.id.tab_follow);

        mCancel = (Button) findViewById(R.id.cancel_btn);
        mConfirm = (Button) findViewById(R.id.confirm_btn);


        mCancel.setTypeface(FontUtils.getMFTongXinFont());
        mConfirm.setTypeface(FontUtils.getMFTongXinFont());
        mCancel.setOnClickListener(this);
        // Selected here means that nothing has been picked yet; doConfirmSelect refuses to return
        // while the button is in this state, and doSelectFriend clears it after the first pick.
        mConfirm.setSelected(true);
        mConfirm.setOnClickListener(this);

        mSelectTitle.setTypeface(FontUtils.getMFTongXinFont());
        mSelectNumber.setTypeface(FontUtils.getMFTongXinFont());
        mFriendTab.setTypeface(FontUtils.getMFTongXinFont());
        mFollowTab.setTypeface(FontUtils.getMFTongXinFont());

        // Added in pager order, so a page index from the ViewPager finds its tab.
        mTabs.add(mFriendTab);
        mTabs.add(mFollowTab);

        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }

        mFriendViewPager = (ViewPager) findViewById(R.id.friend_container);
    }


    @Override
    protected void initData() {
        // A launch without the extra falls back to 20.
        maxSelectCount = getIntent().getIntExtra("count", DEFAULT_SELECT_LIMIT_COUNT);
        selectUsers = new SelectUsers();
        selectUsers.users = new ArrayList<>();
        // Order must match TAB_FRIEND_POSITION and TAB_FOLLOW_POSITION.
        mFragments.add(new FriendSelectFragment());
        mFragments.add(new FollowedSelectFragment());

        //设置好友选中事件侦听器
        for (Fragment fragment : mFragments) {
            ((BaseFriendFragment) fragment).setFriendSelectListener(new FriendSelectListener() {
                @Override
                public void onFriendSelect(WUser friend) {
                    doSelectFriend(friend);
                }
            });
        }
        // Returns the fragments created above rather than new ones, so the listeners set on them
        // stay attached.
        mFriendFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mFriendViewPager.setAdapter(mFriendFragmentAdapter);
        // Swiping also updates the tabs, not only tapping them.
        mFriendViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // All tabs are re-enabled first, so only the new page's tab ends up disabled.
                enableTabState();
                //disable current tab
                mTabs.get(position).setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //default init friend fragment
        mFriendTab.setEnabled(false);
    }


    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return true;
    }

    /**
     * Class for check the friend selection state
     *
     * @param friend WUser in the selected friend list  ,or it just a default
     * @return is selected or not
     */
    public boolean isSelected(WUser friend) {
        // contains relies on WUser.equals; the empty check just short-circuits the common case.
        return !selectUsers.users.isEmpty() && selectUsers.users.contains(friend);
    }

    /**
     * Class for handle the WUser selection event
     * -- (1)deselect the friend  in the selected list if the friend is selected already.
     * -- (2)or else it will select the friend unless the max select count is reached
     *
     * @param friend WUser in the selected list or not will be selected or disselect
     */
    private void doSelectFriend(WUser friend) {
        // Toggle: with a limit of 20 and 20 users held, picking a new user only shows the limit
        // toast and changes nothing, while tapping a held user removes it.
        if (!selectUsers.users.contains(friend)) {
            if (selectUsers.users.size() >= maxSelectCount) {
                SuperToast.show("每次最多选择 " + maxSelectCount + " 位用户");
                return;
            }
            selectUsers.users.add(friend);
        } else {
            selectUsers.users.remove(friend);
        }
        //refresh the select info
        if (selectUsers.users.isEmpty()) {
            // Back to the nothing-picked state, so confirm is refused and the counter is hidden.
            mConfirm.setSelected(true);
            mSelectNumber.setVisibility(View.GONE);
        } else {
            mConfirm.setSelected(false);
            mSelectNumber.setVisibility(View.VISIBLE);
            // Shows the current list size, for example 3 after three picks.
            mSelectNumber.setText("已选:" + selectUsers.users.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_friend:
                // Tabs are re-enabled before the page switch; the page listener then disables the
                // tab of the page that becomes current.
                enableTabState();
                mFriendViewPager.setCurrentItem(TAB_FRIEND_POSITION);
                break;
            case R.id.tab_follow:
                enableTabState();
                mFriendViewPager.setCurrentItem(TAB_FOLLOW_POSITION);
                break;
            case R.id.cancel_btn:
                doCancelSelect();
                break;
            case R.id.confirm_btn:
                doConfirmSelect();
                break;
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Removes the exit animation for every way of leaving, whether through confirm, cancel or
        // back.
        this.overridePendingTransition(0, 0);
    }

    private void doConfirmSelect() {
        // Both checks mark the nothing-picked state; only a non-empty selection is returned.
        if (selectUsers.users.isEmpty() || mConfirm.isSelected()) {
            SuperToast.show("请先选中好友，再点击邀请");
        } else {
            Intent intent = new Intent();
            // The whole SelectUsers object goes back to the caller under the key "users".
            intent.putExtra("users", selectUsers);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void doCancelSelect() {
        // The caller gets RESULT_CANCELED with no data.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void enableTabState() {
        for (StrokeTextView tab : mTabs) {
            tab.setEnabled(true);
        }
    }
}
