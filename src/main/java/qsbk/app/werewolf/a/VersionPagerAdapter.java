/*
 * Shows a pager of announcement images, one page per Announcement, and reports taps on an image
 * together with its page index. instantiateItem inflates the page, adds it to the container and
 * returns the page view itself as the key. This lets isViewFromObject compare by identity and
 * destroyItem remove the same view.
 */
package qsbk.app.werewolf.a;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.adapter.OnItemClickListener;
import qsbk.app.werewolf.model.Announcement;

public class VersionPagerAdapter extends PagerAdapter {
    private Context mContext;
    private List<Announcement> mItems;
    private OnItemClickListener mListener;

    public VersionPagerAdapter(Context context, List<Announcement> items, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Announcement version = mItems.get(position);

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_version, null);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // The drawable is found by a name built from the announcement id, so a page image can be
        // shown only if the app has a drawable named with that prefix plus the id.
        image.setImageResource(mContext.getResources().getIdentifier("ic_private_room_version_" + version.id, "drawable", mContext.getPackageName()));
        // The image's view id is replaced by the page index, so the view passed to the listener
        // carries its position as its id.
        image.setId(position);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, position);
                }
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
