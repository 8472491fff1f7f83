/*
 * Shows a toast by adding its view to a WindowManager window, of overlay type from Android O and
 * toast type before it. A handler on the main looper removes the view after 2 or 3.5 seconds. On
 * Android O and later without the overlay permission it passes the same text, view and placement
 * to SystemToast. The view is the one from setView or, when none was set, a white-on-dark TextView
 * made at show time.
 */
package qsbk.app.core.widget.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's own toast: its view goes straight into a window of its own and is taken out after the
 * toast's duration, without the system toast queue. Where the system allows no such window (from
 * Android O on, without the overlay permission) it shows as a system toast instead.
 */
public class CustomToast implements IToast {

    private static final int SHORT_DELAY = 2000;
    private static final int LONG_DELAY = 3500;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final CharSequence mText;
    private final int mDuration;
    private View mView;
    private int mGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private int mXOffset;
    private int mYOffset;

    private CustomToast(Context context, CharSequence text, int duration) {
        // Holds the application context, so a toast kept alive does not pin the activity it came
        // from.
        mContext = context.getApplicationContext();
        mText = text;
        mDuration = duration;
    }

    public static IToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    @Override
    public void setView(View view) {
        mView = view;
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
        mGravity = gravity;
        mXOffset = xOffset;
        mYOffset = yOffset;
    }

    @Override
    public void show() {
        final View view = mView != null ? mView : createTextView();
        // Without the overlay permission the TYPE_APPLICATION_OVERLAY window below cannot be
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(mContext)) {
            IToast toast = SystemToast.makeText(mContext, mText, mDuration);
            toast.setView(view);
            toast.setGravity(mGravity, mXOffset, mYOffset);
            toast.show();
            return;
        }
        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Neither focusable nor touchable, so input passes to what lies beneath, and the screen
        // stays on while the toast shows.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        params.gravity = mGravity;
        params.x = mXOffset;
        params.y = mYOffset;
        params.windowAnimations = android.R.style.Animation_Toast;
        windowManager.addView(view, params);
        // Any duration but Toast.LENGTH_LONG, including a custom number of milliseconds, gets the
        // 2000 ms delay.
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // removeView throws for a view that is no longer attached, so a view already taken
                // out is skipped.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }
            }
        }, mDuration == Toast.LENGTH_LONG ? LONG_DELAY : SHORT_DELAY);
    }

    private View createTextView() {
        TextView textView = new TextView(mContext);
        textView.setText(mText);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xCC000000);
        // 12 dp in pixels, truncated: at density 2.75 that gives 33 px at the sides and 16 px at
        // top and bottom.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        return textView;
    }
}
