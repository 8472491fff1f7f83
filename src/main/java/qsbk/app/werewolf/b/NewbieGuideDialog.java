/*
 * Opens the tutorial in the WebView of WebDialog. It loads the URL given to the constructor, or a
 * fallback from ThemeResources when that URL is null or empty.
 */
package qsbk.app.werewolf.b;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import qsbk.app.werewolf.R;

public class NewbieGuideDialog extends WebDialog {
    private String mUrl;

    /**
     * This constructor sets no URL, so initData always takes the fallback.
     */
    public NewbieGuideDialog(Fragment fragment) {
        super(fragment);
    }

    public NewbieGuideDialog(Context context, String url) {
        this(context, url, false);
    }

    public NewbieGuideDialog(Context context, String url, boolean isGuide) {
        super(context, isGuide);
        mUrl = url;
    }

    @Override
    protected void initData() {
        super.initData();
        String url = mUrl;
        if (TextUtils.isEmpty(mUrl)) {
            url = qsbk.app.werewolf.utils.ThemeResources.getRealStr(R.id.help_config);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public String getMessage() {
        return "新手教程";
    }

    @Override
    protected boolean isSupportImmersiveNavigationBar() {
        // The immersive navigation bar is used only when a non-default theme is active.
        return !qsbk.app.werewolf.utils.ThemeResources.isDefaultTheme();
    }
}
