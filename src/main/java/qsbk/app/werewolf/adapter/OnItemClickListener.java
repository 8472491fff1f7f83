/*
 * Tap callback receiving the tapped row view and its layout position.
 */
package qsbk.app.werewolf.adapter;

import android.view.View;

public interface OnItemClickListener {
    public void onItemClick(View v, int position);
}
