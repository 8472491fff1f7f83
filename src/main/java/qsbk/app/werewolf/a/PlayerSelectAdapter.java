/*
 * Lets the user pick one player from a list of seat numbers, showing each seat's number and avatar
 * from a map of players keyed by number. With more than one entry nothing starts selected;
 * otherwise position 0 is preselected. Tapping a row in a multi-entry list records its position,
 * redraws all rows so only that row shows its check view, then forwards the tap to the listener.
 * getSelectedPlayer turns the selected position back into a seat number, or 0 when nothing is
 * chosen, and subclasses can change the row layout through getLayoutId.
 */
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
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.ImageManager;

public class PlayerSelectAdapter extends RecyclerView.Adapter<PlayerSelectAdapter.PlayerViewHolder> {
    private final Fragment mFragment;
    private final List<Integer> playerNumbers;
    /**
     * An index into playerNumbers, not a seat number; -1 means nothing is selected.
     */
    private int mSelectedPos = -1;
    private OnItemClickListener mListener;
    private Map<Integer, Player> mPlayersMap;

    public PlayerSelectAdapter(Fragment fragment, Map<Integer, Player> playersMap, List<Integer> playerNumbers) {
        mFragment = fragment;
        mPlayersMap = playersMap;
        this.playerNumbers = playerNumbers;

        if (this.playerNumbers.size() > 1) {
            mSelectedPos = -1;
        } else {
            mSelectedPos = 0;
        }
    }

    public void setOnItemClickedListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public int getSelectedPlayer() {
        // With numbers [3, 7, 9] and position 1 selected this returns 7; with no selection it
        // returns 0.
        return mSelectedPos >= 0 ? playerNumbers.get(mSelectedPos) : 0;
    }

    @Override
    public PlayerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mFragment.getContext()).inflate(getLayoutId(), parent, false);
        return new PlayerViewHolder(view);
    }

    protected int getLayoutId() {
        return R.layout.dialog_item_player;
    }

    @Override
    public void onBindViewHolder(PlayerViewHolder holder, final int position) {
        // A seat missing from the map still gets a row: its number comes from playerNumbers and
        // its avatar loads with an empty URL.
        Player player = mPlayersMap.get(playerNumbers.get(position));
        if(player != null) {
            holder.tvNumber.setText(String.valueOf(player.number));
            ImageManager.getInstance().loadAvatar((SimpleDraweeView) holder.avatar, player.getUserAvatar(), ImageManager.getInstance().getDialogAvatarOverlayDrawable());
        }else{
            holder.tvNumber.setText(String.valueOf(playerNumbers.get(position)));

            ImageManager.getInstance().loadAvatar((SimpleDraweeView) holder.avatar, "", ImageManager.getInstance().getDialogAvatarOverlayDrawable());
        }

        // A single entry is already selected by the constructor, so it gets neither a check mark
        // nor a click listener.
        if (playerNumbers.size() > 1) {
            holder.selected.setVisibility(position == mSelectedPos ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time; notifyDataSetChanged rebinds every row,
                    // which hides the mark on the previously chosen row and gives each row a
                    // listener with its current position.
                    mSelectedPos = position;
                    notifyDataSetChanged();
                    if (mListener != null)
                        mListener.onItemClick(view, position);
                }
            });
        } else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return playerNumbers != null ? playerNumbers.size() : 0;
    }

    public static class PlayerViewHolder extends RecyclerView.ViewHolder {
        private View selected;
        private ImageView avatar;
        private TextView tvNumber;
        protected ImageView ivSheriff;

        public PlayerViewHolder(View view) {
            super(view);
            selected = view.findViewById(R.id.checkbox);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            ivSheriff = (ImageView) view.findViewById(R.id.iv_sheriff);
        }
    }
}
