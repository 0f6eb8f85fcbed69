/*
 * Routes a web page's navigation through the host PullToRefreshWebView. Links starting with
 * "miaomore" are treated as bridge calls: a method name and URL-encoded JSON parameters that can
 * set the title bar text, go back, report share availability or run a JavaScript callback in the
 * page. Any other URL has its cookies synced through SDKManager and is then loaded in the same
 * view. Each callback reads the host's shared fields pageSource, errorView, titleBar and
 * actionListener at call time. Load errors swap the web content for the host's error view, and
 * finished pages whose source is "main_banner" are asked to run androidShareUrl().
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import cn.garrotro.miao.sdk.healthevaluate.SDKManager;
import cn.garrotro.miao.sdk.healthevaluate.device.LogUtil;

class JsBridgeWebViewClient extends WebViewClient {

    /**
     * The host view; each callback dereferences it, so it must not be null.
     */
    final PullToRefreshWebView refreshWebView;
    final WebView webView;
    /**
     * Passed to syncCookie before each load of a URL that is not a bridge call.
     */
    final Context context;

    JsBridgeWebViewClient(PullToRefreshWebView refreshWebView, WebView webView, Context context) {
        this.refreshWebView = refreshWebView;
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("cjy", "url = " + url);
        // equals is called on pageSource, so pageSource must be non-null before the first page
        // finishes loading.
        if (refreshWebView.pageSource.equals("main_banner")) {
            // Runs once per finished load, redirects included, and calls a function the page
            // itself must define.
            view.loadUrl("javascript:androidShareUrl()");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.debug("cjy", "webview load url failed:" +
                "errorcode = " + errorCode
                + "\n and description = " + description + "\n and failingUrl = " + failingUrl);
        // show the error view in place of the web content
        if (refreshWebView.errorView != null) {
            // Both the refresh wrapper and the inner WebView are hidden; with no errorView set,
            // the failed page stays shown as is.
            refreshWebView.errorView.setVisibility(View.VISIBLE);
            refreshWebView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load instead of proceeding, and the user is never
        // asked.
        handler.cancel();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.d("cjy", "shouldOverrideUrlLoading url = " + url);
        if (url.startsWith("miaomore")) {
            try {
                // bridge call: miaomore://<method>#<url-encoded JSON params>
                String method_name = url.substring(url.indexOf('/') + 2, url.indexOf('#'));
                LogUtil.debug("cjy", "method name = " + method_name);

                String params = url.substring(url.indexOf('#') + 1);
                LogUtil.debug("cjy", "params = " + params);

                // The whole parameter block is decoded here, and each field is decoded again
                // below, so field values may be encoded twice.
                params = URLDecoder.decode(params, "utf8");
                LogUtil.debug("cjy", "params = " + params);
                // Throws JSONException unless the decoded text is a JSON object; a missing key in
                // any branch throws the same way.
                JSONObject params_obj = new JSONObject(params);
                //choosing the image
                if (method_name.equalsIgnoreCase("image")) {
                    final String max = URLDecoder.decode(params_obj.getString("max"), "utf8");
                    LogUtil.debug("cjy", "max = " + max);

                    final String callback = URLDecoder.decode(params_obj.getString("callback"), "utf8");
                    LogUtil.debug("cjy", "callback = " + callback);

                    // The callback name is joined into a javascript: URL and called with no
                    // arguments.
                    webView.loadUrl("javascript:" + callback + "()");
                }
                //share
                else if (method_name.equalsIgnoreCase("share")) {
                    final String share_title = URLDecoder.decode(params_obj.getString("title"), "utf8");
                    LogUtil.debug("cjy", "title = " + share_title);

                    final String share_url = URLDecoder.decode(params_obj.getString("url"), "utf8");
                    LogUtil.debug("cjy", "share_url = " + share_url);

                    final String icon = URLDecoder.decode(params_obj.getString("icon"), "utf8");
                    LogUtil.debug("cjy", "icon = " + icon);

                    final String description = URLDecoder.decode(params_obj.getString("description"), "utf8");
                    LogUtil.debug("cjy", "description = " + description);

                    // Unlike the other share fields, callback is used without URL-decoding.
                    final String callback = params_obj.getString("callback");
                    webView.loadUrl("javascript:" + callback + "()");
                }
                //pay
                else if (method_name.equalsIgnoreCase("createOrder")) {
                    final String commodity_sn = URLDecoder.decode(params_obj.getString("commodity_sn"), "utf8");
                    LogUtil.debug("cjy", "commodity_sn = " + commodity_sn);
                    final String commodity_amount = URLDecoder.decode(params_obj.getString("commodity_amount"), "utf8");
                    LogUtil.debug("cjy", "commodity_amount = " + commodity_amount);
                }
                //notify
                else if (method_name.equalsIgnoreCase("notify")) {
                    final String notify_title = URLDecoder.decode(params_obj.getString("title"), "utf8");
                    LogUtil.debug("cjy", "title = " + notify_title);

                    final String notify_description = URLDecoder.decode(params_obj.getString("description"), "utf8");
                    LogUtil.debug("cjy", "description = " + notify_description);
                }
                //browse
                else if (method_name.equalsIgnoreCase("browse")) {
                    final String brewse_url = URLDecoder.decode(params_obj.getString("url"), "utf8");
                    LogUtil.debug("cjy", "brewse_url = " + brewse_url);
                }
                //show
                else if (method_name.equalsIgnoreCase("show")) {
                    final String show_title = URLDecoder.decode(params_obj.getString("title"), "utf8");
                    LogUtil.debug("cjy", "title = " + show_title);
                    // With no titleBar, the title is parsed but not shown.
                    if (refreshWebView.titleBar != null)
                        refreshWebView.titleBar.setTitleText(show_title);
                }
                //back
                else if (method_name.equals("back")) {
                    // History inside the WebView is used first, and only at its root is the host
                    // asked to handle back.
                    if (webView.canGoBack())
                        webView.goBack();
                    else {
                        if (refreshWebView.actionListener != null)
                            refreshWebView.actionListener.onBackRequested();
                    }
                } else if (method_name.equalsIgnoreCase("canShare") && refreshWebView.actionListener != null) {
                    int canShare = params_obj.getInt("canShare");
                    refreshWebView.actionListener.onShareAvailabilityChanged(canShare);
                }
            } catch (JSONException e) {
                // Parse failures are logged and swallowed, and the method still returns true, so a
                // malformed bridge link is never loaded as a page.
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                // a link without '#' is malformed and ignored, as bad JSON is
                e.printStackTrace();
            }
        } else {
            // Cookies are synced before the request so that it carries them.
            SDKManager.getInstance().syncCookie(context, url);
            view.loadUrl(url);
        }
        // Always true: the WebView never navigates by itself, since every URL is either handled as
        // a bridge call or reloaded through loadUrl.
        return true;
    }


}
