/*
 * Shows a themed entry dialog for one game area. From it the user either goes straight into
 * RoomActivity without a team, or builds a team over MatchWebSocket before matching. Team mode
 * pings first, then showGroupUI attaches the socket listener, then a create or join message is
 * sent. The server's room-info, leave, ready and error messages pass through handleMessage into
 * mPlayers, mPlayersMap and the adapter, and a match-start message hands the group id to
 * RoomActivity. Once room info arrives, the start button becomes push-to-talk on a voice
 * conference named by the group id. Reconnects use a growing delay, and finish tears down the
 * listener, the pending reconnect and the voice state.
 */
package qsbk.app.werewolf.ui.room;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.youme.voiceengine.YouMeCallBackInterface;
import com.youme.voiceengine.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.GroupMatchAdapter;
import qsbk.app.werewolf.b.ErrorMessageDialog;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CreateGroupMatchMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.GroupMatchMessage;
import qsbk.app.werewolf.model.HomeGameItem;
import qsbk.app.werewolf.model.InviteContent;
import qsbk.app.werewolf.model.MatchResultMessage;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomEnterMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomJoinMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomUser;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.ServerRebootMessage;
import qsbk.app.werewolf.model.Template;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.SplashActivity;
import qsbk.app.werewolf.ui.common.ScreenShotListenActivity;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.GameConfigManager;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.NotificationUtils;
import qsbk.app.werewolf.utils.PingManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.ThemeResources;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.widget.AnimateButton;
import qsbk.app.werewolf.widget.InviteView;
import qsbk.app.werewolf.widget.NetworkStatusView;

public class RoomEntryActivity extends ScreenShotListenActivity {
    /**
     * Log tag for socket and lifecycle logs; the voice engine callbacks log under their own tag
     * instead.
     */
    private final String TAG = "room";

    private NetworkStatusView mNetworkStatusView;

    /**
     * Set when a 1010 message arrives and cleared only in finish. While it is non-null,
     * disconnects and errors no longer schedule their own reconnect, which leaves only the delayed
     * one from the 1010 handler, and a 1000 disconnect no longer closes the screen.
     */
    private ServerRebootMessage mServerRebootMessage;

    private TextView tvMessage, tvTips, tvTitle;
    private ImageView ivClose;
    private Button mJoinBtn;
    private AnimateButton mStartBtn;

    /**
     * Backoff step for reconnects: doConnect raises it up to 5, and it is reset to 0 only when the
     * network comes back.
     */
    private int mRetryCount;

    /**
     * Area key; if it is still null after the intent is read, the screen closes. It is replaced
     * when an invite is accepted.
     */
    private String mArea;
    /**
     * Team id, where 0 means no team. It is set from the intent, from each room-info message and
     * from an accepted invite, and it serves as both the join target and the voice conference
     * name.
     */
    private int mGroupId;

    /**
     * Launch origin; only the value create has an effect, making refreshData create a team at
     * once.
     */
    private String mFrom;

    /**
     * True only between the voice engine's join-success event and a later leave, failure or
     * unlisted event; push-to-talk unmutes only while it holds.
     */
    private boolean mVoiceInRoom;

    /**
     * Request code the friend picker must be started with for its result to reach inviteUser.
     */
    public final static int REQUEST_CODE_SELECT_FRIENDS = 1001;

    private RecyclerView mRecyclerView;

    /**
     * Holds the same Player objects as mPlayers, keyed by String.valueOf(userId). Voice callbacks
     * and ready updates look players up here, so keys must use that decimal form.
     */
    private Map<String, Player> mPlayersMap = new HashMap<>();
    /**
     * Slot list shown by the adapter. After doRoomInfo it holds exactly mPlayerCount entries:
     * users first, then at most one empty Player for the add slot, then nulls.
     */
    private List<Player> mPlayers = new ArrayList<>();
    private GroupMatchAdapter mAdapter;
    /**
     * This device's player, taken from the entry with isYou set. It stays null until room info
     * names one, which keeps isRoomMaster false and skips the voice join.
     */
    private Player mPlayerMe;
    /**
     * Number of team slots: 3 until showGroupUI raises it to 4 for a standard area, and afterwards
     * whatever size the server reports in room info.
     */
    private int mPlayerCount = 3;
    private InviteView mInviteView;

    /**
     * Room info handed over in the intent; refreshData applies it once and then clears it.
     */
    private PrivateRoomInfoMessage mRoomInfo;
    private NetworkChangedReceiver mNetworkChangedReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_entry;
    }

    /**
     * Binds the views and wires the close icon to the back path, the start button to an entry
     * without a team and the join button to team creation. The join button's listener is replaced
     * once room info arrives.
     */
    @Override
    public void initView() {
        tvMessage = findViewById(R.id.tv_message);
        tvMessage.setTypeface(FontUtils.getMFTongXinFont());

        ivClose = findViewById(R.id.iv_close);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setBackgroundResource(R.drawable.ic_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvTitle = findViewById(R.id.tv_title);
        tvTips = findViewById(R.id.tv_tips);

        mStartBtn = findViewById(R.id.start_btn);
        mStartBtn.setTypeface(FontUtils.getMFTongXinFont());
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Group id 0 enters without a team. Once joinVoiceChat installs its touch
                // listener, which returns true, this click no longer fires.
                enterRoom(0);
            }
        });

        mJoinBtn = findViewById(R.id.join_btn);
        mJoinBtn.setTypeface(FontUtils.getMFTongXinFont());
        mJoinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        mNetworkStatusView = findViewById(R.id.network_tip);

        mInviteView = findViewById(R.id.invite_view);

    }

    /**
     * Reads the extras written by launch. If no area came in, the screen closes before any
     * receiver is registered or any socket work starts.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mArea = intent.getStringExtra("area");
            mRoomInfo = (PrivateRoomInfoMessage) intent.getSerializableExtra("room_info");
            mGroupId = intent.getIntExtra("roomId", 0);
            mFrom = intent.getStringExtra("from");
        }
        if (mArea == null) {
            finish();
        } else {
            refreshData();

            // Connectivity changes drive the reconnect backoff; the receiver is unregistered in
            // onDestroy.
            mNetworkChangedReceiver = new NetworkChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(mNetworkChangedReceiver, filter);

            // Invite broadcasts arrive through the app-wide local broadcast manager and are acted
            // on only while the screen is resumed; see NewGroupInviteReceiver.
            LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).registerReceiver(mNewGroupInviteReceiver, new IntentFilter("group_invite_resend"));

            // Plays the dialog show animation on the entry content when the screen opens.
            findViewById(R.id.room_entry_content).startAnimation(AnimationUtils.loadAnimation(com.qiushibaike.a.a.b.getContext(), R.anim.dialog_show_anim));
        }
    }

    //初始化视图数据
    private void refreshData() {
        // Runs again when an invite switches the area, so the theme, header, title, tips and join
        // button are all reset here from mArea.
        ThemeResources.setTheme(mArea);
        findViewById(R.id.header_cover).setBackgroundResource(ThemeResources.getRealResId(R.drawable.dialog_header_cover_happy));

        tvMessage.setText(GameUtils.getAreaName(mArea));

        HomeGameItem item = GameConfigManager.getInstance().find(mArea);
        if (item != null) {
            // The announcement is found through the area item's version. With no item or no
            // announcement, the title and tips keep their earlier text and click listener.
            final qsbk.app.werewolf.model.Announcement version = GameConfigManager.getInstance().findByVersion(item.version);
            if (version != null) {
                tvTitle.setText(version.title);
                tvTips.setText(version.getText());
                tvTips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qsbk.app.werewolf.b.NewbieGuideDialog rulesDialog = new qsbk.app.werewolf.b.NewbieGuideDialog(getActivity(), version != null ? version.url : "", true);
                        rulesDialog.show();
                    }
                });
            }
        }
        // The team button shows only for areas whose config item has group equal to 1, and it
        // stays hidden when the area has no item.
        if (item != null && item.group == 1) {
            mJoinBtn.setVisibility(View.VISIBLE);
        } else {
            mJoinBtn.setVisibility(View.GONE);
        }

        // There are three starting paths, in priority order: room info from the intent, a group id
        // to join, or a request to create. With none of them, only the plain entry button is
        // active.
        if (mRoomInfo != null) {
            showGroupUI();
            doRoomInfo(mRoomInfo);
            // Cleared so that a later refreshData, such as after an invite is accepted, takes the
            // join path instead of reapplying this old info.
            mRoomInfo = null;
        } else if (mGroupId > 0) {
            // Joining needs a successful ping first, because the join message carries the ping
            // value; if the ping fails, the team UI is not shown.
            pingAndStartGroup("\u6b63\u5728\u52a0\u5165\u7ec4\u961f...", new Runnable() {
                @Override
                public void run() {
                    showGroupUI();

                    //加入
                    if (mGroupId > 0) {
                        // Checked again because the runnable runs later. onConnect also sends this
                        // join, so a reconnect rejoins the same group.
                        MatchWebSocket.getInstance().sendMessage(PrivateRoomJoinMessage.create(mGroupId, PingManager.getInstance().getPingValue()));
                    }
                }
            });
        } else if ("create".equals(mFrom)) {
            createGroup();
        }
    }

    //创建组队
    public void createGroup() {
        // Create sends no group id. The server answers with room info carrying the new id, which
        // doRoomInfo stores and then uses for voice.
        pingAndStartGroup("\u6b63\u5728\u521b\u5efa\u7ec4\u961f...", new Runnable() {
            @Override
            public void run() {
                // Temporary label; doRoomInfo relabels the button by role when room info arrives.
                mJoinBtn.setText("\u5f00\u59cb\u5339\u914d");

                showGroupUI();

                //创建
                MatchWebSocket.getInstance().sendMessage(CreateGroupMatchMessage.create(mArea, PingManager.getInstance().getPingValue()));
            }
        });
    }

    /**
     * Shows a progress dialog and pings, posting the callback only on success. On failure it shows
     * a network toast and leaves the screen as it was. The dialog is hidden in both cases.
     */
    private void pingAndStartGroup(String message, final Runnable callback) {
        showSavingDialog(message);
        PingManager.getInstance().ping(new PingManager.PingCallback() {
            @Override
            public void onValue(boolean success, int[] values) {
                hideSavingDialog();
                if (success) {
                    postDelayed(callback);
                } else {
                    SuperToast.show(R.string.net_state_error);
                }
            }
        });
    }

    //显示组队UI
    private void showGroupUI() {
        // Standard areas use 4 slots; other areas keep the current count, which is 3 on a fresh
        // screen. doRoomInfo later overwrites it with the server's size.
        if (GameUtils.isStandardArea(mArea)) {
            mPlayerCount = 4;
        }
        // A new adapter is made on each call. After an invite switch, the list therefore starts
        // from the current mPlayers and mPlayerMe until room info replaces them.
        mAdapter = new GroupMatchAdapter(this, mPlayers, mPlayerMe, mPlayerCount);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setVisibility(View.VISIBLE);

        mStartBtn.setText("\u6309\u4f4f\u8bf4\u8bdd");
        mStartBtn.setBackgroundResource(R.drawable.bg_btn_blue);

        //其它消息监听
        MatchWebSocket.getInstance().attach(this);
        MatchWebSocket.getInstance().connect();
        MatchWebSocket.getInstance().setOnMessageListener(new qsbk.app.core.utils.websocket.BaseWebSocket.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                // Messages arrive as Object and are cast to BaseMessage; null messages are
                // dropped.
                BaseMessage msg = (BaseMessage) message;
                if (msg != null)
                    handleMessage(msg);
            }

            @Override
            public void onConnect() {
                hideNetworkNotWell();

                // A connect that completes after finish does not rejoin.
                if (getActivity() == null || getActivity().isFinishing())
                    return;

                if (mGroupId > 0) {//继续进入
                    MatchWebSocket.getInstance().sendMessage(PrivateRoomJoinMessage.create(mGroupId, PingManager.getInstance().getPingValue()));
                }
            }

            @Override
            public void onDisconnect(int code, String reason) {
                qsbk.app.core.utils.LogUtils.d(TAG, String.format("%s, %s", code, reason));

                // The close code decides the outcome. 403 sends the user back through
                // SplashActivity. 401, 404, 405 and 406 close the screen with the server's reason
                // or the token text. 1000 closes the screen unless a reboot warning is pending.
                // Any other code shows the network banner and retries unless a reboot warning is
                // pending.
                if (code == 403) {//token 过期,重新登录
                    SplashActivity.launch(getActivity());
                    SuperToast.show(R.string.token_expired);
                    finish();
                } else if (code == 401 || code == 404 || code == 405 || code == 406) {
                    SuperToast.show(TextUtils.isEmpty(reason) ? getString(R.string.token_expired) : reason);
                    finish();
                } else if (code == 1000) {
                    MatchWebSocket.getInstance().disconnect();
                    if (mServerRebootMessage == null)
                        finish();
                } else {
                    showNetworkNotWell();

                    // Skipped after a reboot warning, because its handler has already scheduled
                    // the delayed reconnect.
                    if (mServerRebootMessage == null)
                        doConnect();
                }
            }

            @Override
            public void onError(Exception e) {
                // An error is handled like an unexpected close: the banner is shown, then a
                // backoff reconnect runs unless a reboot warning is pending.
                showNetworkNotWell();
                if (mServerRebootMessage == null)
                    doConnect();
            }
        });

        setVoiceChatListener();
    }

    /**
     * Created with the activity, so the same instance is registered in initData and unregistered
     * in onDestroy.
     */
    private NewGroupInviteReceiver mNewGroupInviteReceiver = new NewGroupInviteReceiver();

    /**
     * Shows the invite banner for a parsed invite; a null invite does nothing.
     */
    private void showInviteView(final InviteContent inviteContent) {
        if (inviteContent != null) {
            mInviteView.setInviteClickListener(new InviteView.InviteClickListener() {
                @Override
                public void onConfirmClick() {
                    // The old group, if any, is left as back leaves it: 1013 to the server and out
                    // of its voice conference.
                    if (mGroupId > 0) {
                        MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1013));
                    }
                    // Voice is left before mGroupId is reassigned below, because leaveVoiceChat
                    // names the conference by the current group id.
                    leaveVoiceChat();
                    // The old socket is closed so that the showGroupUI call reached through
                    // refreshData connects afresh for the new group.
                    MatchWebSocket.getInstance().disconnect();

                    mGroupId = inviteContent.content_id;
                    mArea = inviteContent.game_type;

                    // mRoomInfo is already cleared and mGroupId is now positive, so refreshData
                    // re-themes for the invite's area and takes the ping-and-join path.
                    refreshData();
                }

                @Override
                public void onIgnoreClick() {

                }
            });

            mInviteView.setData(inviteContent);
            mInviteView.setVisibility(View.VISIBLE);
            // Slides the banner in from 92 dp above its place to its laid-out position over 500
            // ms. It then vibrates once with GameUtils.VIBRATE_PATTERN; a repeat index of -1 means
            // the pattern does not loop.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mInviteView, "translationY", AppUtils.dp2Int(-92), 0f);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();

            ((Vibrator) (getActivity().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE))).vibrate(GameUtils.VIBRATE_PATTERN, -1);
        }
    }

    /**
     * Backoff reconnect: a zero delay makes doConnect(long) take the delay from the retry count.
     */
    private void doConnect() {
        doConnect(0);
    }

    /**
     * A delay of -1 schedules nothing. Otherwise the retry count rises by one, capped at 5, and a
     * non-positive delay becomes count times 1000 ms: the first retry waits 1000 ms, the fifth and
     * later ones 5000 ms. A positive delay is used as given but still raises the count.
     */
    private void doConnect(long timeOnMills) {
        if (timeOnMills != -1) {
            // 重试间隔每次加1秒,最多5秒
            if (mRetryCount < 5) {
                mRetryCount++;
            }

            postDelayed(mDoConnectRunnable, timeOnMills <= 0 ? mRetryCount * 1000 : timeOnMills);
        }
    }

    /**
     * Reconnect attempt. It does nothing once the screen is finishing. With a network, it connects
     * only when the socket reports neither disconnected nor connected. Without a network, it
     * schedules the next backoff step instead.
     */
    private Runnable mDoConnectRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing())
                return;

            if (NetworkUtils.getInstance().isNetworkAvailable()) {
                if (!MatchWebSocket.getInstance().isDisconnected() && !MatchWebSocket.getInstance().isConnected()) {
                    MatchWebSocket.getInstance().connect();
                }
            } else {
                doConnect();
            }
        }
    };

    //消息分发
    private void handleMessage(BaseMessage message) {
        // Each case casts to the message class for its type, so the socket must deliver that class
        // for that type; unknown types are only logged.
        qsbk.app.core.utils.LogUtils.d(TAG, "entry websocket handle message " + message.type);
        switch (message.type) {
            //匹配失败
            case 1005:
                doMatchFailure(message);
                break;

            case 1006:
                break;

            //停服警告
            case 1010:
                mServerRebootMessage = (ServerRebootMessage) message;
                // The reconnect waits for the delay the server gives in seconds; a delay of 0
                // falls back to the backoff step.
                doConnect(mServerRebootMessage.delayConnectInSeconds * 1000);
                break;

            //房间信息
            case 1015:
            // Both 1015 and 1024 carry full room info and rebuild every slot.
            case 1024:
                doRoomInfo(message);
                break;

            //退出房间
            case 1016:
                doLeave(message);
                break;

            //各种错误
            case 1017:
                doError((ErrorMessage) message);
                break;

            //更新准备状态
            case 1020:
                doUpdateReadyOntime(message);
                break;
            //开始匹配
            case 1022:
                // The message itself is not read; the stored mGroupId is passed so the room screen
                // opens for this team.
                enterRoom(mGroupId);
                break;

            default:
                qsbk.app.core.utils.LogUtils.d(TAG, "entry unknow websocket message " + message.type);
                break;
        }
    }

    //匹配失败
    private void doMatchFailure(BaseMessage message) {
        // The socket is closed first. Then the server's text, or a default when it is empty, is
        // shown and the screen closes.
        MatchWebSocket.getInstance().disconnect();

        MatchResultMessage msg = (MatchResultMessage) message;
        SuperToast.show(TextUtils.isEmpty(msg.message) ? "\u5339\u914d\u5931\u8d25" : msg.message);

        finish();
    }

    //处理各种错误
    protected void doError(ErrorMessage msg) {
        // 如果需要弹出窗出提示
        if (msg.isShowWithWindow()) {
            // Window-type errors show a countdown dialog; all others are only toasted.
            ErrorMessageDialog dialog = new ErrorMessageDialog(getActivity());
            dialog.setCountDown(msg);
            dialog.show();
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back events with repeat count 0, which include the down and up of an
                    // ordinary press, are consumed, so back cannot dismiss the dialog; other keys
                    // pass through.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                }
            });
        } else {
            SuperToast.show(msg.message);
        }
    }

    //房间信息
    private void doRoomInfo(BaseMessage message) {
        // Rebuilds the team from scratch. Group id and slot count come from the server, both
        // collections are emptied, and mPlayers is filled with mPlayerCount nulls so set(i) can
        // place users by index. mAdapter must already exist, which showGroupUI ensures on every
        // path that reaches here.
        PrivateRoomInfoMessage msg = (PrivateRoomInfoMessage) message;
        mGroupId = msg.roomId;
        mPlayerCount = msg.size;

        if (mPlayers == null) {
            mPlayers = new ArrayList<>();
        } else {
            mPlayers.clear();
        }

        if (mPlayersMap == null) {
            mPlayersMap = new HashMap<>();
        } else {
            mPlayersMap.clear();
        }

        for (int i = 0; i < mPlayerCount; i++) {
            mPlayers.add(null);
        }

        String templateAvatar = null;
        Template template = msg.template;
        if (template != null) {
            templateAvatar = template.avatar;
        }

        int size = msg.users.size();
        for (int i = 0; i < size; i++) {
            PrivateRoomUser user = msg.users.get(i);
            // Relative avatars are expanded through the template by replacing every $ with the
            // avatar: template img/$.png and avatar 42 give img/42.png. Avatars starting with
            // http, and rooms without a template avatar, are left unchanged.
            if (!TextUtils.isEmpty(templateAvatar) && !user.avatar.startsWith("http")) {
                user.avatar = templateAvatar.replace("$", user.avatar);
            }

            // Users fill slots in server order and are also keyed in mPlayersMap; the one flagged
            // isYou becomes mPlayerMe.
            Player player = user.convert();
            mPlayers.set(i, player);

            mPlayersMap.put(String.valueOf(player.getUserId()), player);

            if (player.isYou) {
                mPlayerMe = player;
            }
        }

        // When free slots remain, the first one after the users gets an empty Player instead of
        // null. In a 4-slot room with 2 users, the list becomes user, user, empty Player, null.
        if (size < mPlayerCount) {//补充一个空Player,来展示添加用户
            Player player = new Player();
            mPlayers.set(size, player);
        }

        mAdapter.setData(mPlayers, mPlayerMe, mPlayerCount);

        // For the master, the join button starts matching and is selected while anyone is unready.
        // Other players get a ready toggle whose state is restored from mPlayerMe's prepare flag.
        if (isRoomMaster()) {//房主显示匹配
            setStartGameBtnEnable();
            mJoinBtn.setText("\u5f00\u59cb\u5339\u914d");
            mJoinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //判断所有人都准备了
                    if (!mJoinBtn.isSelected()) {
                        // Matching is requested only when setStartGameBtnEnable has left the
                        // button unselected, which means every listed player is ready.
                        MatchWebSocket.getInstance().sendMessage(GroupMatchMessage.create(mArea));
                    }
                }
            });
        } else {
            if (mPlayerMe != null && mPlayerMe.isPrepared()) {
                mJoinBtn.setSelected(true);
                mJoinBtn.setText("\u53d6\u6d88\u51c6\u5907");
            } else {
                mJoinBtn.setSelected(false);
                mJoinBtn.setText("\u51c6\u5907");
            }
            mJoinBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local prepare flag changes at once, before the server confirms. 1018 is
                    // sent for ready and 1019 for cancel, and the list is refreshed to show the
                    // new state.
                    mJoinBtn.setSelected(!mJoinBtn.isSelected());

                    boolean selected = mJoinBtn.isSelected();
                    mPlayerMe.prepare = selected;
                    if (selected) {
                        MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1018));
                        mJoinBtn.setText("\u53d6\u6d88\u51c6\u5907");
                    } else {
                        MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1019));
                        mJoinBtn.setText("\u51c6\u5907");
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        // Runs on every room-info update: it re-installs push-to-talk and asks the engine to join
        // this group's conference.
        joinVoiceChat();
    }

    //加入用户
    private void doEnter(BaseMessage message) {
        Player player = ((PrivateRoomEnterMessage) message).user.convert();

        //获取PlayerMe
        if (player.isYou) {
            mPlayerMe = player;
        }

        //添加用户
        int size = mPlayers.size();
        int index = 0;

        for (int i = 0; i < size; i++) {
            index = i;

            Player temp = mPlayers.get(i);
            if (temp == null) {//加入替换为第一个null处
                mPlayers.set(i, player);
                break;
            } else if (temp.getUserId() == player.getUserId()) {//已有该用户
                mPlayers.set(i, player);
                break;
            } else if (temp.getUserId() != 0) {
                continue;
            } else {//其它Player
                //替换
                mPlayers.set(index, player);

                //temp放在下一位
                if ((i + 1) < mPlayerCount) {
                    mPlayers.set(i + 1, temp);
                }
                break;
            }
        }

        mPlayersMap.put(String.valueOf(player.getUserId()), player);

        //显示
        mAdapter.notifyDataSetChanged();

        setStartGameBtnEnable();
    }

    //玩家离开
    public void doLeave(BaseMessage message) {
        // Clears the leaving user's slot, then closes the gap by shifting later slots down one at
        // a time, so A, null, B, C becomes A, B, C, null. The loop reads indices below
        // mPlayerCount, so the list must hold at least that many slots, as doRoomInfo ensures. The
        // user is also removed from mPlayersMap.
        PrivateRoomLeaveMessage msg = (PrivateRoomLeaveMessage) message;

        int index = 0;

        //删除用户
        int size = mPlayers.size();
        for (int i = 0; i < size; i++) {
            index = i;

            Player temp = mPlayers.get(i);
            if (temp != null && temp.getUserId() == msg.uid) {
                mPlayers.set(index, null);
                break;
            }
        }

        //ensure
        for (int i = 0; i < mPlayerCount; i++) {
            if (mPlayers.get(i) == null && (i + 1) < mPlayerCount) {
                Player temp = mPlayers.get(i + 1);
                if (temp != null) {
                    mPlayers.set(i, temp);
                    mPlayers.set(i + 1, null);
                }
            }
        }

        mPlayersMap.remove(String.valueOf(msg.uid));

        //显示
        mAdapter.notifyDataSetChanged();
    }

    //修改准备状态
    private void doUpdateReadyOntime(BaseMessage message) {
        // A ready state for a user not in mPlayersMap is ignored, but the list and the master's
        // button are refreshed either way. prepare 1 means ready; any other value means not ready.
        PrivateRoomPrepareMessage msg = (PrivateRoomPrepareMessage) message;
        Player temp = mPlayersMap.get(String.valueOf(msg.uid));
        if (temp != null) {
            temp.prepare = msg.prepare == 1;
        }
        //显示
        mAdapter.notifyDataSetChanged();

        setStartGameBtnEnable();
    }

    //进入房间
    public void enterRoom(int groupId) {
        //转入房间界面
        finish();
        // finish runs first, so voice is left and the socket listener cleared before RoomActivity
        // opens; groupId 0 opens the room without a team. The socket itself is not disconnected
        // here.
        RoomActivity.launch(getActivity(), mArea, GameUtils.getAreaName(mArea), groupId, 0);
    }


    /**
     * Only the master's button changes. It becomes selected when any slot with a positive user id,
     * the master's own included, is not prepared. Example: master ready, second player unready,
     * third slot empty gives selected, so its click sends nothing.
     */
    private void setStartGameBtnEnable() {
        boolean someoneNotPrepared;
        //开始匹配按钮是否不可用(选中表示有人未准备)
        if (isRoomMaster()) {//房主
            someoneNotPrepared = false;

            for (int i = 0; i < mPlayers.size(); i++) {
                Player temp = mPlayers.get(i);
                if (temp != null && temp.getUserId() > 0) {
                    if (!temp.isPrepared()) {//有人未准备
                        someoneNotPrepared = true;
                        break;
                    }
                }
            }

            mJoinBtn.setSelected(someoneNotPrepared);
        }
    }

    /**
     * False while mPlayerMe is unknown, so no master controls appear before room info names this
     * device's player.
     */
    private boolean isRoomMaster() {
        return mPlayerMe != null && mPlayerMe.isMaster();
    }

    //全屏显示部留海
    @Override
    protected boolean isNeedHideStatusBar() {
        return true;
    }

    @Override
    protected boolean isNeedHideNavigationBar() {
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Whatever transition is passed in is replaced by none, so the screen opens and closes
        // without the system animation.
        super.overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the friend picker's OK result is handled; its users extra is read as a SelectUsers.
        if (requestCode == REQUEST_CODE_SELECT_FRIENDS && resultCode == Activity.RESULT_OK) {
            SelectUsers selectUsers = (SelectUsers) data.getSerializableExtra("users");
            List<WUser> users = selectUsers.users;
            inviteUser(users);
        }
    }

    private void inviteUser(List<WUser> users) {
        // An empty selection sends nothing, and the guard also keeps deleteCharAt from running on
        // an empty builder. Ids are joined with commas and the trailing comma removed: ids 7 and 9
        // give 7,9.
        if (!users.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (WUser user : users) {
                builder.append(user.id).append(',');
            }
            builder.deleteCharAt(builder.length() - 1);
            final String uids = builder.toString();
            showSavingDialog("\u6b63\u5728\u9080\u8bf7");
            // Sends the joined ids, the team id and the area to the group-invite endpoint under
            // the tag invite_user. The progress dialog is hidden on both success and failure, and
            // a failure shows nothing else.
            NetRequest.getInstance().post(ApiPaths.GROUP_INVITE_USER, new ApiCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userids", uids);
                    params.put("group_id", String.valueOf(mGroupId));
                    params.put("game_type", mArea);
                    return params;
                }

                @Override
                public void onSuccess(qsbk.app.core.a.b.NetResponse result) {
                    SuperToast.show("\u5df2\u53d1\u9001\u9080\u8bf7\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85\u73a9\u5bb6\u8fdb\u623f");
                    hideSavingDialog();
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                    hideSavingDialog();
                }
            }, "invite_user");
        }
    }


    /**
     * Installs the voice engine callback. It tracks whether this device is in the conference and
     * mirrors speaking state into mPlayersMap, where channel and member ids are looked up as user
     * ids.
     */
    private void setVoiceChatListener() {
        //进入房间消息回调
        api.SetCallback(new YouMeCallBackInterface() {
            @Override
            public void onInitEvent(int event, int error) {
                if (event == 0) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u521d\u59cb\u5316\u6210\u529f");
                } else {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "\u521d\u59cb\u5316\u5931\u8d25, error code:" + error);
                }
            }

            @Override
            public void onCallEvent(int event, int error) {
                // Event 3 marks the conference as joined. Events 5 and 6 and any unlisted event
                // clear the flag, and 6 also shows a failure toast. Event 8 only logs.
                if (event == 3) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u8fdb\u5165\u623f\u95f4\u6210\u529f");
                    mVoiceInRoom = true;
                } else if (event == 6) {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "\u8fdb\u5165\u623f\u95f4\u5931\u8d25, error code:" + error);
                    mVoiceInRoom = false;
                    SuperToast.show("\u8bed\u97f3\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff01");
                } else if (event == 5) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u79bb\u5f00\u623f\u95f4\u6210\u529f, error code:" + error);
                    mVoiceInRoom = false;
                } else if (event == 8) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u80cc\u666f\u97f3\u4e50\u64ad\u653e\u7ed3\u675f, error code:" + error);
                } else {
                    qsbk.app.core.utils.LogUtils.e("YoumeAndroid", "\u5176\u4ed6\u4e8b\u4ef6\u7c7b\u578b" + event + ", error code:" + error);
                    mVoiceInRoom = false;
                }
            }

            @Override
            public void OnCommonEventStatus(int event, String channelID, int status) {
                switch (event) {
                    case 0:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", channelID + ":\u9ea6\u514b\u98ce " + (status == 0 ? "\u5f00" : "\u5173"));
                        // For event 0, the channel id is taken as a user id and status 0 marks
                        // that player as speaking; events 1 to 5 only log.
                        showPlayerVoiceSpeaking(channelID, status == 0);
                        break;
                    case 1:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", channelID + ":\u626c\u58f0\u5668 " + (status == 0 ? "\u5f00" : "\u5173"));
                        break;
                    case 2:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u6211\u88ab" + channelID + (status == 0 ? "\u5f00" : "\u5173") + "\u9ea6\u514b\u98ce");
                        break;
                    case 3:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u6211\u88ab" + channelID + (status == 0 ? "\u5f00" : "\u5173") + "\u626c\u58f0\u5668");
                        break;
                    case 4:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u6211\u88ab" + channelID + (status == 0 ? "\u53d6\u6d88" : "") + "\u5c4f\u853d ");
                        break;
                    case 5:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", channelID + ":\u9ea6\u514b\u98ce others " + (status == 0 ? "\u5f00" : "\u5173"));
                        break;
                    case 6:
                        qsbk.app.core.utils.LogUtils.d("YoumeAndroid", channelID + ":\u9ea6\u514b\u98ce \u97f3\u91cf" + status);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        break;
                }
            }

            @Override
            public void OnMemberChangeMsg(final String[] strMemChangeMsg) {
                qsbk.app.core.utils.LogUtils.d("YoumeAndroid", "\u4f1a\u8bae\u6210\u5458\u6709\uff1a");
                for (int i = 0; i < strMemChangeMsg.length; i++) {
                    qsbk.app.core.utils.LogUtils.d("YoumeAndroid", strMemChangeMsg[i]);
                }

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mPlayersMap != null) {
                            // The member list is sorted because binarySearch needs sorted input.
                            // Any player marked speaking who is no longer among the members then
                            // loses the flag. This loop never sets a player to speaking.
                            Arrays.sort(strMemChangeMsg);
                            Set<String> keys = mPlayersMap.keySet();
                            for (String userId : keys) {
                                Player player = mPlayersMap.get(userId);
                                if (player != null && player.voiceSpeaking) {
                                    player.voiceSpeaking = java.util.Arrays.binarySearch(strMemChangeMsg, userId) >= 0;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void OnRequestRestApi(String strAnswer) {

            }
        });
        api.setMicLevelCallback(100);
        api.setVolume(100);
        api.setServerRegion(0);
    }

    private void joinVoiceChat() {
        // Turns the start button into push-to-talk. A press unmutes and marks this player as
        // speaking when the conference is joined; otherwise it toasts and calls joinVoiceChat
        // again to retry the join. A release or cancel mutes and clears the mark. Returning true
        // consumes every touch, so the button's click listener no longer fires.
        mStartBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                qsbk.app.core.utils.LogUtils.d("room", "onTouch " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mStartBtn.tryDown();

                    if (mVoiceInRoom) {
                        api.setMicrophoneMute(false);
                        if (mPlayerMe != null)
                            showPlayerVoiceSpeaking(mPlayerMe.getUserId() + "", true);
                    } else {
                        SuperToast.show("\u8bed\u97f3\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5...");
                        joinVoiceChat();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    api.setMicrophoneMute(true);
                    if (mPlayerMe != null)
                        showPlayerVoiceSpeaking(mPlayerMe.getUserId() + "", false);

                    mStartBtn.tryUp();
                }
                return true;
            }
        });

        // The mic always starts muted. The conference, named by the group id with the user id as
        // member, is joined only when both are known and the screen is not finishing.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            api.setMicrophoneMute(true);
            if (mPlayerMe != null && mGroupId > 0) {
                api.joinConference2(mPlayerMe.getUserId() + "", String.valueOf(mGroupId), true, true, true, true);
            }
        }
    }

    /**
     * Does nothing without a group; otherwise it mutes and leaves the conference named by the
     * current mGroupId.
     */
    private void leaveVoiceChat() {
        if (mGroupId > 0) {
            api.setMicrophoneMute(true);
            api.leaveConference(String.valueOf(mGroupId));
        }
    }

    /**
     * The update runs in a posted runnable. The adapter refreshes only when the id is a key in
     * mPlayersMap, so ids must be in String.valueOf(userId) form.
     */
    private void showPlayerVoiceSpeaking(final String userId, final boolean voiceSpeaking) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayersMap != null && mPlayersMap.containsKey(userId) && !TextUtils.isEmpty(userId)) {
                    Player player = mPlayersMap.get(userId);
                    if (player != null)
                        player.voiceSpeaking = voiceSpeaking;

                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void finish() {
        super.finish();
        // After super.finish the collections are emptied, so later posted speaking updates find no
        // key and do nothing. The pending reconnect is cancelled and the listener removed so
        // socket events stop reaching this screen, and voice is left while mGroupId still holds
        // the group.
        mPlayersMap.clear();
        mPlayerMe = null;
        mPlayers.clear();

        removeDelayed(mDoConnectRunnable);
        mServerRebootMessage = null;
        MatchWebSocket.getInstance().setOnMessageListener(null);

        leaveVoiceChat();
    }

    @Override
    public void onBackPressed() {
        // Inside a team, 1013 is sent before the socket is disconnected and detached, so the leave
        // goes out first. Without a team, the socket is left as it is.
        if (mGroupId > 0) {
            MatchWebSocket.getInstance().sendMessage(BaseMessage.create(1013));
            MatchWebSocket.getInstance().disconnect();
            MatchWebSocket.getInstance().detach();
        }
        super.onBackPressed();
    }

    protected void hideNetworkNotWell() {
        mNetworkStatusView.hide();
    }

    protected void showNetworkNotWell() {
        mNetworkStatusView.show();
    }

    /**
     * Called only when the network changes to unavailable: it warns and shows the banner, but
     * schedules no reconnect.
     */
    protected void onNetworkDisconnected() {
        qsbk.app.core.utils.LogUtils.e(TAG, "websocket onNetworkDisconnected " + mRetryCount);
        SuperToast.show(R.string.network_not_well);
        showNetworkNotWell();
    }

    protected void onNetworkConnected() {
        qsbk.app.core.utils.LogUtils.e(TAG, "websocket onNetworkConnected " + mRetryCount);
        hideNetworkNotWell();

        // Resets the backoff, so the reconnect after the network returns waits 1000 ms.
        mRetryCount = 0;
        doConnect();
    }

    protected class NetworkChangedReceiver extends BroadcastReceiver {
        /**
         * Starts from the state at the moment the receiver is made, so a first broadcast that
         * reports the same state does nothing. Only a change between available and unavailable
         * calls onNetworkConnected or onNetworkDisconnected.
         */
        private boolean mLastNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();

        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent != null) {
                final String action = intent.getAction();
                qsbk.app.core.utils.LogUtils.e(TAG, "network changed receiver " + action);
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    boolean currentNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();

                    if (currentNetworkAvailable != mLastNetworkAvailable) {
                        if (currentNetworkAvailable) {
                            onNetworkConnected();
                        } else {
                            onNetworkDisconnected();
                        }
                    }
                    mLastNetworkAvailable = currentNetworkAvailable;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The network receiver is null when initData closed early for a missing area, so it is
        // unregistered only if it was made.
        if (mNetworkChangedReceiver != null) {
            unregisterReceiver(mNetworkChangedReceiver);
        }
        LocalBroadcastManager.getInstance(CoreUtils.getInstance().getAppContext()).unregisterReceiver(mNewGroupInviteReceiver);
    }

    /**
     * Each short overload passes its arguments to the five-argument launch and fills the rest with
     * 0 or null.
     */
    public static void launch(Context context, String area) {
        launch(context, 0, null, area, null);
    }

    public static void launch(Context context, String area, String from) {
        launch(context, 0, null, area, from);
    }

    public static void launch(Context context, int groupId, String area) {
        launch(context, groupId, null, area, null);
    }

    public static void launch(Context context, PrivateRoomInfoMessage roomInfo, String area) {
        launch(context, 0, roomInfo, area, null);
    }

    /**
     * Writes the extras under the keys initData reads back. When the caller is an Activity, its
     * transition is turned off as well.
     */
    public static void launch(Context context, int groupId, PrivateRoomInfoMessage roomInfo, String area, String from) {
        Intent intent = new Intent();
        intent.setClass(context, RoomEntryActivity.class);

        intent.putExtra("room_info", roomInfo);
        intent.putExtra("area", area);
        intent.putExtra("roomId", groupId);
        intent.putExtra("from", from);

        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Shows a cached invite only while isOnResume is true. The invite is read as JSON from the app
     * cache key invite_data. After it is shown, the cache entry and notification 12006 are
     * removed, so each cached invite is shown once. When the screen is not resumed or the cache is
     * empty, nothing changes.
     */
    private class NewGroupInviteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.equals(action, "group_invite_resend")) {
                if (isOnResume) {
                    String inviteData = AppController.getInstance().getACache().getAsString("invite_data");
                    if (!TextUtils.isEmpty(inviteData)) {
                        InviteContent inviteContent = CoreUtils.fromJson(inviteData, new TypeToken<InviteContent>() {
                        });

                        if (inviteContent != null) {
                            showInviteView(inviteContent);

                            AppController.getInstance().getACache().remove("invite_data");
                            NotificationUtils.cancel(RoomEntryActivity.this, 12006);
                        }
                    }
                }
            }
        }
    }
}
