/*
 * Keypad view that differs from KeyboardView only in using PrivateRoomKeyboardAdapter for its
 * keys.
 */
package qsbk.app.werewolf.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;

public class PrivateRoomKeyboardView extends KeyboardView {

    public PrivateRoomKeyboardView(Context context) {
        this(context, null);
    }

    public PrivateRoomKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrivateRoomKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The base constructor calls this override through init, so the grid is built with the
     * private-room adapter from the start.
     */
    @Override
    protected KeyboardAdapter buildAdapter() {
        return new PrivateRoomKeyboardAdapter(getContext());
    }
}
