/*
 * Shows a ranking list of users with their cup counts and marks the signed-in user's row in a
 * separate colour. Each row is inflated in onCreateViewHolder, and the caller's click listener is
 * handed to the holder, which reports clicks with the row's position. onBindViewHolder fills the
 * rank, name and cup text from the RankInfo at that position. It then calls isMe, which compares
 * the row's user_id against UserManager's current id to choose the colour.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.RankInfo;
import qsbk.app.werewolf.utils.UserManager;
import qsbk.app.werewolf.utils.AppUtils;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.UserViewHolder> {
    private Context mContext;
    private List<RankInfo> users;
    private OnItemClickListener mItemClickListener;

    /**
     * The list is kept by reference, not copied, and must not be null, because getItemCount and
     * onBindViewHolder read it directly.
     */
    public RankAdapter(Context context, List<RankInfo> users, OnItemClickListener itemClickListener) {
        this.mContext = context;
        this.users = users;
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_rank_user_simple, parent, false);
        // The listener goes into the holder once, at creation, so a holder keeps whichever
        // listener this adapter had when it was built.
        UserViewHolder holder = new UserViewHolder(view, mItemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        RankInfo rankInfo = users.get(position);
        // The rank shown is the list position plus one, so the list must already be sorted;
        // position 0 with name "ann" shows "1. ann".
        holder.username.setText((position + 1) + ". " + rankInfo.name);
        holder.cup.setText(String.valueOf(rankInfo.cup));
        // The highlight colour goes on the row whose user_id equals the id from
        // UserManager.getInstance().getUserId(). Every other row gets the normal colour back, so a recycled
        // row does not keep the highlight.
        if (isMe(rankInfo.user_id)) {
            holder.username.setTextColor(AppUtils.getColor(R.color.rank_is_me));
            holder.cup.setTextColor(AppUtils.getColor(R.color.rank_is_me));
        } else {
            holder.username.setTextColor(AppUtils.getColor(R.color.rank_normal));
            holder.cup.setTextColor(AppUtils.getColor(R.color.rank_normal));
        }

    }

    private boolean isMe(long userId) {
        // The id is read from UserManager on every bind, so a change of signed-in user shows up on
        // rows as they are rebound.
        long me = UserManager.getInstance().getUserId();
        return me == userId;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView username;
        private TextView cup;

        public UserViewHolder(View itemView, final OnItemClickListener itemClickListener) {
            super(itemView);
            username = (TextView) itemView.findViewById(R.id.username);
            cup = (TextView) itemView.findViewById(R.id.cup);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The position is read when the click happens rather than captured at bind
                        // time, so it still matches the row if items have moved; a null listener
                        // makes clicks do nothing.
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
