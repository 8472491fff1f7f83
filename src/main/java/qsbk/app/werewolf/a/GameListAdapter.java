/*
 * Binds a list of PlayingGame entries into RecyclerView rows, each showing up to five player
 * avatars and an icon for the game's area. onCreateViewHolder inflates game_item and builds a
 * GameViewHolder, which gathers the five avatar views into one list and passes row taps, with
 * their layout position, to the listener given at construction. onBindViewHolder reads the game at
 * that position, loads an avatar into each slot and picks the area icon by testing the area
 * against GameUtils checks in turn. The adapter stores the caller's list reference as given and
 * reads it on every count and bind.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.PlayingGame;
import qsbk.app.werewolf.utils.GameUtils;
import qsbk.app.werewolf.utils.ImageManager;
import qsbk.app.werewolf.utils.AppUtils;

public class GameListAdapter extends RecyclerView.Adapter<GameListAdapter.GameViewHolder> {
    /**
     * Stored as given, not copied; getItemCount and onBindViewHolder call it directly, so it must
     * be non-null.
     */
    private List<PlayingGame> games;

    private OnItemClickListener mOnItemClickedListener;
    private Context mContext;

    public GameListAdapter(Context context, List<PlayingGame> games, OnItemClickListener listener) {
        mContext = context;
        this.games = games;
        mOnItemClickedListener = listener;
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row layout params suited to
        // the RecyclerView while leaving attachment to it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_item, parent, false);
        return new GameViewHolder(view, mOnItemClickedListener);
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        PlayingGame game = games.get(position);

        // Every slot is bound, so a recycled row keeps none of the previous game's avatars; slots
        // past the game's avatars (all five with a null list) show the default avatar. For example,
        // 3 avatars fill avatar1–avatar3, and avatar4–avatar5 show the default.
        for (int i = 0; i < holder.avatars.size(); ++i) {
            // A null avatar list or an index past its end yields an empty URL instead of an
            // IndexOutOfBoundsException.
            String avatar = game.avatars != null && i < game.avatars.size() ? game.avatars.get(i) : "";
            ImageManager.getInstance().loadAvatar(holder.avatars.get(i), avatar,
                    ImageManager.getInstance().getFriendOverlayDrawable(), AppUtils.getDrawable(R.drawable.ic_avatar_default), true, 0);
        }

        // The checks run in order and the first match wins; an area matching none of the four gets
        // the unknown icon, so every bind sets some icon and a recycled row never shows the
        // previous game's area.
        if (GameUtils.isHappyArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_happy);
        } else if (GameUtils.isStandardArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_standard);
        } else if (GameUtils.isRankingArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_ranking);
        } else if (GameUtils.isPrivateArea(game.area)) {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_private);
        } else {
            holder.areaSign.setImageResource(R.drawable.ic_game_area_unknown);
        }
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar1;
        public SimpleDraweeView avatar2;
        public SimpleDraweeView avatar3;
        public SimpleDraweeView avatar4;
        public SimpleDraweeView avatar5;
        /**
         * Holds the five avatar views in slot order, so onBindViewHolder can pair slot i with the
         * game's i-th avatar.
         */
        public List<SimpleDraweeView> avatars;
        public ImageView areaSign;
        public ImageView watchSign;

        public GameViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            areaSign = (ImageView) itemView.findViewById(R.id.game_area_sign);
            avatar1 = (SimpleDraweeView) itemView.findViewById(R.id.avatar1);
            avatar2 = (SimpleDraweeView) itemView.findViewById(R.id.avatar2);
            avatar3 = (SimpleDraweeView) itemView.findViewById(R.id.avatar3);
            avatar4 = (SimpleDraweeView) itemView.findViewById(R.id.avatar4);
            avatar5 = (SimpleDraweeView) itemView.findViewById(R.id.avatar5);
            watchSign = (ImageView) itemView.findViewById(R.id.watch_sign);

            avatars = new ArrayList<>();
            avatars.add(avatar1);
            avatars.add(avatar2);
            avatars.add(avatar3);
            avatars.add(avatar4);
            avatars.add(avatar5);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getLayoutPosition gives the row's position as currently laid out, which
                        // the listener uses to find the tapped game; with a null listener a tap
                        // does nothing.
                        listener.onItemClick(view, getLayoutPosition());
                    }

                }
            });
        }
    }
}
