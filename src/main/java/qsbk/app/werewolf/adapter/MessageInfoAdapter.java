/*
 * Lists feed messages, one row each, filling image, new badge, title, content, formatted time and
 * a detail arrow from each FeedItem. Rows are recycled, so each bind sets every view's content and
 * visibility again. Taps go to the shared OnItemClickListener with the row's layout position.
 */
package qsbk.app.werewolf.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.TimeUtils;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.FeedItem;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.AppUtils;

public class MessageInfoAdapter extends RecyclerView.Adapter<MessageInfoAdapter.MessageInfoViewHolder> {
    private Context mContext;
    private List<FeedItem> messages;
    private OnItemClickListener mOnItemClickListener;

    public MessageInfoAdapter(Context context, List<FeedItem> messages, OnItemClickListener listener) {
        this.mContext = context;
        this.messages = messages;
        this.mOnItemClickListener = listener;
    }

    @Override
    public MessageInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_info, parent, false);
        return new MessageInfoViewHolder(v, mOnItemClickListener);
    }

    @Override
    public void onBindViewHolder(MessageInfoViewHolder holder, final int position) {
        FeedItem msg = messages.get(position);
        // The field is typed ImageView but cast here, so the layout's image must be a
        // SimpleDraweeView or the cast throws; the bg_image drawable goes along with the picture
        // URL.
        ImageManager.getInstance().loadImage((SimpleDraweeView) holder.image, msg.getPic(), AppUtils.getDrawable(R.drawable.bg_image));
        holder.isNewImage.setVisibility(msg.isNew ? View.VISIBLE : View.GONE);
        holder.title.setText(msg.getTitle());
        holder.content.setText(msg.getContent());
        holder.time.setText(TimeUtils.getAccuracyTimePostStr(msg.time));
        // TextUtils.isEmpty counts null as empty, so the arrow shows only for a non-empty redirect
        // URL.
        holder.arrow.setVisibility(TextUtils.isEmpty(msg.getRedirectUrl()) ? View.GONE : View.VISIBLE);
    }


    @Override
    public int getItemCount() {
        // Reads the list directly, so it must not be null, unlike the home adapter's guarded
        // count.
        return messages.size();
    }

    public static class MessageInfoViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private ImageView isNewImage;
        private TextView title;
        private TextView content;
        private TextView time;
        private ImageView arrow;

        public MessageInfoViewHolder(View itemView,final OnItemClickListener listener) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            isNewImage = (ImageView) itemView.findViewById(R.id.is_new);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            time = (TextView) itemView.findViewById(R.id.time);
            arrow = (ImageView) itemView.findViewById(R.id.detail);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // With no listener a tap does nothing; getLayoutPosition gives the row's
                        // position in the current layout.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
