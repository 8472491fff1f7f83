/*
 * Drives the home screen: it shows a list of game areas, routes a tapped area to a ranking dialog,
 * a private-room dialog, an entry screen or straight into a room, and plays looping background
 * music. The list is shared in place with HomeGameAdapter. On each resume, loadDataElseNetwork
 * fills it from the local game config or from a server request, chosen by the time since the last
 * fetch and by how many items the local copy holds. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, reloads data when the network returns and follows the music
 * switch. Music starts on focus gain or unhiding and stops on pause, stop, destroy and room entry;
 * canAutoEnterRoom lets game recovery enter a room only until the user enters one.
 */
package qsbk.app.werewolf.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.model.Share;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.TimeDelta;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.HomeGameAdapter;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.b.HomeSettingDialog;
import qsbk.app.werewolf.b.WatchDialog;
import qsbk.app.werewolf.b.RankDialog;
import qsbk.app.werewolf.b.PrivateRoomDialog;
import qsbk.app.werewolf.model.ConfigResponse;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.ui.MainActivity;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.SwitchSettings;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.widget.AnimateButton;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 30 * 60 * 1000 = 1,800,000; compared against mUpdateTime.getDelta() to decide whether the
     * next load goes to the server.
     */
    private static final int UPDATE_CONFIG_TIME_LIMIT = 30 * 60 * 1000;//30 minutes

    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place, each time
     * followed by notifyDataSetChanged.
     */
    private List<HomeGameItem> mGameItems = new ArrayList<>();
    private RecyclerView mGameItemsRv;
    private AnimateButton mHistoryBtn;
    private AnimateButton mHomeWatchBtn;
    private AnimateButton mSettingBtn;
    private qsbk.app.core.utils.PlayerManager mPlayerManager;

    private HomeGameAdapter mGameItemAdapter;
    /**
     * Set in onWindowFocusChanged; together with isHidden it decides whether the adapter's
     * animation may run.
     */
    private boolean mHasFocus;//窗口焦点状态，控制动画显示时机

    /**
     * Cleared in enterRoom(HomeGameItem) before it dispatches, so a later recovery callback goes
     * through autoEnterRoom and does nothing.
     */
    private boolean canAutoEnterRoom = true; // 能否被动自动进入房间；主动进入过房间后不再自动进入
    /**
     * Stays true until the local list holds more than two items or a server reply brings a
     * non-empty list; while true, each load within the time limit reloads the local list.
     */
    private boolean mRefreshDataRequried = true;
    private TimeDelta mUpdateTime = new TimeDelta();

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Incremented on each failed home-config request; retries continue only while it stays at or
     * below 3, and nothing here resets it.
     */
    private AtomicInteger retry= new AtomicInteger();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("network_change");
        localIntentFilter.addAction("bg_music_switch");
        localIntentFilter.addAction("bg_music_stop");
        // Registered on the application context for the fragment's whole life, so it also fires
        // while paused; the network branch checks that the host is resumed.
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).registerReceiver(this.mBroadcastReceiver, localIntentFilter);
    }

    @Override
    protected void initView() {
        mHistoryBtn = (AnimateButton) findViewById(R.id.history);
        mHomeWatchBtn = (AnimateButton) findViewById(R.id.home_watch);
        mSettingBtn = (AnimateButton) findViewById(R.id.setting);
        mHistoryBtn.setTypeface(FontUtils.getMFTongXinFont());
        mHomeWatchBtn.setTypeface(FontUtils.getMFTongXinFont());
        mSettingBtn.setTypeface(FontUtils.getMFTongXinFont());
        mGameItemsRv = (RecyclerView) findViewById(R.id.game_items);
        mHistoryBtn.setOnClickListener(this);
        mHomeWatchBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mGameItemAdapter = new HomeGameAdapter(getContext(), mGameItems, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores positions outside the current list.
                if (position < 0 || position >= mGameItems.size()){
                    return;
                }

                HomeGameItem item = mGameItems.get(position);
                enterRoom(item);
            }
        });
        CoreUtils.weakenRecyclerViewAnimations(mGameItemsRv);
        mGameItemsRv.setAdapter(mGameItemAdapter);
        mGameItemsRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mPlayerManager = qsbk.app.core.utils.PlayerManager.getInstance();
        //initial recovery
        GameRecoveryUtils.recoveryIfNeed(new GameRecoveryUtils.RecoveryListener() {
            @Override
            public void onRecovery(String area, int roomId, int playerCount) {
                autoEnterRoom(area, roomId, playerCount);
            }
        });
    }

    /**
     * 距上次更新超过配置的间隔则从服务器获取；否则在需要刷新时展示本地数据，本地数据过少时再从服务器获取
     */
    private void loadDataElseNetwork() {
        // Example: 31 minutes since the last renew is at least the 30 minute limit, so the server
        // is asked and the timer is renewed at once, whatever the reply; the local list is not
        // touched in this branch.
        if (mUpdateTime.getDelta() >= UPDATE_CONFIG_TIME_LIMIT) {
            requestGameItemFromServer();
            mUpdateTime.renew();
        } else {
            if (mRefreshDataRequried) {
                // The local list replaces the shown items. With 5 items the refresh flag is
                // cleared, so later resumes inside the limit leave the list alone; with 2 or fewer
                // items the server is asked as well.
                mGameItems.clear();
                List<HomeGameItem> data = qsbk.app.werewolf.utils.GameConfigManager.getInstance().getGameItems();
                if (data != null) {
                    mGameItems.addAll(data);
                }
                //当数据较少时再次从网络获取
                if (mGameItems.size()<= 2){
                    requestGameItemFromServer();
                } else{
                    mRefreshDataRequried = false;
                }
                mGameItemAdapter.notifyDataSetChanged();
            }
        }
    }

    private void autoEnterRoom(String area, int roomId, int playerCount) {
        if (canAutoEnterRoom) {
            // Recovered rooms are entered with an empty area name.
            enterRoom(area, "", roomId, playerCount);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both run on hide and on show: startPlayBgMusic does not look at the hidden state, while
        // startRankingAnim stops the animation and restarts it only when visible and focused.
        startPlayBgMusic();
        startRankingAnim();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        mHasFocus = hasFocus;
        startRankingAnim();
        if (hasFocus) {
            // A stored refresh_game_area flag is consumed once on focus gain: the list is redrawn
            // and the flag is written back as false.
            if (PreferenceUtils.instance().getBoolean("refresh_game_area", false) && mGameItemAdapter != null) {
                mGameItemAdapter.notifyDataSetChanged();
                PreferenceUtils.instance().putBoolean("refresh_game_area", false);
            }
            startPlayBgMusic();
        }
    }

    public void startPlayBgMusic() {
        // The isPlaying check keeps repeated focus or unhide events from restarting the track,
        // which is played with looping on.
        if (!mPlayerManager.isPlaying() && SwitchSettings.getSwitchBgMusic()) {
            mPlayerManager.play(AppUtils.getPlayPath(R.raw.bg_home), true);
        }
    }

    /**
     * 只有在前台时才显示动画
     */
    private void startRankingAnim() {
        if (mGameItemAdapter != null) {
            // Stopping first means the animation is never started twice, and it ends whenever the
            // fragment loses focus or is hidden.
            mGameItemAdapter.stopAnim();
            if (mHasFocus && !isHidden()) {
                mGameItemAdapter.startAnim();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        loadDataElseNetwork();
    }

    public void stopPlayBgMusic() {
        if (mPlayerManager != null) {
            mPlayerManager.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        stopPlayBgMusic();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayBgMusic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history:
                toHistory();
                break;
            case R.id.home_watch:
                showWatchGame();
                break;
            case R.id.setting:
                toSetting();
                break;
            default:
                break;
        }
    }

    private void toHistory() {
        new qsbk.app.werewolf.b.HistoryDialog(this).show();
    }

    private void toSetting() {
        final HomeSettingDialog homeSetting = new HomeSettingDialog(this);
        homeSetting.show();
        homeSetting.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Once settings close, a logged-out user is sent to login; the cast requires the
                // host to be MainActivity.
                if (!qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
                    ((MainActivity) getActivity()).launchLogin();
                }
            }
        });
    }

    /**
     * 按区域代码进入对应的游戏区
     */
    public void enterRoom(String areaCode) {
        if (mGameItems == null || TextUtils.isEmpty(areaCode)) {
            return;
        }
        // The first item whose code equals areaCode is entered; no match does nothing.
        for (int i = 0; i < mGameItems.size(); i++) {
            HomeGameItem item = mGameItems.get(i);
            if (TextUtils.equals(areaCode, item.code)) {
                enterRoom(item);
                return;
            }
        }
    }

    private void enterRoom(HomeGameItem item) {
        //关卡等级判断
        if (item.level != 0 && qsbk.app.werewolf.utils.UserManager.getInstance().isLogin() && qsbk.app.werewolf.utils.UserManager.getInstance().getUser().level < item.level) {
            SuperToast.show(!TextUtils.isEmpty(item.reason) ? item.reason : String.format("%s级解锁", item.level));
            return;
        }

        // A closed area is refused unless it is a private area, which passes even when not open.
        if (!item.isOpen() && !GameUtils.isPrivateArea(item.code)) {
            SuperToast.show("暂未开启，敬请期待");
            return;
        }

        //进入房间
        canAutoEnterRoom = false;
        // Dispatch order matters for codes that match several tests: ranking is checked before
        // private, then happy or standard; any other code opens RoomActivity directly.
        if (GameUtils.isRankingArea(item.code)) {//排位场
            new RankDialog(this, item).show();
        } else if (GameUtils.isPrivateArea(item.code)) {
            new PrivateRoomDialog(this, item).show();
        } else if ((GameUtils.isHappyArea(item.code)) || (GameUtils.isStandardArea(item.code))) {
            RoomEntryActivity.launch(getContext(), item.code);
        }else {
            // Room id and player count are both 0 for these areas.
            enterRoom(item.code, item.name, 0, 0);
        }
    }

    public void enterRoom(@Nullable String area, String areaName, int roomId, int playerCount) {
        // Music is stopped on every room entry, including auto-entry from recovery.
        RoomActivity.launch(getActivity(), area, areaName, roomId, playerCount);
        stopPlayBgMusic();
    }

    public void showHelp() {
        qsbk.app.werewolf.utils.ThemeResources.setTheme("");
        new qsbk.app.werewolf.b.NewbieGuideDialog(this).show();
    }

    private void showWatchGame() {
        if (!qsbk.app.werewolf.utils.UserManager.getInstance().isLogin()) {
            // A logged-out user gets the splash screen instead of the watch dialog.
            SplashActivity.launch(getActivity());
        } else {
            WatchDialog dlg = new WatchDialog(this);
            if (dlg.getWindow() != null) {
                // Keeps the soft keyboard hidden when the dialog opens and stops the window from
                // resizing for it.
                dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            dlg.show();
        }
    }

    private void requestGameItemFromServer() {
        NetRequest.getInstance().get(ApiPaths.HOME_GAME_ITEM, new qsbk.app.werewolf.utils.ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                ConfigResponse result = response.getResponse(new TypeToken<ConfigResponse>() {});
                if (result != null) {
                    List<HomeGameItem> data = result.feed_list;
                    // Only a non-empty feed_list replaces the shown items and clears the refresh
                    // flag; an empty or missing list keeps the current items. The list is also
                    // cached as JSON under game_area_config with a lifetime value of 600000.
                    if (data != null && data.size() > 0) {
                        AppController.getInstance().getACache().put("game_area_config", CoreUtils.toJson(data), 600000);
                        mGameItems.clear();
                        mGameItems.addAll(data);
                        mGameItemAdapter.notifyDataSetChanged();
                        mRefreshDataRequried = false;
                    }
                    Share share = result.share;
                    // Each share config is cached only when present, so an absent one does not
                    // overwrite the earlier value.
                    if (share != null) {
                        AppController.getInstance().getACache().put("game_share_config", CoreUtils.toJson(share));
                    }

                    Share personalRoomShare = result.personal_room;
                    if (personalRoomShare != null) {
                        AppController.getInstance().getACache().put("game_private_room_share_config", CoreUtils.toJson(personalRoomShare));
                    }

                    Share rankShare = result.rank_share;
                    if (rankShare != null) {
                        AppController.getInstance().getACache().put("ranking_share_config", CoreUtils.toJson(rankShare));
                    }
                    // Written on every successful reply with a body, unlike the configs above.
                    PreferenceUtils.instance().putInt("game_wolf_suicide_visible",result.explode);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorInfo) {
                //request for 3 times
                if (retry.incrementAndGet() <= 3) {
                    // Retries at once with no delay. Example: failures one to three raise the
                    // count to 1, 2 and 3, and each retries; the fourth makes it 4 and stops.
                    requestGameItemFromServer();
                }
            }
        }, "home", true);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "network_change")) {
                if (NetworkUtils.getInstance().isNetworkAvailable()) {
                    Activity activity = getActivity();
                    // Data is reloaded only when the network is up and the host is a BaseActivity
                    // that is resumed and not finishing.
                    if (activity != null && !activity.isFinishing() && activity instanceof BaseActivity && ((BaseActivity) activity).isOnResume) {
                        //检测网络连接恢复，重新获取配置
                        loadDataElseNetwork();
                    }
                }
            } else if (TextUtils.equals(intent.getAction(), "bg_music_switch")) {
                //后台音乐 开关
                if (!SwitchSettings.getSwitchBgMusic()) {
                    // Follows the current setting rather than anything in the intent.
                    stopPlayBgMusic();
                } else {
                    startPlayBgMusic();
                }
            } else if (TextUtils.equals(intent.getAction(), "bg_music_stop")) {
                stopPlayBgMusic();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Music is stopped and the receiver removed before super.onDestroy.
        stopPlayBgMusic();
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).unregisterReceiver(this.mBroadcastReceiver);
        super.onDestroy();
    }
}
