/*
 * Adapts a list of ShareItem to a grid: the grid asks for the count, then a view per position, and
 * each view is a recycled or newly inflated item_share cell filled from the item at that position.
 * The click handed to the listener carries only the position, so the caller looks the ShareItem up
 * itself, for example to read its resultCode.
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.ShareItem;

/**
 * The share grid: one cell per ShareItem, its icon and, when showTitle is set, its title. A tap on
 * a cell reports the cell's position.
 */
public class ShareAdapter extends BaseAdapter {

    public interface OnShareItemClickListener {
        void onShareItemClicked(int position);
    }

    private final Context mContext;
    private final List<ShareItem> mItems;
    private final boolean mShowTitle;
    private final OnShareItemClickListener mListener;

    public ShareAdapter(Context context, List<ShareItem> items, boolean showTitle, OnShareItemClickListener listener) {
        mContext = context;
        mItems = items;
        mShowTitle = showTitle;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid asks for no cells and getItem is not reached.
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public ShareItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell still holds the icon, title, visibility and listener of its last
        // position, so each of them is set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        ShareItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.share_icon)).setImageResource(item.iconResId);
        TextView title = (TextView) view.findViewById(R.id.share_title);
        title.setText(item.title);
        title.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        // A new listener replaces the recycled cell's one, so a tap reports this position and not
        // the one the cell first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, a tap does nothing.
                if (mListener != null) {
                    mListener.onShareItemClicked(position);
                }
            }
        });
        return view;
    }
}
