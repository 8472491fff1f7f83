/*
 * Shows voting results, one row per map in voteResults, in which each key is a voted-for player
 * number and its value lists the numbers of the players who voted for it. A key greater than zero
 * shows that player's number and avatar, taken from the player map if the player is there. A key
 * of zero or below shows a give-up label instead. For each key, a nested three-column grid is
 * filled by a new VotePlayerAdapter with the voters' numbers.
 */
package qsbk.app.werewolf.a;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ImageManager;

public class VoteResultAdapter extends RecyclerView.Adapter<VoteResultAdapter.ResultViewHolder> {
    private Fragment mFragment;
    private Map<Integer, Player> mPlayersMap;
    private List<HashMap<Integer, List<Integer>>> voteResults;

    public VoteResultAdapter(Fragment fragment, Map<Integer, Player> playersMap, List<HashMap<Integer, List<Integer>>> voteResults) {
        this.mFragment = fragment;
        this.mPlayersMap = playersMap;
        this.voteResults = voteResults;
    }

    @Override
    public int getItemCount() {
        return voteResults.size();
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.dialog_vote_item, parent, false);
        ResultViewHolder holder = new ResultViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        HashMap<Integer, List<Integer>> item = voteResults.get(position);
        // Every key rebinds the same holder views and the same nested list, so a row shows the key
        // that HashMap iteration visits last.
        for (Integer playerNumber : item.keySet()) {
            int number = playerNumber.intValue();
            if (number > 0) {
                Player player = mPlayersMap.get(number);
                if (player != null) {
                    holder.tvNumber.setText(String.valueOf(player.number));
                    ImageManager.getInstance().loadAvatar((SimpleDraweeView) holder.avatar, player.getUserAvatar(), ImageManager.getInstance().getSmallAvatarOverlayDrawable());
                } else {
                    // A number missing from the map falls back to the raw number and an empty
                    // avatar.
                    holder.tvNumber.setText(String.valueOf(number));
                    ImageManager.getInstance().loadAvatar((SimpleDraweeView) holder.avatar, "", ImageManager.getInstance().getSmallAvatarOverlayDrawable());
                }
                // Visibility is set in both branches so a recycled row does not keep the layout of
                // its last result.
                holder.tvNumber.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.tvGiveUp.setVisibility(View.GONE);
            } else {
                holder.tvNumber.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.GONE);
                holder.tvGiveUp.setTypeface(FontUtils.getMFTongXinFont());
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable with the same overlay drawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.tvGiveUp.setBackground(ImageManager.getInstance().getSmallAvatarOverlayDrawable());
                } else {
                    holder.tvGiveUp.setBackgroundDrawable(ImageManager.getInstance().getSmallAvatarOverlayDrawable());
                }
                holder.tvGiveUp.setText("放弃");
                holder.tvGiveUp.setVisibility(View.VISIBLE);
            }

            // The voters list is passed to VotePlayerAdapter by reference and is not copied.
            List<Integer> votePlayerNumbers = item.get(playerNumber);
            VotePlayerAdapter adapter = new VotePlayerAdapter(mFragment, mPlayersMap, votePlayerNumbers);
            // A new layout manager and adapter are attached on every bind, replacing whatever the
            // recycled row held before.
            holder.rvVotePlayers.setLayoutManager(new GridLayoutManager(mFragment.getContext(), 3));
            holder.rvVotePlayers.setAdapter(adapter);
        }
    }

    public static class ResultViewHolder extends RecyclerView.ViewHolder{
        private TextView tvNumber;
        private ImageView avatar;
        private TextView tvGiveUp;
        private RecyclerView rvVotePlayers;

        public ResultViewHolder(View itemView) {
            super(itemView);
            tvGiveUp = (TextView) itemView.findViewById(R.id.tv_give_up);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            rvVotePlayers = (RecyclerView) itemView.findViewById(R.id.rv_vote_players);
        }
    }
}
