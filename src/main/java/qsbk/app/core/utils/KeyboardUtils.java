package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches an activity's window for the soft keyboard and the navigation bar: whatever covers the
 * bottom of the window is the keyboard when it takes more than a quarter of the window, else the
 * navigation bar.
 */
public class KeyboardUtils {

    public interface OnKeyboardHiddenChangedListener {
        void onNavigationBarChanged(int visibility);

        void onSoftKeyboardHiddenChanged(int layoutHeight, boolean softKeyboardIsVisible);
    }

    private int mNavigationHideHeight;
    private boolean mSoftKeyboardVisible;

    public static KeyboardUtils build() {
        return new KeyboardUtils();
    }

    public void setOnKeyboardHiddenChangedListener(Activity activity, final OnKeyboardHiddenChangedListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int windowHeight = decorView.getHeight();
                int covered = Math.max(0, windowHeight - visible.bottom);
                boolean keyboard = covered > windowHeight / 4;
                if (keyboard != mSoftKeyboardVisible) {
                    mSoftKeyboardVisible = keyboard;
                    listener.onSoftKeyboardHiddenChanged(visible.height(), keyboard);
                }
                if (!keyboard && covered != mNavigationHideHeight) {
                    mNavigationHideHeight = covered;
                    listener.onNavigationBarChanged(covered > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * The height of the window's bottom that the navigation bar covers; 0 while it is hidden.
     */
    public int getNavigationHideHeight() {
        return mNavigationHideHeight;
    }

    /**
     * context is the activity (or a fragment's context, which is its activity).
     */
    public static void hideSoftInput(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View focus = activity.getCurrentFocus();
        IBinder token = (focus != null ? focus : activity.getWindow().getDecorView()).getWindowToken();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(token, 0);
    }
}
