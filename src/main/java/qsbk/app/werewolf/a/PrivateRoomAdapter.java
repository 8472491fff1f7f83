/*
 * Shows a private room's seats as cells, one per seat up to mPlayerCount, filled from mItems in
 * order. Each cell takes one of three forms. A seated player (userId above zero) gets a prepared
 * or not-prepared overlay, a master or delete badge, a speaking bubble and a tap for the user
 * card. An invite cell (userId zero) starts an invite when tapped, and anything else is an empty
 * seat. Actions go to the PrivateRoomFragment when one was given, else to the Context; setData
 * swaps the whole state and redraws every cell.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.b.UserCardDialog;
import qsbk.app.werewolf.b.RemovePlayerDialog;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.PrivateRoomCloseMessage;
import qsbk.app.werewolf.ui.friend.select.SelectFriendActivity;
import qsbk.app.werewolf.ui.room.PrivateRoomFragment;
import qsbk.app.werewolf.ui.room.RoomEntryActivity;
import qsbk.app.werewolf.utils.ImageManager;

public class PrivateRoomAdapter extends RecyclerView.Adapter<PrivateRoomAdapter.PrivateRoomHolder> {
    private Context mContext;
    private List<Player> mItems;
    private Player mPlayerMe;
    private Fragment mFragment;
    private int mPlayerCount;

    /**
     * The click handlers cast the fragment to PrivateRoomFragment, so only that type suits this
     * constructor; the Context is taken from it.
     */
    public PrivateRoomAdapter(Fragment fragment, List<Player> items, Player playerMe, int playerCount) {
        this(fragment.getContext(), items, playerMe, playerCount);
        mFragment = fragment;
    }

    /**
     * Without a fragment no delete badge appears, and taps fall back to the Context. items is held
     * by reference, not copied.
     */
    public PrivateRoomAdapter(Context context, List<Player> items, Player playerMe, int playerCount) {
        mContext = context;
        mItems = items;
        mPlayerMe = playerMe;
        mPlayerCount = playerCount;
    }

    @Override
    public PrivateRoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
        return new PrivateRoomHolder(view);
    }

    /**
     * Subclasses may override this and the drawable getters below to restyle the cell; the layout
     * still needs avatar, action and bubble views for PrivateRoomHolder.
     */
    protected int getLayoutId() {
        return R.layout.item_private_room;
    }

    @Override
    public void onBindViewHolder(PrivateRoomHolder holder, int position) {
        final Player player;
        // Seats past the end of mItems bind with no player: with mPlayerCount 9 and 6 items,
        // positions 6 to 8 take the last branch and show the empty-seat drawable.
        if (position < mItems.size()) {
            player = mItems.get(position);
        } else {
            player = null;
        }

        // Holders are recycled, so the listeners, badge and bubble of a previous seat are cleared
        // first; each branch below sets only what it needs.
        holder.itemView.setOnClickListener(null);
        holder.action.setOnClickListener(null);
        holder.action.setImageResource(0);
        holder.action.setVisibility(View.GONE);
        holder.bubble.setVisibility(View.GONE);
        // Only a positive userId counts as seated; zero marks an invite slot, and a negative id
        // falls to the empty seat like null.
        if (player != null && player.getUserId() > 0) {
            if (player.isPrepared()) {
                ImageManager.getInstance().loadAvatar(holder.avatar, player.getUserAvatar(), getPreparedAvatarOverlayDrawable());
            } else {
                ImageManager.getInstance().loadAvatar(holder.avatar, player.getUserAvatar(), getNotPreparedAvatarOverlayDrawable());
            }

            if (player.isMaster()) { // 房主
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_private_room_master);
            } else if (mPlayerMe != null && mPlayerMe.isMaster() && mFragment != null) {
                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_private_room_delete);
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message carries the player to remove; the fragment confirms it
                        // through a RemovePlayerDialog.
                        PrivateRoomCloseMessage msg = new PrivateRoomCloseMessage();
                        msg.player = player;
                        if (mFragment != null) {
                            ((PrivateRoomFragment) mFragment).onInfoConfirm(msg, RemovePlayerDialog.class);
                        }
                    }
                });
            }

            // The bubble background must be an AnimationDrawable. Start is deferred to a pre-draw
            // callback, so it runs when the bubble is about to be drawn. The callback removes
            // itself, so it runs once per bind and does not stay on the window's observer.
            final AnimationDrawable bubbleAnim = (AnimationDrawable) holder.bubble.getBackground();
            // voiceSpeaking is read at bind time, so the bubble changes only when this cell is
            // bound again.
            if (player.voiceSpeaking) {
                holder.bubble.setVisibility(View.VISIBLE);
                holder.bubble.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        holder.bubble.getViewTreeObserver().removeOnPreDrawListener(this);
                        bubbleAnim.start();
                        return true;
                    }
                });
            } else {
                holder.bubble.setVisibility(View.GONE);
            }

            // With a Fragment, the fragment shows the user info. With only a Context, a UserCardDialog is
            // built from it and shown.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null)
                        ((PrivateRoomFragment) mFragment).showUserInfoDialog(player);
                    else
                        new UserCardDialog(mContext, player).show();
                }
            });
        } else if (player != null && player.getUserId() == 0) {
            // Invite cell: a tap calls the fragment's invite, or with a RoomEntryActivity context
            // opens the friend picker for REQUEST_CODE_SELECT_FRIENDS; any other context leaves
            // the tap doing nothing.
            ImageManager.getInstance().loadAvatar(holder.avatar, "", ImageManager.getInstance().getTransparentOverlayDrawable(), getInviteDrawable());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFragment != null)
                        ((PrivateRoomFragment) mFragment).invite();
                    else if (mContext instanceof RoomEntryActivity) {
                        SelectFriendActivity.launchForResult(mContext, 10, RoomEntryActivity.REQUEST_CODE_SELECT_FRIENDS);
                    }
                }
            });
        } else {
            ImageManager.getInstance().loadAvatar(holder.avatar, "", ImageManager.getInstance().getTransparentOverlayDrawable(), getEmptyDrawable());
        }
    }

    protected int getEmptyDrawable() {
        return R.drawable.ic_private_room_empty;
    }

    protected int getInviteDrawable() {
        return R.drawable.ic_private_room_invite;
    }

    protected Drawable getNotPreparedAvatarOverlayDrawable() {
        return ImageManager.getInstance().getPrivateRoomNotPreparedAvatarOverlayDrawable();
    }

    protected Drawable getPreparedAvatarOverlayDrawable() {
        return ImageManager.getInstance().getPrivateRoomPreparedAvatarOverlayDrawable();
    }

    @Override
    public int getItemCount() {
        // The seat count, not mItems.size(), sets how many cells exist, so empty seats show even
        // when the list is short.
        return mPlayerCount;
    }

    /**
     * Replaces all three values and redraws every cell, since no finer change is signalled.
     */
    public void setData(List<Player> items, Player playerMe, int playerCount) {
        mItems = items;
        mPlayerMe = playerMe;
        mPlayerCount = playerCount;
        notifyDataSetChanged();
    }

    public static class PrivateRoomHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public ImageView action;
        public ImageView bubble;

        public PrivateRoomHolder(View itemView) {
            super(itemView);

            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            action = (ImageView) itemView.findViewById(R.id.action);

            bubble = (ImageView) itemView.findViewById(R.id.bubble);
        }
    }
}
