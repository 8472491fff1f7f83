/*
 * Base activity that reports screenshots only while in the foreground and opens the image-share
 * screen with each captured file path. It also shows a saving dialog whose content is a
 * LoadingView. The manager is created with its listener in onCreate, started in onResume and
 * stopped in onPause, so shots taken between a pause and the next resume are not reported.
 */
package qsbk.app.werewolf.ui.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.werewolf.ui.share.ScreenImageShareActivity;
import qsbk.app.werewolf.utils.ScreenShotListenManager;
import qsbk.app.werewolf.widget.LoadingView;

/**
 * Function:
 * ScreenShotListener
 */
public abstract class ScreenShotListenActivity extends BaseActivity {
    /**
     * Created in onCreate; onResume and onPause dereference it, so it must be set before either
     * runs.
     */
    private ScreenShotListenManager mScreenShotListenManager;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建 ScreenShotListenManager 实例
        mScreenShotListenManager = ScreenShotListenManager.newInstance(this);
        mScreenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                LogUtils.d("ScreenShotListenManager", imagePath);
                // A null or empty path is only logged; no share screen opens.
                if (!TextUtils.isEmpty(imagePath)) {
                    ScreenImageShareActivity.launch(ScreenShotListenActivity.this, imagePath);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开始监听
        mScreenShotListenManager.startListen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止监听
        mScreenShotListenManager.stopListen();
    }

    /**
     * Read only when the dialog is first built; subclasses return false to keep the LoadingView's
     * default look.
     */
    protected boolean isSavingDialogBlackStyle(){
        return true;
    }

    /**
     * 显示保存时进度提示框
     *
     * @param msg    进度提示框显示的消息
     * @param cancel 是否能取消显示
     */
    @Override
    public void showSavingDialog(String msg, boolean cancel) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            // The dialog and its LoadingView are built once and reused; ProgressDialog.show
            // displays it at once, then setContentView swaps in the LoadingView.
            if (mProgressDialog == null) {
                mLoadingView = new LoadingView(this);
                mProgressDialog = ProgressDialog.show(getActivity(), null, msg, true, cancel);
                if (isSavingDialogBlackStyle()){
                    mLoadingView.setBlackStyle();
                }
                mLoadingView.setMessage(msg);
                mProgressDialog.setContentView(mLoadingView);
            }

            // On reuse, a hidden dialog is shown again with the new message and cancel flag; a
            // dialog already showing only gets the new message and keeps its old cancel flag.
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
                mLoadingView.setMessage(msg);
                mProgressDialog.setCancelable(cancel);
            } else {
                mLoadingView.setMessage(msg);
            }
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed and swallowed, so the
            // caller goes on without one.
            e.printStackTrace();
        }
    }
}
