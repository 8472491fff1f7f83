package qsbk.app.werewolf.a;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.ImageManager;

/**
 * Shows a list of players as numbered avatar tiles, with a sheriff badge where it applies. The
 * rows come from a list of player numbers, and each number is looked up in the player map. Both
 * the map and the number list are used by reference.
 */
public class VotePlayerAdapter extends RecyclerView.Adapter<VotePlayerAdapter.VoteViewHolder> {
    private final Fragment mFragment;
    private final List<Integer> playerNumbers;
    private Map<Integer, Player> mPlayersMap;

    public VotePlayerAdapter(Fragment fragment, Map<Integer, Player> playersMap, List<Integer> playerNumbers) {
        this.mFragment = fragment;
        this.mPlayersMap = playersMap;
        this.playerNumbers = playerNumbers;
    }

    @Override
    public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(getLayoutId(), parent, false);
        VoteViewHolder holder = new VoteViewHolder(view);
        return holder;
    }

    protected int getLayoutId() {
        return R.layout.dialog_vote_player;
    }

    @Override
    public void onBindViewHolder(VoteViewHolder holder, int position) {
        // A number missing from the map still gets a row that shows only the raw number and an
        // empty avatar.
        Player player = mPlayersMap.get(playerNumbers.get(position));
        if (player != null) {
            holder.tvNumber.setText(String.valueOf(player.number));
            ImageManager.getInstance().loadAvatar((SimpleDraweeView) holder.avatar, player.getUserAvatar(), ImageManager.getInstance().getSmallAvatarOverlayDrawable());
            // The give-up label is hidden in both cases, and the badge is set in both, so recycled
            // tiles carry nothing over.
            holder.tvGiveUp.setVisibility(View.GONE);
            holder.sheriff.setVisibility(player.isSheriff() ? View.VISIBLE : View.GONE);
        } else {
            holder.tvNumber.setText(String.valueOf(playerNumbers.get(position)));
            // An empty avatar address loads only the overlay.
            ImageManager.getInstance().loadAvatar((SimpleDraweeView) holder.avatar, "", ImageManager.getInstance().getSmallAvatarOverlayDrawable());
            holder.tvGiveUp.setVisibility(View.GONE);
            holder.sheriff.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return playerNumbers.size();
    }

    public static class VoteViewHolder extends RecyclerView.ViewHolder{
        private TextView tvNumber;
        private ImageView avatar;
        private View sheriff;
        private TextView tvGiveUp;

        public VoteViewHolder(View itemView) {
            super(itemView);
            tvGiveUp = (TextView) itemView.findViewById(R.id.tv_give_up);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            tvNumber = (TextView) itemView.findViewById(R.id.tv_number);
            sheriff = itemView.findViewById(R.id.iv_sheriff);
        }
    }
}
