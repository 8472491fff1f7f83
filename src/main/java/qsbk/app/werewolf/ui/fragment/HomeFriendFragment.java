/*
 * Shows a four-page friend screen (friend, follow, followed, search) where a row of tab views and
 * the ViewPager pages share indices 0 to 3. A tab click moves the pager, and onPageSelected
 * re-enables every tab and disables the selected one, so the disabled state marks the current tab.
 * The screen starts on the followed page when the stored followUnread count is positive. A
 * to_followed_list local broadcast, registered in onCreate and removed in onDestroy, switches to
 * that page and asks its fragment to lazy-load.
 */
package qsbk.app.werewolf.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.ui.friend.BaseFriendFragment;
import qsbk.app.werewolf.ui.friend.FollowFragment;
import qsbk.app.werewolf.ui.friend.FollowedFragment;
import qsbk.app.werewolf.ui.friend.FriendFragment;
import qsbk.app.werewolf.ui.friend.SearchFragment;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.widget.StrokeTextView;

public class HomeFriendFragment extends BaseFragment implements View.OnClickListener {
    private StrokeTextView mFriendTab;
    private StrokeTextView mFollowTab;
    private StrokeTextView mFollowedTab;
    private StrokeTextView mSearchTab;
    /**
     * The order of adds must match the TAB_* constants, since onPageSelected and toFollowedTab
     * index this list by page position.
     */
    private List<StrokeTextView> mTabs = new ArrayList<>();
    private ViewPager mFriendViewPager;
    private FragmentPagerAdapter mFriendFragmentAdapter;
    /**
     * Filled in initData in the same order as mTabs; instantiateItem overwrites an entry with the
     * instance actually shown.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    /**
     * Each constant indexes both mTabs and mFragments.
     */
    private static final int TAB_FRIEND_POSITION = 0;
    private static final int TAB_FOLLOW_POSITION = 1;
    private static final int TAB_FOLLOWED_POSITION = 2;
    private static final int TAB_SEARCH_POSITION = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate; toFollowedTab checks mFollowedTab for null in case the views are
        // not yet set.
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).registerReceiver(mToFollowedList, new IntentFilter("to_followed_list"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {
        mFriendTab = (StrokeTextView) findViewById(R.id.tab_friend);
        mFollowTab = (StrokeTextView) findViewById(R.id.tab_follow);
        mFollowedTab = (StrokeTextView) findViewById(R.id.tab_followed);
        mSearchTab = (StrokeTextView) findViewById(R.id.tab_search);

        mFriendTab.setTypeface(FontUtils.getMFTongXinFont());
        mFollowTab.setTypeface(FontUtils.getMFTongXinFont());
        mFollowedTab.setTypeface(FontUtils.getMFTongXinFont());
        mSearchTab.setTypeface(FontUtils.getMFTongXinFont());

        mTabs.add(mFriendTab);
        mTabs.add(mFollowTab);
        mTabs.add(mFollowedTab);
        mTabs.add(mSearchTab);
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
        mFriendViewPager = (ViewPager) findViewById(R.id.friend_container);
    }

    @Override
    protected void initData() {
        mFragments.add(new FriendFragment());//好友
        mFragments.add(new FollowFragment());//关注
        mFragments.add(new FollowedFragment());//被关注
        mFragments.add(new SearchFragment());//查找
        mFriendFragmentAdapter = new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page the fragment manager restored is reused by its tag instead of getItem's;
                // mFragments keeps the page that is shown, so lazyLoad reaches it.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragments.set(position, fragment);
                return fragment;
            }
        };
        mFriendViewPager.setAdapter(mFriendFragmentAdapter);
        mFriendViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example: swiping to page 2 enables all four tabs, then disables the followed
                // tab.
                enableTabState();
                StrokeTextView selectedTab = mTabs.get(position);
                selectedTab.setEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //选择默认的Tab
        mFriendTab.setEnabled(false);

        // Example: a stored count of 3 opens page 2, and the page change moves the disabled state
        // to that tab; a count of 0 keeps page 0, with the friend tab disabled just above.
        int followUnread = PreferenceUtils.instance().getInt("followUnread", 0);
        mFriendViewPager.setCurrentItem(followUnread > 0 ? TAB_FOLLOWED_POSITION : TAB_FRIEND_POSITION);
    }

    private BroadcastReceiver mToFollowedList = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "to_followed_list")) {
                // The count is read again from preferences; the intent carries no data used here.
                int followUnread = PreferenceUtils.instance().getInt("followUnread", 0);
                toFollowedTab(followUnread);
            }
        }
    };

    public void toFollowedTab(int followUnread) {
        if (mFollowedTab != null) {
            // A count of zero or less leaves the current page as is.
            if (followUnread > 0) {
                // performClick goes through onClick to move the pager. The followed tab is then
                // disabled directly, since onPageSelected does not run when that page is already
                // current.
                mFollowedTab.performClick();
                mTabs.get(TAB_FOLLOWED_POSITION).setEnabled(false);
                // Posted to run after the current message; it then loads whichever fragment
                // mFragments holds at that index, if that fragment is a BaseFriendFragment.
                mFollowedTab.post(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = mFragments.get(TAB_FOLLOWED_POSITION);
                        if (fragment instanceof BaseFriendFragment) {
                            ((BaseFriendFragment) fragment).lazyLoad();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, pairing the registration in onCreate.
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).unregisterReceiver(mToFollowedList);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // All tabs are enabled first; the clicked one is disabled by onPageSelected when the page
        // changes.
        enableTabState();
        switch (v.getId()) {
            case R.id.tab_friend:
                mFriendViewPager.setCurrentItem(TAB_FRIEND_POSITION);
                break;
            case R.id.tab_follow:
                mFriendViewPager.setCurrentItem(TAB_FOLLOW_POSITION);
                break;
            case R.id.tab_followed:
                mFriendViewPager.setCurrentItem(TAB_FOLLOWED_POSITION);
                break;
            case R.id.tab_search:
                mFriendViewPager.setCurrentItem(TAB_SEARCH_POSITION);
                break;
        }
    }

    private void enableTabState() {
        // Here, enabled means not selected.
        for (StrokeTextView view : mTabs) {
            view.setEnabled(true);
        }
    }
}
