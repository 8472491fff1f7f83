/*
 * Shows a player's finished games as RecyclerView rows: role image, seat number, result, area name
 * with a cup or experience icon, signed experience change and end time. onCreateViewHolder
 * inflates item_history with the adapter's stored context and passes the listener to
 * HistoryViewHolder, which looks up the row's views once and reports taps with the row position.
 * onBindViewHolder sets every view from the GameRecord at that position on each call, so recycled
 * rows carry no stale values.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.TimeUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.GameRecord;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.ThemeResources;
import qsbk.app.werewolf.utils.AppUtils;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private Context mContext;
    private List<GameRecord> mItems;
    private OnItemClickListener mListener;

    /**
     * Starts with an empty item list and leaves the listener unset.
     */
    public HistoryAdapter(Context context) {
        mContext = context;
        // An empty list lets getItemCount return 0 instead of failing on a null list.
        mItems = new ArrayList<>();
    }

    public HistoryAdapter(Context context, List<GameRecord> items, OnItemClickListener listener) {
        super();
        mContext = context;
        // The list is stored as given, not copied, and must be non-null because getItemCount calls
        // size on it.
        mItems = items;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_history, parent, false);
        return new HistoryViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        final GameRecord item = mItems.get(position);
        final String role = item.role;

        ViewGroup.LayoutParams layoutParams = holder.role.getLayoutParams();
        // The role image is 53.5dp tall when GameUtils.isIdiot matches the role, otherwise 50dp. It is set
        // on every bind because recycled holders would otherwise keep the previous row's height.
        layoutParams.height = GameUtils.isIdiot(item.role) ? AppUtils.dp2Int(53.5f) : AppUtils.dp2Int(50);
        holder.role.setLayoutParams(layoutParams);
        holder.role.setImageResource(ThemeResources.getRoleDescResId(role));
        holder.number.setText(String.valueOf(item.number));
        // win of 1 is a win and -1 a draw; any other value, including 0, shows the loss text and
        // puts the result view in its selected state, so only loss rows use that styling.
        if (item.win == 1) {
            holder.result.setText("胜利");
            holder.result.setSelected(false);
        } else if (item.win == -1) {
            holder.result.setText("平局");
            holder.result.setSelected(false);
        } else {
            holder.result.setText("失败");
            holder.result.setSelected(true);
        }

        //是否是天梯赛
        if(GameUtils.isRankingArea(item.game_type)){
            // Ranking games show the cup icon and all others the small experience icon; both
            // branches set an image, so a recycled row's icon is always replaced.
            holder.cupImg.setImageResource(R.drawable.ic_cup);
        }else{
            holder.cupImg.setImageResource(R.drawable.room_exp_small);
        }

        holder.area.setText(GameUtils.getAreaName(item.game_type));
        // Non-negative values get an explicit plus sign, so 12 shows "+12" and 0 shows "+0", while
        // -5 keeps the minus from String.valueOf.
        holder.experience.setText(item.exp >= 0 ? "+" + item.exp : String.valueOf(item.exp));
        // end_at is scaled by 1000 for TimeUtils; the long literal makes the multiplication run in
        // long arithmetic, so an int value cannot overflow.
        holder.time.setText(TimeUtils.getAccuracyTimePostStr(item.end_at * 1000L));
    }

    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView role;
        private TextView number;
        private TextView result;
        private ImageView cupImg;
        private TextView experience;
        private TextView area;
        private TextView time;

        public HistoryViewHolder(View view, final OnItemClickListener listener) {
            super(view);
            role = (ImageView) view.findViewById(R.id.role);
            number = (TextView) view.findViewById(R.id.number);
            result = (TextView) view.findViewById(R.id.result);
            cupImg = (ImageView)view.findViewById(R.id.cup_img);
            experience = (TextView) view.findViewById(R.id.experience);
            // The font is set once per holder, since the same TextView is reused across binds.
            experience.setTypeface(qsbk.app.werewolf.utils.FontUtils.getMFTongXinFont());
            area = (TextView) view.findViewById(R.id.area);
            time = (TextView) view.findViewById(R.id.time);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }
}
