package cn.garrotro.miao.sdk.healthevaluate.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * Pull-to-refresh container of a WebView whose pages talk back through JsBridgeWebViewClient. A
 * host sets pageSource, errorView, titleBar and actionListener for that client to use.
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {
    public String pageSource = "";
    public View errorView;
    public HeaderView titleBar;
    public WebActionListener actionListener;

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected WebView createRefreshableView(Context context, AttributeSet attrs) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new JsBridgeWebViewClient(this, webView, context));
        return webView;
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }
}
