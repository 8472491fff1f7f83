/*
 * Shows a list of role names as selectable cards, each with an icon and a label, and keeps track
 * of one chosen card. onBindViewHolder picks the icon and label from the GameUtils role checks and
 * shows a ShiningBox around the selected row. A click stores that position as selected, redraws
 * every row and then tells the listener. The caller reads the choice through getSelectedStatus,
 * resets it with clearSelectedStatus, and can swap the whole list with updateItems.
 */
package qsbk.app.werewolf.a;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.widget.ShiningBox;

public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

    private OnItemClickListener mListener;
    private Fragment mFragment;
    private List<String> mItems;
    /**
     * Index into mItems of the chosen card; -1 means none is chosen.
     */
    private int mSelectedPos = -1;

    public StatusAdapter(Fragment fragment, List<String> items) {
        this.mFragment = fragment;
        this.mItems = items;
    }

    public void setOnItemClickedListener(OnItemClickListener l) {
        this.mListener = l;
    }

    public String getSelectedStatus() {
        // Returns the role string itself, or null while nothing is selected.
        return mSelectedPos >= 0 ? mItems.get(mSelectedPos) : null;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(getLayoutId(), parent, false);
        StatusViewHolder holder = new StatusViewHolder(view);
        return holder;
    }

    protected int getLayoutId() {
        return R.layout.item_status;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        String role = mItems.get(position);
        if (GameUtils.isSeer(role)) {
            holder.ivRole.setImageResource(R.drawable.ic_bm_crystal_ball);
            holder.tvRole.setText(R.string.black_marketeer_gift_name_seer_check);
        } else if (GameUtils.isDoctor(role)) {
            holder.ivRole.setImageResource(R.drawable.ic_bm_liquid_medicine);
            holder.tvRole.setText(R.string.black_marketeer_gift_name_doctor_kill);
        } else if (GameUtils.isHunter(role)) {
            holder.ivRole.setImageResource(R.drawable.ic_bm_gun);
            holder.tvRole.setText(R.string.black_marketeer_gift_name_hunter_kill);
        } else {
            // Roles matching none of the checks get no icon and a fixed fallback label.
            holder.ivRole.setImageResource(0);
            holder.tvRole.setText("未知");
        }

        // Both the selected and the unselected case set the icon state and the box, so a recycled
        // row does not keep the box from its last position.
        boolean selected = mSelectedPos == position;
        holder.ivRole.setSelected(selected);
        holder.shiningBox.setIndeterminate(selected);
        holder.shiningBox.setVisibility(selected ? View.VISIBLE : View.GONE);

        // A fresh listener is set on every bind and replaces the last one, so the click always
        // uses the position of this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection changes only when a listener has been set; without one, clicks do
                // nothing.
                if (mListener != null) {
                    mSelectedPos = position;
                    // Every row is redrawn so that the row selected before loses its box.
                    notifyDataSetChanged();
                    mListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public static class StatusViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivRole;
        private ShiningBox shiningBox;
        private TextView tvRole;

        public StatusViewHolder(View itemView) {
            super(itemView);
            ivRole = (ImageView) itemView.findViewById(R.id.iv_role);
            shiningBox = (ShiningBox) itemView.findViewById(R.id.shining_box);
            tvRole = (TextView) itemView.findViewById(R.id.tv_role);
        }
    }

    public void clearSelectedStatus() {
        // After this, getSelectedStatus returns null.
        mSelectedPos = -1;
    }

    public void updateItems(List<String> items) {
        // The selected index is kept as it is and applies to the new list.
        this.mItems = items;
        notifyDataSetChanged();
    }
}
