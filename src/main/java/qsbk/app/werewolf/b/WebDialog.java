package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.webkit.WebViewClient;

import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.werewolf.R;

/**
 * A dialog showing a web page in mWebView; links open inside it. As a guide (isGuide) it covers the
 * full screen, like one built from a Fragment.
 */
public abstract class WebDialog extends BaseFrameDialog {

    protected QsbkWebView mWebView;

    public WebDialog(Fragment fragment) {
        super(fragment);
    }

    public WebDialog(Context context, boolean isGuide) {
        super(context, isGuide ? R.style.SimpleDialog_Fullscreen : R.style.SimpleDialog);
    }

    @Override
    protected int getViewStubLayoutId() {
        return R.layout.dialog_web;
    }

    @Override
    protected void initView() {
        super.initView();
        mWebView = (QsbkWebView) findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }
}
