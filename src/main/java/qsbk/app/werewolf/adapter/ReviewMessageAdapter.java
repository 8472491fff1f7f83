/*
 * Renders a game-review transcript where each row is a label, the message title coloured when the
 * message gives a colour, above the message text. Consecutive messages with the same title are
 * grouped by showing the label only on the first, decided by comparing each row with the one
 * before it. The list is held by reference, so the adapter shows whatever the owner puts in it.
 */
package qsbk.app.werewolf.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.utils.CoreUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.ReviewSingleMessage;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.FontUtils;

public class ReviewMessageAdapter extends RecyclerView.Adapter<ReviewMessageAdapter.ReviewMessageViewHolder> {

    private final Fragment mFragment;
    private final List<ReviewSingleMessage> mItems;

    public ReviewMessageAdapter(Fragment fragment, List<ReviewSingleMessage> items){
        this.mFragment = fragment;
        this.mItems = items;
    }

    @Override
    public ReviewMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(CoreUtils.getInstance().getAppContext(), R.layout.item_message, null);
        return new ReviewMessageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReviewMessageViewHolder holder, int position) {
        final ReviewSingleMessage item = mItems.get(position);
        //给数据绑定UI
        holder.label.setText(item.title);
        // The label gets its normal colour first, so a message without a colour does not keep the
        // colour of a recycled row. An invalid color makes parseColor throw. The exception is
        // caught, and the label keeps the normal colour.
        holder.label.setTextColor(AppUtils.getColor(R.color.message_label));
        if(!TextUtils.isEmpty(item.color)){
            try {
                holder.label.setTextColor(Color.parseColor(item.getColor()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Titles A, A, B show the label on rows 0 and 2 and hide it on row 1; an empty title hides
        // it regardless.
        holder.label.setVisibility(TextUtils.isEmpty(item.title) || isLastMessageHasSameLabel(position) ? View.GONE : View.VISIBLE);
        holder.text.setText(item.msg);
    }

    /**
     * Position 0 has no row before it and yields false, so the first row shows its label whenever
     * its title is non-empty.
     */
    private boolean isLastMessageHasSameLabel(int position) {
        boolean flag = false;
        if((position - 1 >= 0 && position - 1 < mItems.size())){
            final ReviewSingleMessage cur = mItems.get(position);
            final ReviewSingleMessage last = mItems.get(position - 1);
            // TextUtils.equals is null-safe and treats two nulls as equal; an empty title is
            // hidden by the caller anyway.
            flag = TextUtils.equals(cur.title, last.title);
        }

        return flag;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ReviewMessageViewHolder extends RecyclerView.ViewHolder{
        public TextView label;
        public TextView text;

        public ReviewMessageViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            label.setTypeface(FontUtils.getMFTongXinFont());
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
