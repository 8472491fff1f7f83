/*
 * Binds a list of WUser entries to RecyclerView rows, choosing per position between a friend row
 * and a blank placeholder row. A friend row shows the avatar, the name, a background and a status
 * sign. In normal mode the first `unread` rows get the "new" background, and tapping the sign
 * either enters the room the user is in or sends a follow request. In select mode the background
 * instead reflects the hosting SelectFriendActivity's current selection, and no sign click
 * listener is attached. Taps on a whole row are forwarded to the OnItemClickListener with the
 * holder's position.
 */
package qsbk.app.werewolf.ui.friend;

import android.app.Activity;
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

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.WUser;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;
import qsbk.app.werewolf.ui.room.RoomActivity;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.SuperToast;
import qsbk.app.werewolf.utils.AppUtils;
import qsbk.app.werewolf.utils.ApiPaths;
import qsbk.app.werewolf.utils.ApiCallback;

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_EMPTY = 1;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Stored as given and not copied, so the caller must notify the adapter after changing it;
     * entries with id 0 or below render as empty rows.
     */
    private List<WUser> friends;
    /**
     * Number of leading rows drawn with the "new" background outside select mode; for example, 3
     * highlights positions 0, 1 and 2.
     */
    private int unread;
    private boolean mInSelectMode;

    /**
     * Normal-mode adapter with no unread rows, reached through the four-argument constructor.
     */
    public FriendAdapter(Context context, List<WUser> friends, OnItemClickListener onItemClickListener) {
        this(context, friends, onItemClickListener, false);
    }

    /**
     * Passes unread as 0; in select mode that count is never read anyway.
     */
    public FriendAdapter(Context context, List<WUser> friends, OnItemClickListener onItemClickListener, boolean inSelectMode) {
        this(context, friends, onItemClickListener, 0, inSelectMode);
    }

    public FriendAdapter(Context context, List<WUser> friends, OnItemClickListener onItemClickListener, int unread, boolean selectMode) {
        this.mContext = context;
        this.friends = friends;
        this.mOnItemClickListener = onItemClickListener;
        this.unread = unread;
        this.mInSelectMode = selectMode;
    }

    @Override
    public int getItemViewType(int position) {
        // A user whose id is not positive is shown as an empty placeholder, for example an entry
        // with id 0.
        return friends.get(position).id > 0 ? TYPE_NORMAL : TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_item, parent, false);
            // Only friend rows get the click listener; empty rows ignore taps.
            viewHolder = new FriendViewHolder(view, mOnItemClickListener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false);
            viewHolder = new EmptyViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty rows are left unbound, since their holder has no views to fill.
        if (getItemViewType(position) == TYPE_NORMAL) {
            FriendViewHolder hold = (FriendViewHolder) holder;
            final WUser user = friends.get(position);
            ImageManager.getInstance().loadAvatar((SimpleDraweeView) hold.avatar, user.avatar,
                    ImageManager.getInstance().getFriendOverlayDrawable(),
                    AppUtils.getDrawable(R.drawable.ic_avatar_default));
            // A null or empty name leaves the TextView's current text as it is.
            if (!TextUtils.isEmpty(user.name)) {
                hold.username.setText(user.name);
            }
            if (mInSelectMode) {
                // Selection can only be read from SelectFriendActivity; under any other host,
                // every row in select mode uses the normal background.
                if (mContext instanceof SelectFriendActivity) {
                    hold.container.setBackgroundResource(((SelectFriendActivity) mContext).isSelected(user) ? R.drawable.bg_item_friend_select : R.drawable.bg_item_friend_normal);
                } else {
                    hold.container.setBackgroundResource(R.drawable.bg_item_friend_normal);
                }
            } else {
                // With unread = 2, rows 0 and 1 get the new-friend background and row 2 onward the
                // normal one.
                hold.container.setBackgroundResource(position < unread ? R.drawable.bg_item_friend_new : R.drawable.bg_item_friend_normal);
            }
            setFriendSign(hold.friendSign, user);
            if (!mInSelectMode) {
                // Users who are already followed and not in a room get no action from this click.
                hold.friendSign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (user.inroom > 0) {
                            //如果在房间则进入房间
                            RoomActivity.launch((Activity) mContext, "", "", user.inroom, 9);
                        } else if (!user.is_follow) {
                            // On success the flag is flipped locally and the adapter is notified,
                            // so the row that now shows this user redraws its sign.
                            NetRequest.getInstance().post(String.format(ApiPaths.USER_FOLLOW, user.id), new ApiCallback() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    SuperToast.show("关注成功");
                                    user.is_follow = true;
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Only stores the count; rows keep their old backgrounds until the caller notifies the
     * adapter.
     */
    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * Mutual follows show the game sign when the user is in a room, otherwise the online sign when
     * online, otherwise nothing. One-way follows by the viewer show only the online sign. All
     * other users get the followed icon. Resource 0 clears the image.
     */
    private void setFriendSign(ImageView iv, WUser user) {
        if (user.is_follow && user.is_followed) {
            if (user.inroom > 0) {
                iv.setImageResource(R.drawable.ic_game_sign);
            } else if (user.online) {
                iv.setImageResource(R.drawable.ic_online_sign);
            } else {
                iv.setImageResource(0);
            }
        } else if (user.is_follow) {
            if (user.online) {
                iv.setImageResource(R.drawable.ic_online_sign);
            } else {
                iv.setImageResource(0);
            }
        } else if (user.is_followed) {
            iv.setImageResource(R.drawable.friend_followed);
        } else {
            iv.setImageResource(R.drawable.friend_followed);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Caches the row's child views once, so binding does not repeat findViewById, and turns a tap
     * on the row into a listener call.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View container;
        private ImageView avatar;
        private TextView username;
        private ImageView friendSign;
        private OnItemClickListener onItemClickListener;

        public FriendViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            username = (TextView) itemView.findViewById(R.id.username);
            friendSign = (ImageView) itemView.findViewById(R.id.friend_sign);
            this.onItemClickListener = onItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, row taps are silently ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * Holds the placeholder row for users with a non-positive id; it has nothing to bind.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
