/*
 * Lists games in progress and lets the user enter one, either by tapping a row or by typing a room
 * number. Both paths end in watch, which launches RoomActivity from the host fragment's activity
 * and closes the dialog. The list is fetched once in initData and refilled in place into mGames,
 * the same list the adapter reads.
 */
package qsbk.app.werewolf.b;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.GameListAdapter;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.PlayingGame;
import qsbk.app.werewolf.model.PlayingGameList;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.ApiCallback;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.SuperToast;

/**
 * Watch a running game: the games the server lists, or a room typed by its number; either enters the
 * room, where a user without a seat watches.
 */
public class WatchDialog extends BaseFrameDialog {

    /**
     * Shared with GameListAdapter, so it is refilled in place and never reassigned.
     */
    private final List<PlayingGame> mGames = new ArrayList<>();
    private GameListAdapter mAdapter;
    private EditText mRoomIdEt;
    /**
     * Made visible only after a successful fetch that returns no games.
     */
    private View mEmpty;

    public WatchDialog(Fragment fragment) {
        super(fragment);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_watch;
    }

    @Override
    public String getMessage() {
        return "观战";
    }

    @Override
    protected void initView() {
        super.initView();
        mRoomIdEt = (EditText) findViewById(R.id.room_id_input);
        mEmpty = findViewById(R.id.empty_tips);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.game_list);
        mAdapter = new GameListAdapter(getContext(), mGames, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PlayingGame game = mGames.get(position);
                // A listed game supplies its area, room id and player count.
                watch(game.area, game.roomId, game.number);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.btn_watch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces around the number are trimmed, and an empty field shows a prompt instead
                // of launching.
                String roomId = mRoomIdEt.getText().toString().trim();
                if (TextUtils.isEmpty(roomId)) {
                    SuperToast.show("请输入房间号");
                } else {
                    // A typed room has no known area or player count, so an empty area and 0 are
                    // passed.
                    watch("", Integer.parseInt(roomId), 0);
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        NetRequest.getInstance().get(ApiPaths.PLAYING_GAME_LIST, new ApiCallback() {
            @Override
            public void onSuccess(qsbk.app.core.a.b.NetResponse response) {
                PlayingGameList list = response.getResponse(new TypeToken<PlayingGameList>() {
                });
                mGames.clear();
                // A null list or a null playingGames leaves mGames empty, which shows the empty
                // tip below.
                if (list != null && list.playingGames != null) {
                    mGames.addAll(list.playingGames);
                }
                mAdapter.notifyDataSetChanged();
                mEmpty.setVisibility(mGames.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(int code, String msg) {
                SuperToast.show(msg);
            }
        }, "playing_games", true);
    }

    private void watch(String area, int roomId, int playerCount) {
        // The area's display name is looked up through GameUtils, and on the typed-number path the
        // empty area is what gets looked up.
        RoomActivity.launch(mFragment.getActivity(), area, GameUtils.getAreaName(area), roomId, playerCount);
        dismiss();
    }
}
