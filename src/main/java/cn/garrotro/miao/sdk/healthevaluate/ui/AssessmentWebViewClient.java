/*
 * Web view client for the main assessment screen, and the bridge from its H5 pages to native code.
 * It records each finished URL, swaps in the no-network panel on load errors, and cancels loads
 * that hit SSL errors. Links beginning with "miaomore" are split into a method name and a
 * URL-encoded JSON parameter block, then dispatched by name; every other link is loaded in the
 * same web view. Results go back to the activity through its package fields (currentUrl, pageId,
 * order and redirect URLs). The "pay" method hands off to PayThread, whose result reaches
 * ActivityPayHandler.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.content.Intent;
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

import cn.garrotro.miao.sdk.healthevaluate.device.LogUtil;

class AssessmentWebViewClient extends WebViewClient {
    final HealthassessmentActivity activity;

    AssessmentWebViewClient(HealthassessmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)// 当WebView加载完毕后调用此回调函数
    {
        super.onPageFinished(view, url);
        Log.d("cjy", "url = " + url);
        Log.d("cjy","onPageFinished");
        // The activity's back handling compares currentUrl against the home and assessment URLs to
        // decide whether to finish the screen or go back in history.
        activity.currentUrl = url;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)// 当WebView加载时调用此回调函数
    {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.debug("cjy", "webview load url failed:errorcode = " + errorCode
                + "\n and description = " + description
                + "\n and failingUrl = " + failingUrl);
        // Pull refresh is switched on here so the user can pull to retry. Every call to
        // shouldOverrideUrlLoading switches it off again.
        activity.refreshWebView.setPullRefreshEnabled(true);
        activity.noNetLayout.setVisibility(View.VISIBLE);
        activity.refreshWebView.setVisibility(View.GONE);
        activity.webView.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // Cancelling makes the load fail rather than continue past the certificate error.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)// miaomore:// 链接按方法名分发处理，其余链接直接在WebView中加载
    {
        try {
            // This runs for every intercepted link, plain ones included, and only onReceivedError
            // turns pull refresh back on.
            activity.refreshWebView.setPullRefreshEnabled(false);
            String methodString = "";
            Log.d("cjy", "shouldOverrideUrlLoading url = " + url);
            if (url.startsWith("miaomore")) {
                methodString = url.substring(url.indexOf('/') + 2, url.indexOf('#'));
                LogUtil.debug("cjy", "method name = " + methodString);
                String paramString = url.substring(url.indexOf('#') + 1);
                LogUtil.debug("cjy", "params = " + paramString);
                // The whole parameter block is URL-decoded once before JSON parsing. Some string
                // values are decoded a second time, but only for the log.
                String decodeString = URLDecoder.decode(paramString, "utf8");
                LogUtil.debug("cjy", "params = " + decodeString);
                JSONObject jsonObject = new JSONObject(decodeString);
                // Method names are matched case-insensitively, except "back", which uses equals
                // and so must be exactly lowercase.
                if (methodString.equalsIgnoreCase("login")) { //login
                    // show() runs before setMode because the dialog looks up its views in
                    // onCreate, and that is triggered by the first show(). Calling setMode first
                    // would find titleView still null.
                    HealthAlertDialog dialog = new HealthAlertDialog(activity, activity.getResourceId("style", "mm_health_evaluate_alertDialog"), new LoginDialogClickListener(this));
                    dialog.show();
                    dialog.setMode(2, "请先登入！");
                } else if (methodString.equalsIgnoreCase("image")) {
                    String maxWidth = jsonObject.getString("max");
                    LogUtil.debug("cjy", "max = " + URLDecoder.decode(maxWidth, "utf8"));
                    String callback = jsonObject.getString("callback");
                    callback = URLDecoder.decode(callback, "utf8");
                    LogUtil.debug("cjy", "callback = " + callback);
                    // The page's callback is invoked with no arguments, and the callback text is
                    // spliced into the JavaScript exactly as received.
                    activity.webView.loadUrl("javascript:" + callback + "()");
                } else if (methodString.equalsIgnoreCase("share")) {
                    String title = jsonObject.getString("title");
                    LogUtil.debug("cjy", "title = " + URLDecoder.decode(title, "utf8"));
                    String share_url = jsonObject.getString("url");
                    LogUtil.debug("cjy", "share_url = " + URLDecoder.decode(share_url, "utf8"));
                    String icon = jsonObject.getString("icon");
                    LogUtil.debug("cjy", "icon = " + URLDecoder.decode(icon, "utf8"));
                    String description = jsonObject.getString("description");
                    LogUtil.debug("cjy", "description = " + URLDecoder.decode(description, "utf8"));
                    String callback = jsonObject.getString("callback");
                    // In this branch the callback is used as received, without the extra URL
                    // decoding that the image branch applies.
                    activity.webView.loadUrl("javascript:" + callback + "()");

                } else if (methodString.equalsIgnoreCase("createOrder")) {
                    String commodity_sn = jsonObject.getString("commodity_sn");
                    LogUtil.debug("cjy", "commodity_sn = " + URLDecoder.decode(commodity_sn, "utf8"));
                    String commodity_amount = jsonObject.getString("commodity_amount");
                    LogUtil.debug("cjy", "commodity_amount = " + URLDecoder.decode(commodity_amount, "utf8"));
                } else if (methodString.equalsIgnoreCase("jump")) {
                    // getInt throws JSONException when moduleId or pageId is missing, which ends
                    // the dispatch through the catch below.
                    int moduleId = jsonObject.getInt("moduleId");
                    LogUtil.debug("cjy", "moduleId = " + moduleId);
                    // pageId is stored before the module check. So
                    // HealthassessmentActivity.onResume reloads the home page after any jump that
                    // carried pageId 2, even when no screen was opened.
                    activity.pageId = jsonObject.getInt("pageId");
                    LogUtil.debug("cjy", "pageId = " + activity.pageId);
                    JSONObject params = jsonObject.getJSONObject("params");
                    Intent intent = new Intent();
                    // Example: moduleId 3 with pageId 2 starts the detail screen with params.url
                    // and pageId 2, and that screen then adds its finish icon. Any other pairing
                    // only updates pageId.
                    if (moduleId == 3 && (activity.pageId == 2 || activity.pageId == 3)) {
                        intent.putExtra("url", params.getString("url"));
                        intent.setClass(activity, HealthassessmentDetailedActivity.class);
                        intent.putExtra("pageId", activity.pageId);
                        activity.startActivity(intent);
                    }
                } else if (methodString.equalsIgnoreCase("notify")) {
                    String title = jsonObject.getString("title");
                    LogUtil.debug("cjy", "title = " + URLDecoder.decode(title, "utf8"));
                    String description = jsonObject.getString("description");
                    LogUtil.debug("cjy", "description = " + URLDecoder.decode(description, "utf8"));

                } else if (methodString.equalsIgnoreCase("browse")) {
                    String browseUrl = jsonObject.getString("url");
                    LogUtil.debug("cjy", "brewse_url = " + URLDecoder.decode(browseUrl, "utf8"));
                } else if (methodString.equalsIgnoreCase("show")) {
                    String showTitle = jsonObject.getString("title");
                    showTitle = URLDecoder.decode(showTitle, "utf8");
                    LogUtil.debug("cjy", "title = " + showTitle);
                    // The decoded title replaces the header text.
                    activity.headerView.setTitleText(showTitle);
                } else if (methodString.equals("back")) {
                    if (activity.webView.canGoBack())
                        activity.webView.goBack(); // goBack()表示返回webView的上一页面
                } else if (methodString.equalsIgnoreCase("pay")) {
                    // optString returns an empty string for absent keys, so this branch never
                    // throws because a field is missing.
                    activity.orderSn = jsonObject.optString("order_sn");
                    final String payParams = jsonObject.optString("pay_params");
                    activity.payMoney = jsonObject.optString("pay_money");
                    activity.successUrl = jsonObject.optString("succ_url");
                    activity.failUrl = jsonObject.optString("fail_url");
                    LogUtil.error("hcb===>pay_params", payParams);
                    // PayTask.pay blocks, so it runs on a separate thread, and the result comes
                    // back through activity.payHandler on the main thread.
                    Thread payThread = new PayThread(this, payParams);
                    payThread.start();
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
        // Always returns true, because every link is handled here, either by dispatch or by an
        // explicit loadUrl.
        return true;
    }

}
