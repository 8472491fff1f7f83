/*
 * Adds a single FlowView to the window manager in onCreate and removes it in onDestroy, so the
 * badge is on screen exactly as long as the service runs. FlowView reports drags through
 * updateViewLayout and asks to stop through close.
 */
package qsbk.app.werewolf.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import qsbk.app.core.utils.ScreenUtils;
import qsbk.app.werewolf.widget.FlowView;

/**
 * Shows the floating "back to the game" badge (FlowView) over other apps while it runs. A tap on
 * the badge opens the room and stops the service; dragging moves it.
 */
public class FlowViewService extends Service implements FlowView.FlowViewListener {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private FlowView mFlowView;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Android O and later need TYPE_APPLICATION_OVERLAY for a window over other apps, and
        // older versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to whatever is
        // underneath.
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With left-top gravity, x and y are offsets from the top-left corner. The badge starts at
        // the left edge a third of the way down, for example y = 640 on a 1920-pixel-high screen.
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.y = ScreenUtils.getScreenHeight() / 3;
        mFlowView = new FlowView(this);
        mFlowView.setFloatViewListener(this);
        mWindowManager.addView(mFlowView, mParams);
    }

    @Override
    public void close() {
        // stopSelf leads to onDestroy, which takes the badge off the screen.
        stopSelf();
    }

    @Override
    public void updateViewLayout(int x, int y) {
        // The same params object is updated and reapplied, so the badge keeps its window type and
        // flags while it moves.
        mParams.x = x;
        mParams.y = y;
        mWindowManager.updateViewLayout(mFlowView, mParams);
    }

    @Override
    public void onDestroy() {
        mWindowManager.removeView(mFlowView);
        super.onDestroy();
    }
}
