/*
 * A WebView that turns on JavaScript and DOM storage in each of its three constructors, so pages
 * get the same settings whether it is built in code or inflated from a layout.
 */
package qsbk.app.core.web.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView for its own pages (messages, help): scripts and DOM storage on.
 */
public class QsbkWebView extends WebView {

    public QsbkWebView(Context context) {
        super(context);
        init();
    }

    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QsbkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the super constructor, so getSettings() is ready.
     */
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
