/*
 * Supplies the left-column row layout and numbers seats from one, so position 0 is seat 1 and
 * position 4 is seat 5; everything else comes from the superclass.
 */
package qsbk.app.werewolf.adapter;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.ui.room.RoomFragment;

public class LeftPlayersAdapter extends qsbk.app.werewolf.a.PlayersAdapter {

    public LeftPlayersAdapter(RoomFragment fragment, List<Player> players, Map<Integer, Integer> voteMap) {
        super(fragment, players, voteMap);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_left_players;
    }

    @Override
    public int getSeat(int position) {
        return position + 1;
    }
}
