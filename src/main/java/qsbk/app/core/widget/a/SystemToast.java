/*
 * Wraps a platform Toast so callers work only through IToast; every method forwards straight to
 * the wrapped toast.
 */
package qsbk.app.core.widget.a;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * The system Toast behind the toast interface.
 */
public class SystemToast implements IToast {

    private final Toast mToast;

    private SystemToast(Toast toast) {
        mToast = toast;
    }

    /**
     * With the constructor private, this factory is the only way to get one; the duration goes to
     * Toast.makeText as given.
     */
    public static IToast makeText(Context context, CharSequence text, int duration) {
        return new SystemToast(Toast.makeText(context, text, duration));
    }

    @Override
    public void show() {
        mToast.show();
    }

    @Override
    public void setView(View view) {
        mToast.setView(view);
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
    }
}
