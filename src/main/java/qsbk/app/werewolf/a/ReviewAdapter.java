/*
 * Builds a game review list in which each Phase shows a title row followed by one text row per
 * GameEvent. The constructor counts rows per phase into mItemSizes and sums them into mItemCount.
 * getRealPosition walks those sizes to turn a flat adapter position into a phase index and an
 * offset inside the phase. getItemViewType and onBindViewHolder both use that mapping, so offset 0
 * is bound as a header and any other offset as an event row. The phase list and the player map are
 * read but never changed here.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.model.Player;
import qsbk.app.werewolf.model.Phase;
import qsbk.app.werewolf.model.GameEvent;
import qsbk.app.werewolf.utils.FontUtils;
import qsbk.app.werewolf.utils.ThemeResources;

/**
 * Flattens a list of Phase items into rows. Each item takes one header row plus one row per event, and
 * a null events list counts as zero.
 */
public class ReviewAdapter extends RecyclerView.Adapter {
    /**
     * Player number to Player, passed on to GameEvent.getContent to build each event's text.
     */
    private final Map<Integer, Player> mPlayersMap;
    private final List<Phase> mItems;
    private final Context mContext;
    private final Fragment mFragment;
    /**
     * Row count per phase, in the same order as mItems; getRealPosition relies on this order.
     */
    private List<Integer> mItemSizes;
    private int mItemCount;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTENT = 1;


    public ReviewAdapter(Fragment fragment, List<Phase> items, Map<Integer, Player> playersMap) {
        mFragment = fragment;
        mContext = fragment.getContext();
        mItems = items;
        mPlayersMap = playersMap;
        mItemCount = 0;
        mItemSizes = new ArrayList<>();
        // Worked example: one phase with 2 events and one with null events gives sizes [3, 1] and
        // a total of 4 rows.
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                List<GameEvent> events = mItems.get(i).events;
                int size = events != null ? events.size() : 0;
                size += 1;
                mItemSizes.add(size);
                mItemCount += size;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_review_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case VIEW_TYPE_CONTENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_review_content, parent, false);
                holder = new ContentViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Pair<Integer, Integer> pair = getRealPosition(position);
        int itemIndex = pair.first;
        int itemOffset = pair.second;

        Phase item = null;
        // With the mapping from getRealPosition the index stays in range whenever mItems is not
        // empty; if it is out of range, item stays null and a header row is left with no text.
        if (itemIndex < mItems.size()) {
            item = mItems.get(itemIndex);
        }

        int viewType = getType(itemOffset);
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.title.setVisibility(View.VISIBLE);
                if (item != null) {
                    // Night titles use day 1 for the first night and day - 1 after that, so day 3
                    // shows the night string with 2. Day phases, and sheriff phases after day 1,
                    // show the day string with the day itself. A sheriff phase on day 1 shows the
                    // sheriff election title. The selected state is false for night and true for
                    // the others.
                    if (item.isNight()) {

                        headerViewHolder.title.setSelected(false);
                        if (item.day == 1) {
                            headerViewHolder.title.setText(ThemeResources.getRealResStr(R.string.game_tips_first_night));
                        } else {
                            headerViewHolder.title.setText(ThemeResources.getRealResStr(R.string.game_tips_night, (item.day - 1)));
                        }
                    } else if (item.isDay() || (item.isPoliceOperation() && item.day > 1)) {

                        headerViewHolder.title.setSelected(true);
                        headerViewHolder.title.setText(ThemeResources.getRealResStr(R.string.game_tips_day, item.day));
                    } else if (item.isPoliceOperation()) {

                        headerViewHolder.title.setSelected(true);
                        headerViewHolder.title.setText(ThemeResources.getRealResStr(R.string.run_for_sheriff_title));
                    }
                }
                break;
            case VIEW_TYPE_CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                String content;
                // Position 0 is always mapped to offset 1 of the first phase, so the first row
                // shows that phase's own text rather than a title or event.
                if (position == 0) {
                    content = item.text;
                } else {
                    GameEvent event = null;
                    if (item != null && item.events != null) {
                        // Offset 0 is the header, so offset n shows event n - 1; if the index is
                        // past the end of the list, the row shows an empty string.
                        if (itemOffset - 1 < item.events.size()) {
                            event = item.events.get(itemOffset - 1);
                        }
                    }

                    if (event != null) {
                        content = event.getContent(mPlayersMap);
                    } else {
                        content = "";
                    }
                }

                contentViewHolder.content.setText(content);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Pair<Integer, Integer> pair = getRealPosition(position);
        int itemOffset = pair.second;

        return getType(itemOffset);
    }

    private int getType(int itemOffset) {
        return itemOffset == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    // Maps an adapter position to (item index, offset inside that item); offset 0 is the item's header.
    private Pair<Integer, Integer> getRealPosition(int position) {
        int itemIndex = 0;
        int itemOffset = 0;
        if (position == 0) {
            // the first row is shown as content with the first item's text
            itemIndex = 0;
            itemOffset = 1;
        } else {
            if (position < mItemCount) {
                int offset = position;
                for (int i = 0; i < mItemSizes.size(); i++) {
                    int size = mItemSizes.get(i);
                    if (offset < size) {
                        itemIndex = i;
                        itemOffset = offset;
                        break;
                    } else {
                        offset -= size;
                    }
                }
            }
        }
        return new Pair<>(itemIndex, itemOffset);
    }

    @Override
    public int getItemCount() {
        return mItemCount;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            // The font is set once per holder, not on each bind.
            title.setTypeface(FontUtils.getMFTongXinFont());
        }
    }

    private class ContentViewHolder extends RecyclerView.ViewHolder {

        public TextView content;

        public ContentViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
