package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.a.PlayerSelectAdapter;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.VoteMsg;
import qsbk.app.werewolf.ui.room.RoomFragment;

/**
 * A room dialog for picking one of the players that getPlayerNumbers() gives: their avatars in a
 * row (rv_players of the content), served by mAdapter, which holds the pick. doRoleAction sends
 * the choice to the room.
 */
public abstract class PlayerSelectDialog extends CountDownDialog {

    protected PlayerSelectAdapter mAdapter;

    public PlayerSelectDialog(Fragment fragment) {
        super(fragment);
    }

    public PlayerSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    protected abstract List<Integer> getPlayerNumbers();

    /**
     * The room's players by seat; empty outside a room.
     */
    protected Map<Integer, Player> getPlayersMap() {
        return mFragment instanceof RoomFragment ? ((RoomFragment) mFragment).getPlayersMap() : new HashMap<Integer, Player>();
    }

    /**
     * Subclasses call super first: mAdapter exists only after it.
     */
    @Override
    protected void initData() {
        super.initData();
        mAdapter = new PlayerSelectAdapter(mFragment, getPlayersMap(), getPlayerNumbers());
        RecyclerView players = (RecyclerView) findViewById(R.id.rv_players);
        players.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        players.setAdapter(mAdapter);
    }

    /**
     * Callers check that mFragment is the room first.
     */
    protected void doRoleAction(VoteMsg msg) {
        ((RoomFragment) mFragment).doRoleAction(msg);
    }
}
