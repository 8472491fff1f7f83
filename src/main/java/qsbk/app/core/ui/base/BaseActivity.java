package qsbk.app.core.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import qsbk.app.core.R;
import qsbk.app.core.utils.ScreenUtils;

/**
 * Base of the app's screens: onCreate sets the window bars from the hooks below, sets the content
 * view from getLayoutId(), then runs initView() and initData().
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected ProgressDialog mProgressDialog;
    /**
     * True between onResume and onPause.
     */
    public boolean isOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowBars();
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initData() {
    }

    protected boolean isNeedHideStatusBar() {
        return false;
    }

    protected boolean isNeedHideNavigationBar() {
        return false;
    }

    /**
     * The content lays out under a transparent status bar.
     */
    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    /**
     * The content lays out under a transparent navigation bar, which stays visible.
     */
    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    /**
     * A colour resource id for the navigation bar; 0 keeps the theme's colour.
     */
    protected int getNavigationBarColor() {
        return 0;
    }

    private void applyWindowBars() {
        Window window = getWindow();
        View decor = window.getDecorView();
        if (isNeedHideStatusBar()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isNeedImmersiveStatusBar()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            if (isNeedImmersiveNavigationBar()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
                decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
            if (getNavigationBarColor() != 0) {
                window.setNavigationBarColor(getResources().getColor(getNavigationBarColor()));
            }
        }
        if (isNeedHideNavigationBar()) {
            ScreenUtils.setTransparentNavigationBar(this);
        }
    }

    /**
     * The system shows the navigation bar again after dialogs and the like; hide it once more.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && isNeedHideNavigationBar()) {
            ScreenUtils.setTransparentNavigationBar(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnResume = false;
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        hideSavingDialog();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The layout's iv_up, when it has one, closes the screen.
     */
    protected void setUp() {
        View up = findViewById(R.id.iv_up);
        if (up != null) {
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Also shows the title in the layout's title bar, when it has one.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = findViewById(R.id.tv_title_bar);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showSavingDialog(String msg) {
        showSavingDialog(msg, true);
    }

    /**
     * One progress dialog per screen, reused with the new message.
     */
    public void showSavingDialog(String msg, boolean cancel) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, msg, true, cancel);
        } else {
            mProgressDialog.setMessage(msg);
            mProgressDialog.setCancelable(cancel);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    public void hideSavingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    /**
     * A runnable that is already waiting is moved to the new delay, not posted twice.
     */
    public void postDelayed(Runnable runnable, long delay) {
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, delay);
    }

    public void removeDelayed(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }
}
