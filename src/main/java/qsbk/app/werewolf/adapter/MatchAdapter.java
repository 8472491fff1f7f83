/*
 * Shows one avatar slot per expected player in a match, styled ready or unready from a ready map.
 * The slot count comes from playerCount rather than the list, so slots past the list's end, and
 * every slot while the map is null, show an unready image with an empty URL. setData replaces
 * list, map and count together and redraws every slot.
 */
package qsbk.app.werewolf.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.utils.ImageManager;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchViewHolder> {

    private Fragment mFragment;
    private List<Player> mItems;
    private Map<Long, Boolean> mReadyMap;

    private int mPlayerCount;

    public MatchAdapter(Fragment fragment, List<Player> items, Map<Long, Boolean> readyMap, int playerCount){
        this.mFragment = fragment;
        this.mItems = items;
        this.mReadyMap = readyMap;
        this.mPlayerCount = playerCount;
    }

    @Override
    public MatchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mFragment.getContext()).inflate(getLayoutId(), parent, false);
        return new MatchViewHolder(v);
    }

    /**
     * onCreateViewHolder inflates whatever this returns, so a subclass can swap the layout as long
     * as it keeps the avatar id.
     */
    protected int getLayoutId(){
        return R.layout.item_match;
    }

    @Override
    public void onBindViewHolder(MatchViewHolder holder, int position) {
        // A count of 9 with 6 players leaves positions 6 to 8 with no player.
        Player player = position < mItems.size() ? mItems.get(position) : null;
        if(player != null && mReadyMap != null) {
            // Readiness is looked up by seat number first, then by user id, both as long keys in
            // the one map, and only positive keys are tried: number 3 with {3: true} shows ready
            // even if the user id is absent from the map.
            if (player.number > 0 && mReadyMap.containsKey((long) player.number) && mReadyMap.get((long) player.number)) {
                ImageManager.getInstance().loadMatchAvatar(holder.avatar, player.getUserAvatar());
            } else if(player.getUserId() > 0 && mReadyMap.containsKey(player.getUserId()) && mReadyMap.get(player.getUserId())){
                ImageManager.getInstance().loadMatchAvatar(holder.avatar, player.getUserAvatar());
            }else{
                ImageManager.getInstance().loadMatchUnreadyAvatar(holder.avatar, player.getUserAvatar());
            }
        }else{
            ImageManager.getInstance().loadMatchUnreadyAvatar(holder.avatar, "");
        }
    }

    @Override
    public int getItemCount() {
        return mPlayerCount;
    }

    //用来更新
    public void setData(List<Player> items, Map<Long, Boolean> readyMap, int playerCount){
        this.mItems = items;
        this.mReadyMap = readyMap;
        this.mPlayerCount = playerCount;
        notifyDataSetChanged();
    }


    public static class MatchViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView avatar;
        public MatchViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
        }
    }
}
