/*
 * Runs the lobby of a private room on top of the game room it extends. handleMessage takes the
 * lobby's own socket messages into mUsers, then rebuilds mSeats and the ready button in
 * refreshLobby. Any message that marks the start of a game hides the lobby and goes on to
 * RoomFragment. The lobby buttons send prepare and start-game messages on the same room socket,
 * and invite picks friends through SelectFriendActivity, whose result RoomActivity hands back to
 * onActivityResult. Whether the lobby view is still visible decides how leave works, so the lobby
 * must be hidden once the game starts.
 */
package qsbk.app.werewolf.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.PrivateRoomAdapter;
import qsbk.app.werewolf.b.UserCardDialog;
import qsbk.app.werewolf.b.CountDownDialog;
import qsbk.app.werewolf.model.BaseMessage;
import qsbk.app.werewolf.model.CountDownMessage;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomEnterMessage;
import qsbk.app.werewolf.model.PrivateRoomInfoMessage;
import qsbk.app.werewolf.model.PrivateRoomLeaveMessage;
import qsbk.app.werewolf.model.PrivateRoomPrepareMessage;
import qsbk.app.werewolf.model.PrivateRoomUser;
import qsbk.app.werewolf.model.PrivateRoomVersionMessage;
import qsbk.app.werewolf.model.SelectUsers;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.RoomWebSocket;

/**
 * A private room: first its lobby (seats through PrivateRoomAdapter, the master, who removes players and starts
 * the game, the others getting ready, invites), then the game as RoomFragment plays it.
 */
public class PrivateRoomFragment extends RoomFragment {
    /**
     * The request code that onActivityResult checks, so that results of other activities forwarded
     * by RoomActivity are ignored.
     */
    private static final int REQUEST_CODE_INVITE = 1001;

    /** the users in the lobby, in the order they came */
    private final List<Player> mUsers = new ArrayList<>();
    /**
     * What the adapter shows: mUsers plus, while the room is not full, one empty Player used as
     * the invite seat; refreshLobby rebuilds it from scratch each time.
     */
    private final List<Player> mSeats = new ArrayList<>();
    /**
     * The entry of mUsers flagged isYou, found again on each refreshLobby; it is null until the
     * room info lists this user, and the ready button does nothing then.
     */
    private Player mMe;
    /**
     * The room's seat limit from the room info message; with 0 no invite seat is ever added.
     */
    private int mSize;
    private String mDesc;
    private PrivateRoomAdapter mAdapter;
    private View mLobby;
    private TextView tvVersion;
    private Button btnReady;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_private_room;
    }

    @Override
    protected void initView() {
        super.initView();
        mLobby = findViewById(R.id.lobby);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        btnReady = (Button) findViewById(R.id.btn_ready);
        // The adapter holds mSeats itself; refreshLobby passes it again, with mMe and the size,
        // through setData.
        mAdapter = new PrivateRoomAdapter(this, mSeats, null, 0);
        ((RecyclerView) findViewById(R.id.rv_lobby)).setAdapter(mAdapter);
        btnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMe == null)
                    return;
                // A player who is not the master sends the opposite of his current prepare flag,
                // so each tap toggles readiness. The master's button is selected by refreshLobby
                // while any user is unready, and then a tap only shows a toast instead of sending
                // the start message.
                if (!mMe.isMaster())
                    RoomWebSocket.getInstance().sendMessage(VoteMsg.createPrivateRoomPrepareMessage(!mMe.isPrepared()));
                else if (btnReady.isSelected())
                    SuperToast.show("还有玩家没有准备");
                else
                    RoomWebSocket.getInstance().sendMessage(VoteMsg.createPrivateRoomStartGameMessage());
            }
        });
        findViewById(R.id.btn_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
        findViewById(R.id.btn_share_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share("game_private_room_share_config", "private_room");
            }
        });
    }

    @Override
    protected void handleMessage(BaseMessage m) {
        // Lobby messages update mUsers and break to the refreshLobby call at the end; none of them
        // reaches RoomFragment.handleMessage.
        switch (m.type) {
        case 95:
            PrivateRoomInfoMessage info = (PrivateRoomInfoMessage) m;
            mSize = info.size;
            mUsers.clear();
            for (PrivateRoomUser user : info.users)
                mUsers.add(user.convert());
            mDesc = info.desc;
            tvVersion.setText(mDesc + " " + info.version);
            break;
        case 96:
            Player player = ((PrivateRoomEnterMessage) m).user.convert();
            // Looking the user up by id means a user who enters again replaces his entry in place
            // instead of being listed twice.
            int at = indexOf(player.getUserId());
            if (at >= 0)
                mUsers.set(at, player);
            else
                mUsers.add(player);
            break;
        case 97:
            long uid = ((PrivateRoomLeaveMessage) m).uid;
            // This client's own uid in a leave message means it was removed from the room: the
            // activity closes and the lobby is not redrawn.
            if (mMe != null && uid == mMe.getUserId()) {
                SuperToast.show("你已被房主移出房间");
                getActivity().finish();
                return;
            }
            if (indexOf(uid) >= 0)
                mUsers.remove(indexOf(uid));
            break;
        case 99:
        case 101:
            PrivateRoomPrepareMessage prepare = (PrivateRoomPrepareMessage) m;
            // Only a value of 1 sets the flag; any other value clears it. Prepare messages for
            // uids not in the list are ignored.
            if (indexOf(prepare.uid) >= 0)
                mUsers.get(indexOf(prepare.uid)).prepare = prepare.prepare == 1;
            break;
        case 104:
            tvVersion.setText(mDesc + " " + ((PrivateRoomVersionMessage) m).version);
            break;
        // These types belong to RoomFragment; after the lobby is hidden here, control falls into
        // default, which passes the message on, and the return there skips refreshLobby.
        case 1:
        case 5:
        case 30:
        case 52:
            // the game has begun
            mLobby.setVisibility(View.GONE);
        default:
            super.handleMessage(m);
            return;
        }
        refreshLobby();
    }

    /**
     * By user id: a lobby player has no seat number, and Player.equals compares seat numbers.
     */
    private int indexOf(long uid) {
        for (int i = 0; i < mUsers.size(); i++)
            if (mUsers.get(i).getUserId() == uid)
                return i;
        return -1;
    }

    /**
     * The users, then an empty player as the invite seat while there is room. The master's button
     * starts the game and is selected (refused) while anybody is not ready; the others' toggle
     * their readiness.
     */
    private void refreshLobby() {
        // Example: mSize 6 with 4 users gives 5 seats, the last an empty Player; with 6 users
        // there is no empty seat.
        mSeats.clear();
        mSeats.addAll(mUsers);
        if (mUsers.size() < mSize)
            mSeats.add(new Player());
        mMe = null;
        boolean unready = false;
        for (Player player : mUsers) {
            if (player.isYou)
                mMe = player;
            // Every user counts, the master too, so the master's button stays selected until all
            // are prepared.
            unready |= !player.isPrepared();
        }
        mAdapter.setData(mSeats, mMe, mSize);
        if (mMe != null && mMe.isMaster()) {
            btnReady.setText("开始游戏");
            btnReady.setSelected(unready);
        } else {
            // For non-masters the text and the selected state both follow the player's own prepare
            // flag; with no mMe the button reads as not ready.
            btnReady.setText(mMe != null && mMe.isPrepared() ? "取消准备" : "准备");
            btnReady.setSelected(mMe != null && mMe.isPrepared());
        }
    }

    /**
     * Opens dialog cls (a dialog with a (Fragment) constructor) for msg; RemovePlayerDialog removes msg.player
     * from the room on confirm.
     */
    public void onInfoConfirm(CountDownMessage msg, Class<? extends CountDownDialog> cls) {
        try {
            // The dialog class needs a public constructor taking a Fragment; a class without one,
            // or one that fails to build, ends in an IllegalArgumentException wrapping the cause.
            CountDownDialog dialog = cls.getConstructor(Fragment.class).newInstance(this);
            dialog.setCountDown(msg);
            dialog.show();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void showUserInfoDialog(Player player) {
        new UserCardDialog(getContext(), player).show();
    }

    public void invite() {
        // Started from the activity, so the result arrives in RoomActivity.onActivityResult, which
        // forwards it to this fragment.
        SelectFriendActivity.launchForResult(getActivity(), 10, REQUEST_CODE_INVITE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_INVITE || resultCode != Activity.RESULT_OK)
            return;
        // Expects a SelectUsers under "users"; the ids are joined with commas, so users 3 and 8
        // give "3,8".
        List<WUser> users = ((SelectUsers) data.getSerializableExtra("users")).users;
        final StringBuilder ids = new StringBuilder();
        for (WUser user : users)
            ids.append(ids.length() > 0 ? "," : "").append(user.id);
        // One request invites all picked users to this room, with group_id carrying the room id
        // and game_type the area; only a success shows a toast.
        NetRequest.getInstance().post(ApiPaths.GROUP_INVITE_USER, new ApiCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userids", ids.toString());
                params.put("group_id", String.valueOf(mRoomId));
                params.put("game_type", mArea);
                return params;
            }

            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse result) {
                SuperToast.show("已发送邀请，请耐心等待玩家进房");
            }
        }, "invite_user");
    }

    /**
     * Leaving the lobby is leaving the room; leaving the game is as in any room.
     */
    @Override
    protected void leave() {
        // The lobby stays visible until a game message hides it, so this check tells lobby from
        // game. In the lobby, an exit message is sent and the activity is closed, without
        // RoomFragment's game-leave message or recovery cleanup.
        if (mLobby.getVisibility() == View.VISIBLE) {
            RoomWebSocket.getInstance().sendMessage(VoteMsg.createPrivateRoomExitMessage());
            getActivity().finish();
        } else {
            super.leave();
        }
    }
}
