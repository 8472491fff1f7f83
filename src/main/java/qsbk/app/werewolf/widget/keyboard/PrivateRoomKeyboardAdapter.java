/*
 * Variant of the keypad adapter for the private-room keypad. It swaps the delete and clear icons,
 * uses its own cell layout, and drops the pressed-state backgrounds. After the base class binds
 * each cell, it sets a custom font on the key's text.
 */
package qsbk.app.werewolf.widget.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qsbk.app.werewolf.R;
import qsbk.app.werewolf.utils.FontUtils;

public class PrivateRoomKeyboardAdapter extends KeyboardAdapter {

    public PrivateRoomKeyboardAdapter(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        super.initData();
        // Runs after super.initData(), so these puts overwrite the base icons for the same two
        // keys.
        mBitMaps.put(DELETE, R.drawable.ic_keyboard_delete2);
        mBitMaps.put(CLEAR, R.drawable.ic_keyboard_close);
    }


    /**
     * Left empty so the cells keep whatever background their layout defines.
     */
    @Override
    public void setPressedEffect(View view, String key) {
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.keyboard_private_room_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class does the recycling and binding, and this method only restyles the text
        // view in the returned cell.
        View view = super.getView(position, convertView, parent);
        TextView keyValue = (TextView) view.findViewById(R.id.key_value);
        keyValue.setTypeface(FontUtils.getMFTongXinFont());
        return view;
    }
}
