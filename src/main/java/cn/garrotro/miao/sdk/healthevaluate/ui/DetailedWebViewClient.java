/*
 * Routes every link the detail page opens. A miaomore link is split into a method name and a
 * URL-encoded JSON argument, and then either retitles the header, steps the web view back, or
 * records the order fields and starts the payment thread. Any other link is loaded into the same
 * web view. A load error swaps the page for the no-network layout, and an SSL error aborts the
 * load.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garrotro.miao.sdk.healthevaluate.device.LogUtil;

/**
 * The detail screen's page bridge: pay, show and back from miaomore:// links; other links load in
 * the web view.
 */
class DetailedWebViewClient extends WebViewClient {
    final HealthassessmentDetailedActivity activity;

    DetailedWebViewClient(HealthassessmentDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.debug("cjy", "webview load url failed:errorcode = " + errorCode
                + "\n and failingUrl = " + failingUrl);
        // Pull refresh is turned off on every link click and is turned back on only here, so a
        // failed load can be retried by pulling.
        activity.refreshWebView.setPullRefreshEnabled(true);
        activity.noNetLayout.setVisibility(View.VISIBLE);
        activity.refreshWebView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // The handler is cancelled rather than told to proceed, so a page with a certificate error
        // never loads.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            activity.refreshWebView.setPullRefreshEnabled(false);
            if (url.startsWith("miaomore")) {
                String methodString = url.substring(url.indexOf('/') + 2, url.indexOf('#'));
                // Everything after the '#' is URL-decoded as UTF-8 and must then parse as a JSON
                // object, or the JSONException branch below drops the link.
                String decodeString = URLDecoder.decode(url.substring(url.indexOf('#') + 1), "utf8");
                LogUtil.debug("cjy", methodString + " params = " + decodeString);
                JSONObject jsonObject = new JSONObject(decodeString);
                // "show" and "pay" match in any case, but "back" must be lower case. The title
                // goes through a second URL-decode, and a missing title throws JSONException.
                if (methodString.equalsIgnoreCase("show")) {
                    activity.headerView.setTitleText(URLDecoder.decode(jsonObject.getString("title"), "utf8"));
                } else if (methodString.equals("back")) {
                    if (activity.webView.canGoBack())
                        activity.webView.goBack();
                } else if (methodString.equalsIgnoreCase("pay")) {
                    // Missing fields become empty strings through optString, and DetailedPayThread
                    // reads payParams when it runs.
                    activity.orderSn = jsonObject.optString("order_sn");
                    activity.payParams = jsonObject.optString("pay_params");
                    activity.payMoney = jsonObject.optString("pay_money");
                    activity.successUrl = jsonObject.optString("succ_url");
                    activity.failUrl = jsonObject.optString("fail_url");
                    new DetailedPayThread(activity).start();
                }
            } else {
                view.loadUrl(url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            // a link without '#' is malformed and ignored, as bad JSON is
            e.printStackTrace();
        }
        // Returning true means the WebView never handles a link itself; ordinary pages load only
        // through the loadUrl call above.
        return true;
    }
}
