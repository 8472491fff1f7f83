/*
 * Binds a ranking list of RankInfo entries, one row each: the rank number with a badge for the top
 * three, the avatar, name and cup count. While showUpDown is on, each row also gets the change
 * arrow with its size and a status icon for players in a room or online. Rows come straight from
 * the users list in order, so getItemCount is its size. Row taps are wired once per holder in
 * RankHolder, while the status icon's room jump is set on each bind.
 */
package qsbk.app.werewolf.a;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.AppUtils;

/**
 * Ranking list adapter. Row clicks go to the OnItemClickListener with the row's layout position.
 */
public class SeasonRankAdapter extends RecyclerView.Adapter<SeasonRankAdapter.RankHolder> {

    private Context mContext;
    private OnItemClickListener itemClickListener;
    private List<RankInfo> users;
    /**
     * Starts on; setShowUpDown only changes the flag, so it affects rows bound afterwards, not
     * rows already drawn.
     */
    private boolean showUpDown = true;

    public SeasonRankAdapter(Context context, List<RankInfo> users, OnItemClickListener itemClickListener) {
        mContext = context;
        this.users = users;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rank_user, parent, false);
        return new RankHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RankHolder holder, int position) {
        final RankInfo rankInfo = users.get(position);
        // Ranks 1 to 3 get their badge; every other rank clears the background so a recycled row
        // keeps no medal.
        if (rankInfo.rank == 1) {
            holder.rank.setBackgroundResource(R.drawable.bg_rank_first);
        } else if (rankInfo.rank == 2) {
            holder.rank.setBackgroundResource(R.drawable.bg_rank_second);
        } else if (rankInfo.rank == 3) {
            holder.rank.setBackgroundResource(R.drawable.bg_rank_third);
        } else {
            holder.rank.setBackgroundResource(0);
        }
        // Rank 7 shows as "7.".
        holder.rank.setText(rankInfo.rank + ".");

        // Cleared first because only the in-room case sets a listener, and a recycled row could
        // otherwise keep another player's room jump.
        holder.status.setOnClickListener(null);
        if (showUpDown) {
            holder.rankSign.setVisibility(View.VISIBLE);
            // up is the change in place: up = 4 shows the up arrow and "4"; up = -3 shows the down
            // arrow and "3", its sign dropped; 0 shows the equal sign with no number.
            if (rankInfo.up > 0) {
                holder.rankSign.setBackgroundResource(R.drawable.rank_up);
                holder.rankNumber.setVisibility(View.VISIBLE);
                holder.rankNumber.setText(String.valueOf(rankInfo.up));
                holder.rankNumber.setTextColor(AppUtils.getColor(R.color.rank_up));
            } else if (rankInfo.up < 0) {
                holder.rankSign.setBackgroundResource(R.drawable.rank_down);
                holder.rankNumber.setVisibility(View.VISIBLE);
                holder.rankNumber.setText(String.valueOf(-rankInfo.up));
                holder.rankNumber.setTextColor(AppUtils.getColor(R.color.rank_down));
            } else {
                holder.rankSign.setBackgroundResource(R.drawable.rank_equal);
                holder.rankNumber.setVisibility(View.GONE);
            }
            holder.status.setVisibility(View.VISIBLE);
            // Being in a room wins over being online; a tap on the icon then opens that room,
            // which needs mContext to be an Activity.
            if (rankInfo.inroom > 0) {
                holder.status.setImageResource(R.drawable.ic_game_sign);
                holder.status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RoomActivity.launch((Activity) mContext, "", "", rankInfo.inroom, 9);
                    }
                });
            } else if (rankInfo.online == 1) {
                holder.status.setImageResource(R.drawable.ic_online_sign);
            } else {
                holder.status.setVisibility(View.GONE);
            }
        } else {
            holder.rankSign.setVisibility(View.GONE);
            holder.rankNumber.setVisibility(View.GONE);
            holder.status.setVisibility(View.GONE);
        }
        ImageManager.getInstance().loadAvatar(holder.avatar, rankInfo.avatar, ImageManager.getInstance().getFriendOverlayDrawable(), AppUtils.getDrawable(R.drawable.ic_avatar_default));
        holder.username.setText(rankInfo.name);
        holder.cup.setText(String.valueOf(rankInfo.cup));
    }

    public void setShowUpDown(boolean showUpDown) {
        this.showUpDown = showUpDown;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class RankHolder extends RecyclerView.ViewHolder {

        private TextView rank;
        private ImageView rankSign;
        private TextView rankNumber;
        private ImageView status;
        private SimpleDraweeView avatar;
        private TextView username;
        private TextView cup;

        public RankHolder(View itemView, final OnItemClickListener itemClickListener) {
            super(itemView);

            rank = (TextView) itemView.findViewById(R.id.rank);
            rankSign = (ImageView) itemView.findViewById(R.id.rank_sign);
            rankNumber = (TextView) itemView.findViewById(R.id.rank_number);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            status = (ImageView) itemView.findViewById(R.id.iv_status);

            cup = (TextView) itemView.findViewById(R.id.cup);

            // getLayoutPosition is read at tap time, so the reported position stays right after
            // the holder is bound to another row; with no listener, taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(v, getLayoutPosition());
                }
            });
        }
    }
}
