/*
 * Variant of PlayersAdapter for the right-hand column of a room, with its own row layout and seat
 * numbers that count down from the RoomFragment's player count.
 */
package qsbk.app.werewolf.a;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.ui.room.RoomFragment;

public class RightPlayersAdapter extends PlayersAdapter {
    public RightPlayersAdapter(RoomFragment fragment, List<Player> players, Map<Integer, Integer> voteMap) {
        super(fragment, players, voteMap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_right_players;
    }

    /**
     * Seats count down from the fragment's player count. With 12 players, position 2 gives seat 10.
     */
    @Override
    public int getSeat(int position) {
        int playerCount = mFragment.mPlayerCount;
        // Position 0 gets the highest seat, equal to the player count.
        return playerCount - position;
    }
}
