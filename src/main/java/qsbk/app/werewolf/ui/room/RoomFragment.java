/*
 * Keeps a client-side model of one werewolf game, built from the room socket's messages, and draws
 * it. initData reads the arguments, builds the adapters, and either connects to the given room or
 * first matches on the match socket and then connects. From then on, every socket message goes
 * through handleMessage, which updates mPlayersMap, the vote maps, the flags and the tips, appends
 * to the log, and finally redraws both seat columns with refreshSeats. turn opens a turn and
 * clearTurn closes it; player picks come back from the adapters and dialogs through
 * doAvatarClicked, doRoleAction and onClick, which send VoteMsg messages on the same socket.
 * mGameRunning, set by startGame and cleared at game over, decides whether leaving needs a
 * confirmation, and RoomActivity reads it.
 */
package qsbk.app.werewolf.ui.room;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import qsbk.app.core.model.Share;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.AppController;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.ReviewAdapter;
import qsbk.app.werewolf.a.RightPlayersAdapter;
import qsbk.app.werewolf.a.StatusAdapter;
import qsbk.app.werewolf.a.VoteResultAdapter;
import qsbk.app.werewolf.a.PlayersAdapter;
import qsbk.app.werewolf.adapter.LeftPlayersAdapter;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.adapter.ReviewMessageAdapter;
import qsbk.app.werewolf.b.BlackMarketeerGiftDialog;
import qsbk.app.werewolf.b.UserCardDialog;
import qsbk.app.werewolf.b.DoctorSaveDialog;
import qsbk.app.werewolf.b.DoctorSaveMultiDialog;
import qsbk.app.werewolf.b.ForbiddenDialog;
import qsbk.app.werewolf.b.IKnowDialog;
import qsbk.app.werewolf.b.NewbieGuideDialog;
import qsbk.app.werewolf.b.OfflinePunishDialog;
import qsbk.app.werewolf.dialog.ConfirmDialog;
import qsbk.app.werewolf.model.AssignRoleMessage;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.BlackMarketeerVoteMessage;
import qsbk.app.werewolf.model.CommentMessage;
import qsbk.app.werewolf.model.CommentMsg;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.CupsMessage;
import qsbk.app.werewolf.model.DayDeadMessage;
import qsbk.app.werewolf.model.DayMessage;
import qsbk.app.werewolf.model.DayVoteMessage;
import qsbk.app.werewolf.model.DeadMessage;
import qsbk.app.werewolf.model.EnterMessage;
import qsbk.app.werewolf.model.ErrorMessage;
import qsbk.app.werewolf.model.ForbiddenMessage;
import qsbk.app.werewolf.model.GameLeaveMessage;
import qsbk.app.werewolf.model.GameOverMessage;
import qsbk.app.werewolf.model.GameStartMessage;
import qsbk.app.werewolf.model.ImageRecoveryMessage;
import qsbk.app.werewolf.model.MatchMessage;
import qsbk.app.werewolf.model.MatchResultMessage;
import qsbk.app.werewolf.model.Message;
import qsbk.app.werewolf.model.NightMessage;
import qsbk.app.werewolf.model.OntimeToRunForSheriffMessage;
import qsbk.app.werewolf.model.Phase;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.ReviewMessage;
import qsbk.app.werewolf.model.ReviewMultiMessage;
import qsbk.app.werewolf.model.ReviewNewMessage;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.model.RunForSheriffResultMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteMessage;
import qsbk.app.werewolf.model.RunForSheriffVoteResultMessage;
import qsbk.app.werewolf.model.SeerCheckResultMessage;
import qsbk.app.werewolf.model.SheriffDecideSpeakingOrderMessage;
import qsbk.app.werewolf.model.SheriffDecideSpeakingOrderSetMessage;
import qsbk.app.werewolf.model.ShowRoleMessage;
import qsbk.app.werewolf.model.SpeakDoneMsg;
import qsbk.app.werewolf.model.User;
import qsbk.app.werewolf.model.VoteMessage;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.model.VoteResultMessage;
import qsbk.app.werewolf.model.WatcherCountMessage;
import qsbk.app.werewolf.ui.share.ShareActivity;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.GameRecoveryUtils;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.PingManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.SwitchSettings;
import qsbk.app.werewolf.utils.ThemeResources;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.utils.MatchWebSocket;
import qsbk.app.werewolf.utils.RoomWebSocket;
import qsbk.app.werewolf.widget.MoreControlView;
import qsbk.app.werewolf.widget.MultiEventAnimateButton;

/**
 * The game room, driven by the room socket x: the seats by number in two columns (left 1, 2, ...,
 * right from the last seat down), the game log, the phase tip with its countdown, the action
 * buttons, the more-controls and the room's dialogs. Arguments (from RoomActivity): area, areaName,
 * roomId (0: match first on the match socket) and playerCount (0: as many as the seats seen).
 */
public class RoomFragment extends BaseFragment implements View.OnClickListener, MoreControlView.OnControlItemClickListener {
    /**
     * This client's Player, set when an enter or recovery message marks a seat isYou; it is null
     * before that, and for a client that has no seat.
     */
    public Player mPlayerMe;
    /** true in a re-vote after a tie: only the tied players, whose vote flag is off, can be voted */
    public boolean mDayDrawVote;
    public StatusAdapter mStatusAdapter;
    /**
     * The seat count used to lay out the columns. It only grows: it takes the largest of the
     * argument, the match size, the start message's role total and the highest seat number seen.
     */
    public int mPlayerCount;

    protected String mArea;
    protected int mRoomId;
    /**
     * Set by startGame and cleared only by the game-over message.
     */
    private boolean mGameRunning;
    /**
     * The day number from the last night or day message or from recovery; getNight returns it.
     */
    private int mNight;
    /**
     * Label of the current night or day, used as the title of every log line written by log.
     */
    private String mPhase;
    /**
     * The game-over text, reused as the first line of the review.
     */
    private String mResult;
    /**
     * Seconds left on the countdown, counted down by mTick.
     */
    private int mCountDown;

    /**
     * Seat number to player; empty seats have no entry, and the columns show them as null.
     */
    private final Map<Integer, Player> mPlayersMap = new HashMap<>();
    /**
     * This list and the next are the two columns, both rebuilt from mPlayersMap by refreshSeats.
     */
    private final List<Player> mLeftPlayers = new ArrayList<>();
    private final List<Player> mRightPlayers = new ArrayList<>();
    /** what each seat shows: the votes it got, or 0 for a player who gave up the vote */
    private final Map<Integer, Integer> mVoteMap = new HashMap<>();
    /** voter -> voted seat (0: gave up) of the vote in progress */
    private final Map<Integer, Integer> mVotes = new HashMap<>();
    /**
     * Gifts offered in the current gift turn, shown by mStatusAdapter.
     */
    private final List<String> mGifts = new ArrayList<>();
    /**
     * The game log in arrival order; it is only ever appended to.
     */
    private final List<ReviewSingleMessage> mMessages = new ArrayList<>();

    private PlayersAdapter mLeftAdapter, mRightAdapter;
    private ReviewMessageAdapter mMessageAdapter;
    private TextView tvTitle, tvTips, tvCountDown, tvWatcher, tvPanelTitle, tvRoleDesc;
    private RecyclerView rvMessages, rvStatus, rvPanel;
    private View mRoleCard, mPanel, mShare;
    private ImageView ivRoleCard;
    private MultiEventAnimateButton mAction, mAction2;
    private MoreControlView mMoreControl;

    /**
     * Shows the number and reposts itself every second while the count is above zero. Example:
     * starting from 3, it shows 3, 2, 1, then an empty text, and stops with mCountDown at -1.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tvCountDown.setText(mCountDown > 0 ? String.valueOf(mCountDown) : "");
            if (mCountDown-- > 0)
                tvCountDown.postDelayed(this, 1000);
        }
    };

    /**
     * Reconnects to the same room only if the socket is not already connected, so a late retry
     * after the connection came back does nothing.
     */
    private final Runnable mReconnect = new Runnable() {
        @Override
        public void run() {
            if (!RoomWebSocket.getInstance().isConnected())
                RoomWebSocket.getInstance().connect(mRoomId);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        tvCountDown = (TextView) findViewById(R.id.tv_count_down);
        tvWatcher = (TextView) findViewById(R.id.tv_watcher);
        rvMessages = (RecyclerView) findViewById(R.id.rv_messages);
        rvStatus = (RecyclerView) findViewById(R.id.rv_status);
        mAction = (MultiEventAnimateButton) findViewById(R.id.btn_action);
        mAction2 = (MultiEventAnimateButton) findViewById(R.id.btn_action_2);
        mRoleCard = findViewById(R.id.role_card);
        ivRoleCard = (ImageView) findViewById(R.id.iv_role_card);
        tvRoleDesc = (TextView) findViewById(R.id.tv_role_desc);
        mPanel = findViewById(R.id.panel);
        tvPanelTitle = (TextView) findViewById(R.id.tv_panel_title);
        rvPanel = (RecyclerView) findViewById(R.id.rv_panel);
        mShare = findViewById(R.id.btn_share);
        mMoreControl = (MoreControlView) findViewById(R.id.more_control);
        mRoleCard.setOnClickListener(this);
        mPanel.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mMoreControl.setOnControlItemClickListener(this);
        mMoreControl.setControlBackHome();
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        mArea = args.getString("area");
        mRoomId = args.getInt("roomId");
        mPlayerCount = args.getInt("playerCount");
        // RoomWebSocket picks the private-room URL from the theme
        ThemeResources.setTheme(mArea);
        tvTitle.setText(args.getString("areaName"));
        // Both column adapters share mVoteMap, so vote counts written in handleMessage appear in
        // both columns after the redraw.
        mLeftAdapter = new LeftPlayersAdapter(this, mLeftPlayers, mVoteMap);
        mRightAdapter = new RightPlayersAdapter(this, mRightPlayers, mVoteMap);
        ((RecyclerView) findViewById(R.id.left_players)).setAdapter(mLeftAdapter);
        ((RecyclerView) findViewById(R.id.right_players)).setAdapter(mRightAdapter);
        mMessageAdapter = new ReviewMessageAdapter(this, mMessages);
        rvMessages.setAdapter(mMessageAdapter);
        mStatusAdapter = new StatusAdapter(this, mGifts);
        // a gift can be picked only while the adapter has a listener
        mStatusAdapter.setOnItemClickedListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        rvStatus.setAdapter(mStatusAdapter);
        // Draws the columns before any message arrives; with mPlayerCount 0 both stay empty.
        refreshSeats();

        RoomWebSocket.getInstance().attach(getActivity());
        RoomWebSocket.getInstance().setOnMessageListener(new qsbk.app.core.utils.websocket.BaseWebSocket.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                handleMessage((BaseMessage) message);
            }

            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect(int code, String reason) {
                // Code 1000 is the WebSocket normal closure and closes the room quietly. The other
                // listed codes close it with the server's reason or the token message. Any other
                // code is treated as a network error and retried.
                if (code == 1000 || code == 401 || code == 403 || code == 404 || code == 405 || code == 406) {
                    if (code != 1000)
                        SuperToast.show(TextUtils.isEmpty(reason) ? getString(R.string.token_expired) : reason);
                    getActivity().finish();
                } else {
                    onError(null);
                }
            }

            @Override
            public void onError(Exception e) {
                SuperToast.show(R.string.network_not_well);
                // Removing a pending retry first keeps at most one reconnect queued; it runs after
                // 3 seconds and is queued again only if another error comes.
                tvCountDown.removeCallbacks(mReconnect);
                tvCountDown.postDelayed(mReconnect, 3000);
            }
        });
        // A room id from the arguments connects at once; 0 means the room is found by matching
        // first.
        if (mRoomId > 0)
            connect();
        else
            startMatch();
    }

    private void connect() {
        tvTitle.append(" " + mRoomId);
        RoomWebSocket.getInstance().connect(mRoomId);
    }

    /**
     * Matches on the match socket, then enters the room it gives.
     */
    private void startMatch() {
        tvTips.setText("正在匹配...");
        MatchWebSocket.getInstance().attach(getActivity());
        MatchWebSocket.getInstance().setOnMessageListener(new qsbk.app.core.utils.websocket.BaseWebSocket.OnMessageListener() {
            @Override
            public void onReceiveMessage(Object message) {
                // Only the ban message and the match result matter here; everything else on the
                // match socket is dropped.
                if (((BaseMessage) message).type == 1011) {
                    onForbidden((ForbiddenMessage) message);
                    return;
                }
                if (((BaseMessage) message).type != 1005)
                    return;
                MatchResultMessage result = (MatchResultMessage) message;
                // The match socket is closed as soon as a result comes, whether a room was found
                // or not.
                MatchWebSocket.getInstance().disconnect();
                // A room id of 0 or less is a failed match: the server's message, or a default
                // text, is shown and the activity closes.
                if (result.roomId <= 0) {
                    SuperToast.show(TextUtils.isEmpty(result.message) ? "匹配失败" : result.message);
                    getActivity().finish();
                    return;
                }
                mRoomId = result.roomId;
                // The match gives the seat count, so the seats can be laid out before anyone
                // enters.
                mPlayerCount = result.size;
                tvTips.setText("");
                connect();
            }

            @Override
            public void onConnect() {
            }

            @Override
            public void onDisconnect(int code, String reason) {
            }

            @Override
            public void onError(Exception e) {
            }
        });
        MatchWebSocket.getInstance().connect();
        // Sent right after connect; the request carries this user's id, the area and the current
        // ping value.
        MatchWebSocket.getInstance().sendMessage(MatchMessage.createStartMatch(UserManager.getInstance().getUserId(), mArea, PingManager.getInstance().getPingValue()));
    }

    /**
     * Not allowed to match for a while: when the time is up the dialog offers to match again,
     * closed before that the room closes.
     */
    private void onForbidden(ForbiddenMessage m) {
        // The match is dropped while the ban lasts; startMatch reconnects when the dialog's
        // countdown ends.
        MatchWebSocket.getInstance().disconnect();
        ForbiddenDialog dialog = new ForbiddenDialog(this);
        dialog.setCountDownFinishListener(new ForbiddenDialog.CountDownFinishListener() {
            @Override
            public void onCountDownFinish() {
                startMatch();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Once a new match has started the socket is no longer disconnected, so closing
                // the dialog then keeps the room open.
                if (MatchWebSocket.getInstance().isDisconnected())
                    getActivity().finish();
            }
        });
        showDialog(dialog, m);
    }

    /**
     * PrivateRoomFragment overrides this and passes the game messages on to it.
     */
    protected void handleMessage(BaseMessage m) {
        // Any countdown message with a positive count restarts the on-screen countdown before its
        // type is handled.
        if (m instanceof CountDownMessage && ((CountDownMessage) m).count > 0)
            startCountDown(((CountDownMessage) m).count);
        // The sender's seat is looked up before the switch, so for an enter message p is whoever
        // held that seat before.
        Player p = m instanceof Message ? mPlayersMap.get(((Message) m).number) : null;
        switch (m.type) {
        case 1:
            onEnter((EnterMessage) m, p);
            break;
        case 2:
            // During a game, a leaving player keeps the seat and is marked offline; before the
            // game, the seat is freed.
            if (p != null && mGameRunning)
                p.offline = true;
            else if (p != null)
                mPlayersMap.remove(p.number);
            break;
        case 5:
            onRole(((AssignRoleMessage) m).role);
            break;
        case 6:
        case 7:
        case 65:
            // Only type 6 is night; 7 and 65 are read as day messages, whose killed seats are
            // marked dead.
            boolean night = m.type == 6;
            mNight = night ? ((NightMessage) m).day : ((DayMessage) m).day;
            mPhase = ThemeResources.getRealResStr(night ? R.string.game_tips_night : R.string.game_tips_day, mNight);
            if (!night)
                markDead(((DayMessage) m).killed);
            // Offline players are hidden at night and shown by day.
            mLeftAdapter.setHideOffline(night);
            mRightAdapter.setHideOffline(night);
            clearTurn();
            mPanel.setVisibility(View.GONE);
            tvTips.setText(((Message) m).getContent());
            // Self-exposure is offered only by day, and only to a living player of the wolf
            // family.
            mMoreControl.setExposeSelfVisible(!night && mPlayerMe != null && !mPlayerMe.isDead() && GameUtils.isWolfFamily(mPlayerMe.role));
            if (SwitchSettings.getSwitchGameMusic())
                qsbk.app.core.utils.PlayerManager.getInstance().play(AppUtils.getPlayPath(night ? R.raw.room_night : R.raw.room_day), false);
            break;
        case 14:
        case 24:
            clearTurn();
            mLeftAdapter.setSpeaking(((Message) m).number);
            mRightAdapter.setSpeaking(((Message) m).number);
            tvTips.setText(((Message) m).getContent());
            // Only the current speaker gets the button to end the speech.
            if (isMe(((Message) m).number))
                showAction(mAction, MultiEventAnimateButton.TAG_STOP_SPEAKING, "结束发言");
            break;
        case 16:
            if (p != null)
                p.role = ((SeerCheckResultMessage) m).isWolf() ? "wolf_checked" : "human";
            showDialog(new IKnowDialog(this), (CountDownMessage) m);
            break;
        case 17:
        case 93:
            showDialog(new DoctorSaveDialog(this), (CountDownMessage) m);
            break;
        case 82:
            showDialog(new DoctorSaveMultiDialog(this), (CountDownMessage) m);
            break;
        case 86:
        case 87:
            showDialog(new BlackMarketeerGiftDialog(this), (CountDownMessage) m);
            break;
        case 94:
            showDialog(new OfflinePunishDialog(this), (CountDownMessage) m);
            break;
        case 999:
            showDialog(new IKnowDialog(this), (CountDownMessage) m);
            break;
        case 107:
            SuperToast.show(((ErrorMessage) m).message);
            break;
        case 18:
        case 89:
            turn(m.type, MultiEventAnimateButton.TAG_DOCTOR_KILL, "不用毒药", "请选择要毒死的玩家");
            break;
        case 20:
        case 81:
            turn(m.type, MultiEventAnimateButton.TAG_WOLF_KILL, "放弃", ThemeResources.getRealResStr(R.string.wolf_kill_tips));
            break;
        case 21:
        case 88:
            turn(m.type, MultiEventAnimateButton.TAG_SEER_CHECK, "放弃", "请选择要查验的玩家");
            break;
        case 22:
        case 90:
            turn(m.type, MultiEventAnimateButton.TAG_HUNTER_KILL, "不开枪", "请选择要带走的玩家");
            break;
        case 53:
        case 92:
            // Both types open the turn as 53, the only guard type giveUp knows, so giving up sends
            // a guard message for either.
            turn(53, MultiEventAnimateButton.TAG_GUARD_PROTECT, "空守", "请选择要守护的玩家");
            break;
        case 62:
            turn(62, MultiEventAnimateButton.TAG_SHERIFF_HANDLE_BADGE_VOTE_TO, "撕毁警徽", "请选择警徽的移交对象");
            break;
        case 84:
            mGifts.clear();
            // The gift list is replaced and the old selection cleared before the turn opens. The
            // list is shown after turn, because turn's clearTurn hides rvStatus.
            mGifts.addAll(((BlackMarketeerVoteMessage) m).gifts);
            mStatusAdapter.clearSelectedStatus();
            mStatusAdapter.notifyDataSetChanged();
            turn(84, MultiEventAnimateButton.TAG_BLACK_MARKETEER_GIFT, "不送", "请选择礼物和要赠送的玩家");
            rvStatus.setVisibility(View.VISIBLE);
            break;
        case 25:
            List<Integer> tied = ((DayVoteMessage) m).voted;
            boolean draw = tied != null && !tied.isEmpty();
            for (Player q : mPlayersMap.values())
                q.vote = !draw || !tied.contains(q.number);
            turn(25, MultiEventAnimateButton.TAG_DAY_VOTE, "弃票", draw ? "平票，请在平票玩家中投票" : "请投票放逐一名玩家");
            // Set after turn, because turn's clearTurn resets it to false.
            mDayDrawVote = draw;
            break;
        case 57:
            RunForSheriffVoteMessage run = (RunForSheriffVoteMessage) m;
            for (Player q : mPlayersMap.values()) {
                q.runForSheriff = run.participants != null && run.participants.contains(q.number);
                // the voters' flag is off (Player.isRunForSheriffVote)
                q.vote = run.votes == null || !run.votes.contains(q.number);
            }
            turn(57, MultiEventAnimateButton.TAG_RUN_FOR_SHERIFF_VOTE_TO, "弃票", "请投票选出警长");
            break;
        case 19:
        case 37:
            // Each voter keeps only the last seat voted, and the counts are rebuilt from all votes
            // so far. Example: 1 and 2 voting for 3, and 4 giving up, give seat 3 the count 2 and
            // seat 4 the count 0.
            mVotes.put(((VoteMessage) m).from, ((Message) m).number);
            mVoteMap.clear();
            for (int to : mVotes.values())
                if (to > 0)
                    mVoteMap.put(to, mVoteMap.containsKey(to) ? mVoteMap.get(to) + 1 : 1);
            for (Map.Entry<Integer, Integer> e : mVotes.entrySet())
                if (e.getValue() == 0 && !mVoteMap.containsKey(e.getKey()))
                    mVoteMap.put(e.getKey(), 0);
            break;
        case 27:
        case 59:
            clearTurn();
            showVoteResult(((VoteResultMessage) m).vote);
            if (m.type == 59) {
                // After the sheriff vote result, every run flag is cleared and every vote flag is
                // set again.
                for (Player q : mPlayersMap.values()) {
                    q.clearRunForSheriff();
                    q.vote = true;
                }
                // The sender's seat becomes sheriff only when the result says it is the election's
                // outcome.
                if (p != null && ((RunForSheriffVoteResultMessage) m).isRunForResult())
                    p.sheriff = true;
            }
            break;
        case 23:
        case 32:
        case 69:
        case 78:
            if (p != null)
                p.dead = true;
            break;
        case 66:
        case 77:
            // Type 66 carries its dead as killed, type 77 as deads; both are marked and logged as
            // one line.
            List<Integer> deads = m.type == 66 ? ((DayDeadMessage) m).killed : ((DeadMessage) m).deads;
            markDead(deads);
            log(AppUtils.formatPlayers(deads) + "死亡");
            break;
        case 42:
            // This client is out: its player is marked dead and the more-controls go back to the
            // home button.
            if (mPlayerMe != null)
                mPlayerMe.dead = true;
            tvTips.setText("你已出局");
            mMoreControl.setControlBackHome();
            break;
        case 60:
            // Offered only if the message allows taking part and this client's player is alive.
            if (((OntimeToRunForSheriffMessage) m).isParticipate() && mPlayerMe != null && !mPlayerMe.isDead()) {
                clearTurn();
                tvTips.setText("是否上警竞选警长？");
                showAction(mAction, MultiEventAnimateButton.TAG_TO_RUN_FOR_SHERIFF, "上警");
            }
            break;
        case 67:
        case 108:
            List<Integer> runs = ((RunForSheriffResultMessage) m).participants;
            for (Player q : mPlayersMap.values())
                q.runForSheriff = runs != null && runs.contains(q.number);
            clearTurn();
            break;
        case 63:
            for (Player q : mPlayersMap.values())
                q.sheriff = q.number == ((Message) m).number;
            clearTurn();
            break;
        case 70:
            SheriffDecideSpeakingOrderMessage order = (SheriffDecideSpeakingOrderMessage) m;
            clearTurn();
            tvTips.setText("警长正在选择发言顺序");
            if (mPlayerMe != null && mPlayerMe.isSheriff()) {
                // The two buttons show the two order choices; onClick sends which of the two was
                // pressed.
                showAction(mAction, MultiEventAnimateButton.TAG_SHERIFF_DECIDE_SPEAKING_ORDER, order.getOrderLeft());
                showAction(mAction2, MultiEventAnimateButton.TAG_SHERIFF_DECIDE_SPEAKING_ORDER, order.getOrderRight());
            }
            break;
        case 76:
            if (p != null) {
                p.role = ((ShowRoleMessage) m).role;
                p.noNeedHideRole = true;
            }
            // The dialog opens only when the message asks for a window; the role is set either
            // way.
            if (((ShowRoleMessage) m).isShowWindow())
                showDialog(new IKnowDialog(this), (CountDownMessage) m);
            break;
        case 28:
            GameOverMessage over = (GameOverMessage) m;
            // each entry: seat number, role
            if (over.result != null)
                for (List<String> r : over.result) {
                    // The seat comes as a string and is parsed; a seat with no player is skipped.
                    Player q = mPlayersMap.get(Integer.valueOf(r.get(0)));
                    if (q != null) {
                        q.role = r.get(1);
                        q.noNeedHideRole = true;
                    }
                }
            // With mGameRunning false, back no longer asks for confirmation and RoomActivity no
            // longer starts the floating service on stop.
            mGameRunning = false;
            mResult = over.getContent();
            clearTurn();
            tvTips.setText(mResult);
            showPanel(mResult, null);
            mShare.setVisibility(View.VISIBLE);
            // The recovery backup written by startGame is dropped once the game is over.
            GameRecoveryUtils.clear();
            mMoreControl.setControlBackHome();
            break;
        case 30:
            GameStartMessage start = (GameStartMessage) m;
            // Example: a seat count of 9 from the match and role counts adding up to 12 give 12; a
            // smaller total never shrinks the count.
            mPlayerCount = Math.max(mPlayerCount, start.werewolf + start.villiage + start.seer + start.doctor + start.hunter + start.guard);
            startGame();
            break;
        case 52:
            onRecovery((ImageRecoveryMessage) m);
            break;
        case 40:
            List<Phase> phases = ((ReviewMessage) m).list;
            if (phases != null && !phases.isEmpty()) {
                // the review opens with the game's result
                phases.get(0).text = mResult;
                showPanel(mResult, new ReviewAdapter(this, phases, mPlayersMap));
            }
            break;
        case 74:
            addLog((ReviewSingleMessage) m);
            break;
        case 75:
            for (ReviewSingleMessage r : ((ReviewMultiMessage) m).list)
                addLog(r);
            break;
        case 91:
            for (ReviewSingleMessage r : ((ReviewNewMessage) m).list)
                addLog(r);
            break;
        case 50:
            log(((CommentMessage) m).getContent());
            break;
        case 106:
            log(((CommentMsg) m).message);
            break;
        case 51:
            int watchers = ((WatcherCountMessage) m).count;
            // Zero watchers empty the text.
            tvWatcher.setText(watchers > 0 ? watchers + "人观战" : "");
            break;
        case 79:
            // The %+d format always shows the sign, for example +5 or -3.
            log(String.format("奖杯 %+d", ((CupsMessage) m).cups));
            break;
        default:
            break;
        }
        // After any type, a Message's own content is logged as well, under the current phase
        // label.
        if (m instanceof Message)
            log(((Message) m).getContent());
        // Every message ends with a full redraw of both columns.
        refreshSeats();
    }

    private void onEnter(EnterMessage m, Player p) {
        // the same user again (back online) keeps the seat's game state
        if (p == null || m.user == null || p.getUserId() != m.user.uid)
            p = new Player(m.isYou, m.number);
        p.user = m.user;
        p.offline = m.user != null && m.user.isOffline();
        mPlayersMap.put(m.number, p);
        if (m.isYou)
            mPlayerMe = p;
        // Example: with mPlayerCount 0, a player entering seat 7 raises it to 7, so refreshSeats
        // lays out seats 1 to 7.
        mPlayerCount = Math.max(mPlayerCount, m.number);
    }

    private void onRole(String role) {
        if (mPlayerMe != null)
            mPlayerMe.role = role;
        ivRoleCard.setImageResource(ThemeResources.getRoleDescResId(role));
        tvRoleDesc.setText(ThemeResources.getRoleDesc(role));
        mRoleCard.setVisibility(View.VISIBLE);
        // Receiving a role starts the game, even when no start message has come.
        startGame();
    }

    /**
     * The whole room again after a reconnect: the seats, the day and the sheriff.
     */
    private void onRecovery(ImageRecoveryMessage m) {
        // Everything is rebuilt from the message, so players absent from it lose their seats, and
        // mPlayerMe is found again.
        mPlayersMap.clear();
        mPlayerMe = null;
        String template = m.template != null ? m.template.avatar : null;
        for (User u : m.users) {
            // a relative avatar goes into the template in place of "$"
            if (!TextUtils.isEmpty(template) && u.avatar != null && !u.avatar.startsWith("http"))
                u.avatar = template.replace("$", u.avatar);
            Player q = u.convert();
            q.sheriff = q.number == m.sheriff;
            q.runForSheriff = m.participants != null && m.participants.contains(q.number);
            mPlayersMap.put(q.number, q);
            if (q.isYou)
                mPlayerMe = q;
            mPlayerCount = Math.max(mPlayerCount, q.number);
        }
        mNight = m.day;
        // A game that is running but still matching is not started here.
        if (m.isGameRunning() && !m.isMatching())
            startGame();
    }

    private void startGame() {
        mGameRunning = true;
        // Stores the area and the seat count through GameRecoveryUtils; leave and game over clear
        // it again.
        GameRecoveryUtils.backup(mArea, mPlayerCount);
        mMoreControl.setShowMore(null);
    }

    /**
     * A role's or the room's turn to pick a seat: the seats take the vote type, the first action
     * button gives the turn up.
     */
    private void turn(int vote, String tag, String giveUp, String tips) {
        // The previous turn is cleared first, so at most one turn is open and mAction carries only
        // this turn's give-up tag.
        clearTurn();
        mLeftAdapter.setVote(vote);
        mRightAdapter.setVote(vote);
        showAction(mAction, tag, giveUp);
        tvTips.setText(tips);
    }

    /**
     * Ends the turn in progress: no vote, selection or speaker, no action buttons.
     */
    private void clearTurn() {
        // Drops the votes of the finished vote; mVoteMap is kept, so the last counts still show
        // until the next vote message rebuilds them.
        mVotes.clear();
        mDayDrawVote = false;
        mLeftAdapter.clear();
        mRightAdapter.clear();
        mAction.hideAndUnbindEventType();
        mAction2.hideAndUnbindEventType();
        rvStatus.setVisibility(View.GONE);
    }

    private void showAction(MultiEventAnimateButton button, String tag, String text) {
        // Registers the tag with this fragment as listener, then shows the button bound to it;
        // onClick reads the tag back from the view.
        button.addEvent(tag, text, this);
        button.showAndBindEventType(tag, 0);
    }

    private void showDialog(qsbk.app.werewolf.b.CountDownDialog dialog, CountDownMessage m) {
        dialog.setCountDown(m);
        dialog.show();
    }

    /**
     * Voters grouped by the seat they voted, in seat order, those who gave up last.
     */
    private void showVoteResult(Map<Integer, Integer> vote) {
        if (vote == null)
            return;
        // TreeMap keeps the targets in ascending seat order, so the 0 target of those who gave up
        // comes first when present.
        TreeMap<Integer, List<Integer>> byTarget = new TreeMap<>();
        for (Map.Entry<Integer, Integer> e : vote.entrySet()) {
            if (!byTarget.containsKey(e.getValue()))
                byTarget.put(e.getValue(), new ArrayList<Integer>());
            byTarget.get(e.getValue()).add(e.getKey());
        }
        List<HashMap<Integer, List<Integer>>> results = new ArrayList<>();
        for (Map.Entry<Integer, List<Integer>> e : byTarget.entrySet()) {
            HashMap<Integer, List<Integer>> item = new HashMap<>();
            item.put(e.getKey(), e.getValue());
            results.add(item);
        }
        // Example: votes 1→3, 2→0 and 4→3 group into 0:[2] and 3:[1,4]; the 0 group is moved from
        // the front to the end.
        if (byTarget.containsKey(0))
            results.add(results.remove(0));
        showPanel("投票结果", new VoteResultAdapter(this, mPlayersMap, results));
    }

    private void showPanel(String title, RecyclerView.Adapter adapter) {
        tvPanelTitle.setText(title);
        // A null adapter, as at game over, shows the panel with its title only.
        rvPanel.setAdapter(adapter);
        mPanel.setVisibility(View.VISIBLE);
    }

    private void startCountDown(int seconds) {
        // Removing the pending tick first keeps a single tick chain, so a new countdown replaces
        // the old one instead of running alongside it.
        tvCountDown.removeCallbacks(mTick);
        mCountDown = seconds;
        mTick.run();
    }

    private void markDead(List<Integer> numbers) {
        // Seats not in the map are skipped, and a null list does nothing.
        if (numbers != null)
            for (int n : numbers)
                if (mPlayersMap.containsKey(n))
                    mPlayersMap.get(n).dead = true;
    }

    /**
     * A line of the game log, under the label of the night or day it belongs to.
     */
    private void log(String text) {
        // Null or empty texts are never logged.
        if (TextUtils.isEmpty(text))
            return;
        ReviewSingleMessage item = new ReviewSingleMessage();
        item.title = mPhase;
        item.msg = text;
        addLog(item);
    }

    private void addLog(ReviewSingleMessage item) {
        mMessages.add(item);
        mMessageAdapter.notifyItemInserted(mMessages.size() - 1);
        // Keeps the newest line in view.
        rvMessages.scrollToPosition(mMessages.size() - 1);
    }

    /**
     * Seats 1 to half of the count on the left, the rest on the right from the last seat down; an
     * empty seat is null.
     */
    protected void refreshSeats() {
        mLeftPlayers.clear();
        mRightPlayers.clear();
        // Example: 9 seats give half 5, so seats 1 to 5 go on the left and 9, 8, 7, 6 on the
        // right; with 0 seats both columns are empty.
        int half = (mPlayerCount + 1) / 2;
        for (int i = 1; i <= half; i++)
            mLeftPlayers.add(mPlayersMap.get(i));
        for (int i = mPlayerCount; i > half; i--)
            mRightPlayers.add(mPlayersMap.get(i));
        mLeftAdapter.notifyDataSetChanged();
        mRightAdapter.notifyDataSetChanged();
    }

    public boolean isMe(int number) {
        return mPlayerMe != null && mPlayerMe.number == number;
    }

    public String getAvatar(int number) {
        Player player = mPlayersMap.get(number);
        // An empty seat gives an empty avatar string.
        return player != null ? player.getUserAvatar() : "";
    }

    public int getNight() {
        return mNight;
    }

    public Map<Integer, Player> getPlayersMap() {
        // Returns the live map the columns are built from, not a copy.
        return mPlayersMap;
    }

    public boolean isGameRunning() {
        return mGameRunning;
    }

    /**
     * Sends the player's pick (nothing for a null one) and ends the give-up button and gift list.
     */
    public void doRoleAction(VoteMsg msg) {
        // A null message only hides the controls, as when giveUp has no message for the turn type.
        if (msg != null)
            RoomWebSocket.getInstance().sendMessage(msg);
        mAction.hideAndUnbindEventType();
        rvStatus.setVisibility(View.GONE);
    }

    /**
     * A seat tapped: during a turn it is marked as the pick, otherwise its player's card opens.
     */
    public void doAvatarClicked(int seat, int voteType) {
        if (voteType > 0) {
            // The pick is marked in both columns, since a seat sits in only one of them; the
            // redraw shows the change.
            mLeftAdapter.setSelectItem(seat);
            mRightAdapter.setSelectItem(seat);
            refreshSeats();
        } else if (mPlayersMap.get(seat) != null) {
            new UserCardDialog(getContext(), mPlayersMap.get(seat)).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the role card or the result panel closes it.
        if (v == mRoleCard || v == mPanel) {
            v.setVisibility(View.GONE);
            return;
        }
        if (v == mShare) {
            share("game_share_config", null);
            return;
        }
        String tag = (String) v.getTag();
        // The other branches end in the shared hide below. Taking part returns early, because it
        // has just put the withdraw button on mAction.
        if (MultiEventAnimateButton.TAG_STOP_SPEAKING.equals(tag)) {
            RoomWebSocket.getInstance().sendMessage(SpeakDoneMsg.create());
        } else if (MultiEventAnimateButton.TAG_TO_RUN_FOR_SHERIFF.equals(tag)) {
            RoomWebSocket.getInstance().sendMessage(VoteMsg.createToRunForSheriffMessage(1));
            showAction(mAction, MultiEventAnimateButton.TAG_CANCEL_RUN_FOR_SHERIFF, "退水");
            return;
        } else if (MultiEventAnimateButton.TAG_CANCEL_RUN_FOR_SHERIFF.equals(tag)) {
            RoomWebSocket.getInstance().sendMessage(VoteMsg.createToRunForSheriffMessage(0));
        } else if (MultiEventAnimateButton.TAG_SHERIFF_DECIDE_SPEAKING_ORDER.equals(tag)) {
            // 1: from the left, 2: from the right
            RoomWebSocket.getInstance().sendMessage(SheriffDecideSpeakingOrderSetMessage.create(v == mAction ? 1 : 2));
        } else {
            // Any other tag is the turn's give-up button. turn gave both columns the same vote
            // type, so the left column's type decides the message.
            doRoleAction(giveUp(mLeftAdapter.getVoteType()));
        }
        mAction.hideAndUnbindEventType();
        mAction2.hideAndUnbindEventType();
    }

    /**
     * The pick of nobody for a turn.
     */
    private VoteMsg giveUp(int vote) {
        // Each turn type maps to its message with target seat 0, the pick of nobody; type 92 needs
        // no case because its turn is opened as 53, and unknown types give null.
        switch (vote) {
        case 18:
        case 89:
            return VoteMsg.createDoctorKillMessage(0);
        case 20:
        case 81:
            return VoteMsg.createWolfKillMessage(0);
        case 21:
        case 88:
            return VoteMsg.createSeerCheckMessage(0);
        case 22:
        case 90:
            return VoteMsg.createHunterKillMessage(0);
        case 53:
            return VoteMsg.createGuardProtectMessage(0);
        case 25:
            return VoteMsg.createVoteKillMessage(0);
        case 57:
            return VoteMsg.createRunForSheriffVoteToMessage(0);
        case 62:
            return VoteMsg.createSheriffHandleBadgeVoteToMessage(0);
        case 84:
            return VoteMsg.createBlackMarketeerVoteToMessage(0, null);
        default:
            return null;
        }
    }

    /**
     * Shares the game, or the private room, as the home screen cached its share.
     */
    protected void share(String key, String from) {
        // The share config is read from the app cache under the given key; nothing happens while
        // it is missing.
        String json = AppController.getInstance().getACache().getAsString(key);
        if (!TextUtils.isEmpty(json))
            ShareActivity.launch(getActivity(), CoreUtils.fromJson(json, Share.class), from, true);
    }

    @Override
    public void onShowMoreClick(View v, boolean show, int offset) {
    }

    @Override
    public void onHideRoleClick(View v, boolean hide) {
        // Both columns hide or show roles together, then redraw.
        mLeftAdapter.setHideRole(hide);
        mRightAdapter.setHideRole(hide);
        refreshSeats();
    }

    @Override
    public void onExposeSelfClick(View v) {
        confirm("确定要自爆吗？", new Runnable() {
            @Override
            public void run() {
                RoomWebSocket.getInstance().sendMessage(VoteMsg.createWolfSuicideMessage());
            }
        });
    }

    @Override
    public void onHelpClick(View v) {
        new NewbieGuideDialog(this).show();
    }

    @Override
    public void onBackHomeClick(View v) {
        onBackPressed();
    }

    /**
     * Leaving a game the player is still alive in needs a confirmation.
     */
    public void onBackPressed() {
        Runnable leave = new Runnable() {
            @Override
            public void run() {
                leave();
            }
        };
        // Confirmation is asked only while a game runs and this client's player is alive; players
        // without a seat, dead players and anyone after game over leave at once.
        if (mGameRunning && mPlayerMe != null && !mPlayerMe.isDead())
            confirm("游戏正在进行中，确定要退出吗？", leave);
        else
            leave.run();
    }

    protected void leave() {
        // Tells the room this player leaves, drops the recovery backup, then closes the activity.
        RoomWebSocket.getInstance().sendMessage(GameLeaveMessage.create());
        GameRecoveryUtils.clear();
        getActivity().finish();
    }

    private void confirm(String message, final Runnable action) {
        new ConfirmDialog(getActivity()) {
            @Override
            public void onPositiveActionClicked(ConfirmDialog dialog) {
                super.onPositiveActionClicked(dialog);
                // The action runs only on the positive button; cancel just closes the dialog.
                action.run();
            }
        }.title("提示").message(message).positiveAction("确定").negativeAction("取消").show();
    }

    @Override
    public void onDestroy() {
        // The posted tick and reconnect would otherwise run against destroyed views. The listener
        // is removed before disconnecting, so no handler of this fragment stays on the shared
        // socket.
        tvCountDown.removeCallbacks(mTick);
        tvCountDown.removeCallbacks(mReconnect);
        RoomWebSocket.getInstance().setOnMessageListener(null);
        RoomWebSocket.getInstance().disconnect();
        RoomWebSocket.getInstance().detach();
        qsbk.app.core.utils.PlayerManager.getInstance().stop();
        super.onDestroy();
    }
}
