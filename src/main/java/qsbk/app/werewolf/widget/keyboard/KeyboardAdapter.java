/*
 * Supplies the keys of a numeric keypad: the digits 1 to 9, then clear, 0 and delete. Keys listed
 * in mBitMaps are drawn as an icon, and the rest as text. The constructor calls initData, so a
 * subclass can override initData, setPressedEffect and getItemLayoutId to change the icons, the
 * backgrounds and the cell layout.
 */
package qsbk.app.werewolf.widget.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.werewolf.R;

public class KeyboardAdapter extends BaseAdapter {

    static final String DELETE = "del";
    static final String CLEAR = "C";
    private static final int NOT_FIND = -1;
    /**
     * Maps key strings to drawable ids. A key found here shows an image instead of its text, and
     * subclasses overwrite these entries after super.initData().
     */
    protected Map<String, Integer> mBitMaps;
    private List<String> mDatas;
    private Context mContext;

    public KeyboardAdapter(Context context) {
        mContext = context;
        // Called from the constructor, so an overriding initData runs before the subclass's own
        // fields are initialized.
        initData();
    }

    protected void initData() {
        mDatas = new ArrayList<>();
        // Adds "1" to "9" in order. Laid out in three columns, this list reads 1-2-3, 4-5-6,
        // 7-8-9, then C-0-del.
        for (int i = 1; i < 10; i++) {
            mDatas.add(String.valueOf(i));
        }
        mDatas.add(CLEAR);
        mDatas.add(String.valueOf(0));
        mDatas.add(DELETE);

        mBitMaps = new HashMap<>();
        mBitMaps.put(DELETE, R.drawable.ic_keyboard_delete);
        mBitMaps.put(CLEAR, R.drawable.ic_keyboard_clear);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view without a ViewHolder tag is treated like a missing one and inflated
        // again.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(getItemLayoutId(), null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String key = (String) getItem(position);
        viewHolder.keyValue.setText(key);
        // The background is set on every bind, so a recycled cell gets the right selector for its
        // new key.
        setPressedEffect(convertView, key);

        // Keys without an icon resolve to NOT_FIND (-1), which selects the text branch.
        int bitmapRes = mBitMaps.containsKey(key) ? mBitMaps.get(key) : NOT_FIND;
        if (bitmapRes != NOT_FIND) {
            viewHolder.keyBitmap.setVisibility(View.VISIBLE);
            viewHolder.keyBitmap.setImageResource(bitmapRes);
            viewHolder.keyValue.setVisibility(View.GONE);
        } else {
            // Clearing the image resource stops a recycled cell from still showing a previous
            // key's icon.
            viewHolder.keyBitmap.setImageResource(0);
            viewHolder.keyBitmap.setVisibility(View.GONE);
            viewHolder.keyValue.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * 子类重写，用于设置按键按下效果
     */
    public void setPressedEffect(View view, String key){
        // Delete and clear get the action selector, and every digit gets the number selector.
        if(TextUtils.equals(key, DELETE) || TextUtils.equals(key, CLEAR)){
            view.setBackgroundResource(R.drawable.keyboard_action_selector);
        }else{
            view.setBackgroundResource(R.drawable.keyboard_number_selector);
        }
    }

    protected int getItemLayoutId(){
        return R.layout.keyboard_item;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    private static class ViewHolder {
        TextView keyValue;
        ImageView keyBitmap;

        public ViewHolder(View itemView) {
            keyBitmap = (ImageView) itemView.findViewById(R.id.key_bitmap);
            keyValue = (TextView) itemView.findViewById(R.id.key_value);
        }
    }

}
