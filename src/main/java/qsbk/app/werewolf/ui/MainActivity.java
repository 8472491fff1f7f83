/*
 * Sets up the main screen and keeps the three tab fragments, switching among them by hiding the
 * current one and then showing or adding the target. mCurrentFragment and the tab selection are
 * always updated together. initData registers a local receiver for follow and invite broadcasts
 * and a system connectivity receiver, both removed in onDestroy. It then refreshes the header,
 * restores the unread mark, binds push, checks for updates and handles the launch intent.
 * onNewIntent runs the same target handling for pushes that arrive while the screen exists. Back
 * is offered first to the messages tab, and otherwise it needs two presses within two seconds.
 */
package qsbk.app.werewolf.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.qiushibaike.statsdk.StatSDK;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.push.PushManager;
import qsbk.app.werewolf.ui.fragment.HomeFragment;
import qsbk.app.werewolf.ui.fragment.HomeFriendFragment;
import qsbk.app.werewolf.ui.fragment.HomeInfoFragment;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.widget.HomeHeaderView;
import qsbk.app.werewolf.widget.InviteView;

/**
 * The main screen: the user's header over three tabs, the game areas (HomeFragment), friends
 * (HomeFriendFragment) and messages (HomeInfoFragment). A push opens it on a tab through the extras
 * "tab_target_select" ("game", "area", "friend", "info"), "tab_target_value" (an area code) and
 * "invite_data" (an invite to show).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private HomeHeaderView mHeaderView;
    private TextView mTabGame;
    private TextView mTabFriend;
    private TextView mTabInfo;
    private View mFriendUnread;
    private InviteView mInviteView;

    private HomeFragment mHomeFragment;
    private HomeFriendFragment mHomeFriendFragment;
    private HomeInfoFragment mHomeInfoFragment;
    /**
     * Always the fragment visible in main_container, and showFragment hides it before showing
     * another.
     */
    private Fragment mCurrentFragment;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint.
     */
    private long mFirstBackTime;

    /**
     * A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added only in
     * that case.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        mHeaderView = (HomeHeaderView) findViewById(R.id.main_header);
        mTabGame = (TextView) findViewById(R.id.tab_game);
        mTabFriend = (TextView) findViewById(R.id.tab_friend);
        mTabInfo = (TextView) findViewById(R.id.tab_info);
        mFriendUnread = findViewById(R.id.friend_unread);
        mInviteView = (InviteView) findViewById(R.id.invite_view);
        mTabGame.setOnClickListener(this);
        mTabFriend.setOnClickListener(this);
        mTabInfo.setOnClickListener(this);

        // The friends and messages tabs are added when first opened.
        mHomeFragment = new HomeFragment();
        mHomeFriendFragment = new HomeFriendFragment();
        mHomeInfoFragment = new HomeInfoFragment();
        // commitNow adds the home fragment synchronously, so it is attached before any tab switch
        // or intent handling uses mCurrentFragment.
        getSupportFragmentManager().beginTransaction().add(R.id.main_container, mHomeFragment).commitNow();
        mCurrentFragment = mHomeFragment;
        updateTabs();
    }

    @Override
    protected void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("user_follow");
        filter.addAction("user_invite");
        filter.addAction("group_invite");
        // Registered with the application context's LocalBroadcastManager, the same instance
        // onDestroy unregisters from.
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).registerReceiver(mLocalReceiver, filter);
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mHeaderView.refreshUserData(null);
        // The last stored follow-unread count, 0 if none, restores the friend-tab mark, and
        // user_follow broadcasts update it later.
        showFollowUnread(PreferenceUtils.instance().getInt("followUnread", 0));
        PushManager.toBindPushIfNot();
        AppUtils.checkSelfUpdate(this);
        // The launch intent is handled last, after the fragments, receivers and header are ready.
        handleTarget(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one the
        // activity was launched with.
        setIntent(intent);
        handleTarget(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is refreshed from the server on every resume, on top of the local refresh
        // done once in initData.
        mHeaderView.refreshUserDataFromServer();
    }

    /**
     * The tab (and area, or invite) a push asks for.
     */
    private void handleTarget(Intent intent) {
        // A missing or unknown tab value leaves the current tab as it is.
        String tab = intent.getStringExtra("tab_target_select");
        if (TextUtils.equals(tab, "friend")) {
            showFragment(mHomeFriendFragment);
            // showFragment commits synchronously, so the friends fragment is already added when
            // this broadcast goes out.
            LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).sendBroadcast(new Intent("to_followed_list"));
        } else if (TextUtils.equals(tab, "info")) {
            showFragment(mHomeInfoFragment);
        } else if (TextUtils.equals(tab, "area")) {
            showFragment(mHomeFragment);
            final String areaCode = intent.getStringExtra("tab_target_value");
            // After the fragment has resumed and loaded its areas.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // areaCode is passed on as read, so it is null when the push carries no
                    // tab_target_value.
                    mHomeFragment.enterRoom(areaCode);
                }
            });
        } else if (TextUtils.equals(tab, "game")) {
            showFragment(mHomeFragment);
            InviteContent invite = (InviteContent) intent.getSerializableExtra("invite_data");
            if (invite != null) {
                // Kept for the push that came while the app was in the background; shown now.
                AppController.getInstance().getACache().remove("invite_data");
                showInvite(invite);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_game:
                showFragment(mHomeFragment);
                break;
            case R.id.tab_friend:
                showFragment(mHomeFriendFragment);
                break;
            case R.id.tab_info:
                showFragment(mHomeInfoFragment);
                break;
            default:
                break;
        }
    }

    private void showFragment(Fragment fragment) {
        // Choosing the tab that is already visible does nothing.
        if (fragment == mCurrentFragment) {
            return;
        }
        // Hidden fragments stay added and keep their state. A fragment is added only the first
        // time it is shown: the first tap on friends adds HomeFriendFragment, and later taps just
        // show it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().hide(mCurrentFragment);
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        // The synchronous commit keeps isAdded accurate for the next switch, and allowing state
        // loss lets a switch run from onNewIntent after state was saved.
        transaction.commitNowAllowingStateLoss();
        mCurrentFragment = fragment;
        updateTabs();
    }

    private void updateTabs() {
        // Exactly one tab ends up selected, the one matching mCurrentFragment.
        mTabGame.setSelected(mCurrentFragment == mHomeFragment);
        mTabFriend.setSelected(mCurrentFragment == mHomeFriendFragment);
        mTabInfo.setSelected(mCurrentFragment == mHomeInfoFragment);
    }

    private void showFollowUnread(int unread) {
        // Any positive count shows the dot, and 0 or less hides it.
        mFriendUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    private void showInvite(InviteContent invite) {
        mInviteView.setData(invite);
        mInviteView.setVisibility(View.VISIBLE);
    }

    /**
     * A new follower marks the friend tab; invites from friends show over the screen.
     */
    private BroadcastReceiver mLocalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every other registered action, user_invite or group_invite, is treated as an invite
            // and shows one only when invite_data is present.
            if (TextUtils.equals(intent.getAction(), "user_follow")) {
                showFollowUnread(intent.getIntExtra("unread", 0));
            } else {
                InviteContent invite = (InviteContent) intent.getSerializableExtra("invite_data");
                if (invite != null) {
                    showInvite(invite);
                }
            }
        }
    };

    /**
     * Passes the system's connectivity changes on to the fragments.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).sendBroadcast(new Intent("network_change"));
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the home fragment receives focus changes, whichever tab is showing.
        mHomeFragment.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The messages tab gets first refusal on every key, but only while it is visible, and if
        // it consumes the key nothing else runs.
        if (mCurrentFragment == mHomeInfoFragment && mHomeInfoFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        // A second back within 2000 ms leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long now = System.currentTimeMillis();
            // Example: a press at time t shows the hint and stores t. A second press at t+1500
            // leaves, while one at t+2500 shows the hint again and restarts the window.
            if (now - mFirstBackTime > 2000) {
                SuperToast.show(getString(R.string.main_exit_again));
                mFirstBackTime = now;
            } else {
                finishOrExit();
            }
            return true;
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After the settings dialog logged the user out.
     */
    public void launchLogin() {
        SplashActivity.launch(this);
    }

    /**
     * Clears the image memory cache and reports stats, then ends the process when the app runs in
     * restart mode, or else just this screen.
     */
    public void finishOrExit() {
        Fresco.getImagePipeline().clearMemoryCaches();
        StatSDK.forceReport(this);
        // The final step runs 500 ms after the cache clear and the stats report, and the player is
        // stopped before either way of leaving.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qsbk.app.core.utils.PlayerManager.getInstance().stop();
                if (CoreUtils.getInstance().isRestart()) {
                    // System.exit ends the whole process, not just this activity.
                    System.exit(0);
                } else {
                    Runtime.getRuntime().gc();
                    finish();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Both receivers registered in initData are removed here, each from the same manager it
        // was registered with.
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).unregisterReceiver(mLocalReceiver);
        unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }
}
