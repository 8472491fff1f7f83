package qsbk.app.werewolf.b;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.werewolf.R;

/**
 * Root of the game's dialogs: a common frame with the title from getMessage(), a close button and
 * a ViewStub that takes the dialog's own content from getViewStubLayoutId(). Built from a Fragment
 * (the room or home screen) it keeps it in mFragment and covers the full screen.
 */
public abstract class BaseFrameDialog extends BaseDialog {

    protected Fragment mFragment;

    public BaseFrameDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseFrameDialog(Fragment fragment) {
        this(fragment.getContext(), R.style.SimpleDialog_Fullscreen);
        mFragment = fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_base;
    }

    protected abstract int getViewStubLayoutId();

    public abstract String getMessage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Over a screen that hides the navigation bar, the dialog window hides it as well.
        if (isSupportImmersiveNavigationBar()) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Subclasses call super first: the content of the stub exists only after it.
     */
    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.dialog_title)).setText(getMessage());
        ViewStub stub = (ViewStub) findViewById(R.id.dialog_view_stub);
        stub.setLayoutResource(getViewStubLayoutId());
        stub.inflate();
        setUp();
    }

    @Override
    protected void initData() {
    }

    protected boolean isSupportImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }
}
