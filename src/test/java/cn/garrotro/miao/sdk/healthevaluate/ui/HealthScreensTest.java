package cn.garrotro.miao.sdk.healthevaluate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.app;
import static testsupport.TestSupport.initAndLogin;
import static testsupport.TestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.garrotro.miao.sdk.healthevaluate.MMHealthEvaluate;
import cn.garrotro.miao.sdk.healthevaluate.common.URLs;
import cn.garrotro.miao.sdk.healthevaluate.device.DeviceInfo;
import cn.garrotro.miao.sdk.healthevaluate.widget.HeaderView;
import cn.garrotro.miao.sdk.healthevaluate.widget.PullToRefreshWebView;
import cn.garrotro.miao.sdk.healthevaluate.widget.WebActionListener;

import com.alipay.sdk.app.PayTask;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import testsupport.TestSupport.Results;

@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {
    /**
     * Page the assessment screen loads first, and loads again when it resumes (see the end of
     * detailScreenFinishIconBackAndPay).
     */
    static final String HOME = URLs.H5_HOST + "healthEvaluate/healthIndex.html";

    /**
     * initAndLogin resets every SDK singleton and logs in as "alice", so each test starts logged
     * in. jumpEvaluate only records a start on the host's shadow; getNextStartedActivity takes
     * that intent, and setup() runs create, start and resume. The controller is returned rather
     * than the activity so callers can pause and resume it later.
     */
    ActivityController<HealthassessmentActivity> openAssessment() throws Exception {
        Results results = initAndLogin("alice");
        Activity host = Robolectric.setupActivity(Activity.class);
        MMHealthEvaluate.getInstance().jumpEvaluate(host, results);
        return Robolectric.buildActivity(HealthassessmentActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /**
     * Relies on the header's layout: child 1 is the title TextView, child 0 acts as the back
     * button and child 2 as the finish icon in the tests below.
     */
    static String title(HeaderView header) {
        return ((TextView) header.getChildAt(1)).getText().toString();
    }

    static ShadowWebView web(WebView view) {
        return shadowOf(view);
    }

    static void link(WebView view, String method, String json) throws Exception {
        web(view).getWebViewClient().shouldOverrideUrlLoading(view, "miaomore://" + method + "#" + URLEncoder.encode(json, "utf8"));
    }

    @Test
    public void assessmentScreenLoadsHomeWithTheUsersCookies() throws Exception {
        HealthassessmentActivity screen = openAssessment().get();
        assertEquals("健康评估", title(screen.headerView));
        assertEquals(HOME, web(screen.webView).getLastLoadedUrl());
        // The token in the cookie is md5 of the login name, which is the token
        // ServerStandIns.login answers with, so the assertion shows the login result reached the
        // web cookies.
        String cookies = android.webkit.CookieManager.getInstance().getCookie(".sdkhost.example");
        assertTrue(cookies, cookies.contains("token=" + DeviceInfo.md5("alice")));
    }

    @Test
    public void backGoesBackInThePageAndClosesOnHome() throws Exception {
        HealthassessmentActivity screen = openAssessment().get();
        // Three history entries make canGoBack true. onPageFinished on a non-home page then sets
        // up the case where back should go back in the page.
        web(screen.webView).pushEntryToHistory(HOME);
        web(screen.webView).pushEntryToHistory("https://page.example/a");
        web(screen.webView).pushEntryToHistory("https://page.example/b");
        web(screen.webView).getWebViewClient().onPageFinished(screen.webView, "https://page.example/b");
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Exactly one goBack call, and the screen stays open.
        assertEquals(1, web(screen.webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        // Once HOME has finished loading, the header's back button closes the screen even though
        // the history still allows going back.
        web(screen.webView).getWebViewClient().onPageFinished(screen.webView, HOME);
        assertTrue(screen.webView.canGoBack());
        screen.headerView.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageBridgeLinks() throws Exception {
        HealthassessmentActivity screen = openAssessment().get();
        link(screen.webView, "show", "{\"title\":\"报告\"}");
        assertEquals("报告", title(screen.headerView));
        // The page names its callback ("picked"), and the screen answers by loading
        // javascript:picked() with no arguments.
        link(screen.webView, "image", "{\"max\":\"1\",\"callback\":\"picked\"}");
        assertEquals("javascript:picked()", web(screen.webView).getLastLoadedUrl());
        // moduleId 3 with pageId 3 opens the detail screen and passes params.url as the "url"
        // extra.
        link(screen.webView, "jump", "{\"moduleId\":3,\"pageId\":3,\"params\":{\"url\":\"https://page.example/d\"}}");
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HealthassessmentDetailedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://page.example/d", detail.getStringExtra("url"));
        // A malformed JSON part and a link with no "#" part must neither throw nor change the
        // title set above.
        web(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "miaomore://show#{bad");
        web(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "miaomore://show");
        assertEquals("报告", title(screen.headerView));
        // An ordinary address is loaded in the same web view rather than handed elsewhere.
        web(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, "https://page.example/p");
        assertEquals("https://page.example/p", web(screen.webView).getLastLoadedUrl());

        // The login link shows the "please log in first" dialog with only the i_know button
        // visible. Pressing it closes the screen.
        link(screen.webView, "login", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先登入！", ((TextView) dialog.findViewById(id("textView_title_mydialog"))).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(id("button_sure")).getVisibility());
        dialog.findViewById(id("i_know")).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payResultsOfTheAssessmentScreen() throws Exception {
        HealthassessmentActivity screen = openAssessment().get();
        String order = "{\"pay_params\":\"p\",\"succ_url\":\"https://page.example/ok\",\"fail_url\":\"https://page.example/fail\"}";
        link(screen.webView, "pay", order);
        // PayTask's default after resetSingletons is the unpaid 6001 result. That gives the
        // failure toast and loads fail_url.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("https://page.example/fail", web(screen.webView).getLastLoadedUrl());

        // A status of 8000 gives only the "result being confirmed" toast. No page is asserted for
        // it.
        PayTask.setResultForTest("resultStatus={8000};memo={};result={}");
        link(screen.webView, "pay", order);
        waitFor(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));

        // A status of 9000 shows the success toast and starts the detail screen for a result,
        // carrying succ_url.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        link(screen.webView, "pay", order);
        waitFor(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        Intent detail = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("https://page.example/ok", detail.getStringExtra("url"));
    }

    @Test
    public void detailScreenFinishIconBackAndPay() throws Exception {
        ActivityController<HealthassessmentActivity> assessment = openAssessment();
        link(assessment.get().webView, "jump", "{\"moduleId\":3,\"pageId\":2,\"params\":{\"url\":\"https://page.example/d\"}}");
        Intent intent = shadowOf(assessment.get()).getNextStartedActivity();
        HealthassessmentDetailedActivity detail = Robolectric.buildActivity(HealthassessmentDetailedActivity.class, intent).setup().get();
        assertEquals("https://page.example/d", web(detail.webView).getLastLoadedUrl());
        // Unlike the assessment header, the detail header shows its finish icon (child 2), and
        // pressing it finishes the screen.
        View finishIcon = detail.headerView.getChildAt(2);
        assertEquals(View.VISIBLE, finishIcon.getVisibility());
        finishIcon.performClick();
        assertTrue(detail.isFinishing());

        // On the detail screen a successful payment loads succ_url in its own web view instead of
        // starting another screen.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        link(detail.webView, "pay", "{\"pay_params\":\"p\",\"succ_url\":\"https://page.example/ok\",\"fail_url\":\"f\"}");
        waitFor(() -> "https://page.example/ok".equals(web(detail.webView).getLastLoadedUrl()));

        HealthassessmentDetailedActivity second = Robolectric.buildActivity(HealthassessmentDetailedActivity.class, intent).setup().get();
        second.headerView.getChildAt(0).performClick();
        // The detail screen's back button finishes with result code 11. Feeding that code to the
        // assessment screen makes it load the man-disease evaluation page.
        assertEquals(11, shadowOf(second).getResultCode());
        shadowOf(assessment.get()).receiveResult(intent, 11, null);
        assertEquals(URLs.H5_HOST + "healthEvaluate/mandiseaseEvaluate.html", web(assessment.get().webView).getLastLoadedUrl());

        // Pausing and resuming reloads HOME, replacing the page loaded from the result.
        assessment.pause().resume();
        assertEquals(HOME, web(assessment.get().webView).getLastLoadedUrl());
    }

    @Test
    public void noNetworkLoadErrorAndReload() throws Exception {
        // This test builds the screen without jumpEvaluate's intent, so it only needs the login
        // state. The current network info is saved so it can be restored before reload.
        initAndLogin("alice");
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the screen shows noNetLayout as soon as it is set up.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HealthassessmentActivity screen = Robolectric.buildActivity(HealthassessmentActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.noNetLayout.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The reload button hides noNetLayout and calls reload exactly once once the network is
        // back.
        screen.findViewById(id("reload")).performClick();
        assertEquals(View.GONE, screen.noNetLayout.getVisibility());
        assertEquals(1, web(screen.webView).getReloadInvocations());

        // A host-lookup error while loading shows noNetLayout again and hides the refreshing web
        // view.
        web(screen.webView).getWebViewClient().onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", HOME);
        assertEquals(View.VISIBLE, screen.noNetLayout.getVisibility());
        assertEquals(View.GONE, screen.refreshWebView.getVisibility());
    }

    @Test
    public void detailBridgeShowsTitlesAndLoadErrors() throws Exception {
        initAndLogin("alice");
        // The detail screen is built straight from a "url" extra, without going through the
        // assessment screen.
        Intent intent = new Intent().putExtra("url", "https://page.example/d");
        HealthassessmentDetailedActivity detail = Robolectric.buildActivity(HealthassessmentDetailedActivity.class, intent).setup().get();
        link(detail.webView, "show", "{\"title\":\"订单\"}");
        assertEquals("订单", title(detail.headerView));
        // A back link with no JSON part is sent only to check it does not throw before the error
        // case.
        web(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, "miaomore://back");
        web(detail.webView).getWebViewClient().onReceivedError(detail.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://page.example/d");
        assertEquals(View.VISIBLE, detail.noNetLayout.getVisibility());
        detail.findViewById(id("reload")).performClick();
        // On the detail screen, reload makes the web view visible again and reloads it once.
        assertEquals(View.VISIBLE, detail.webView.getVisibility());
        assertEquals(1, web(detail.webView).getReloadInvocations());
    }

    @Test
    public void pullDownRefreshReloadsAndStampsTheLabel() throws Exception {
        HealthassessmentActivity screen = openAssessment().get();
        // Pull refresh must be switched on first. The touch sequence then drags from y=10 to
        // y=300, and the header label (child 0) ends up showing a time of the form hh:mm:ss.
        screen.refreshWebView.setPullRefreshEnabled(true);
        long now = SystemClock.uptimeMillis();
        screen.refreshWebView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        screen.refreshWebView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 200, 0));
        screen.refreshWebView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 300, 0));
        String label = ((TextView) screen.refreshWebView.getChildAt(0)).getText().toString();
        assertTrue(label, label.matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void alertDialogModeOneOffersSureAndCancel() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View[] clicked = new View[1];
        // Dialog built with mode 0. The listener stores the clicked view so its id can be checked.
        HealthAlertDialog dialog = new HealthAlertDialog(activity, 0, v -> clicked[0] = v);
        dialog.show();
        // Mode 1 shows cancel and sure and hides i_know, the reverse of the login dialog above.
        dialog.setMode(1, "确定删除？");
        assertEquals(View.VISIBLE, dialog.findViewById(id("button_cancel")).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(id("i_know")).getVisibility());
        dialog.findViewById(id("button_sure")).performClick();
        assertEquals(id("button_sure"), clicked[0].getId());
    }

    @Test
    public void widgetBridgeAnswersTheHostsViews() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The widget is used without a host screen, so titleBar, errorView and actionListener are
        // assigned directly. It is the only place these fields are set in this test.
        PullToRefreshWebView widget = new PullToRefreshWebView(activity, null);
        widget.titleBar = new HeaderView(activity, null);
        widget.errorView = new View(activity);
        widget.errorView.setVisibility(View.GONE);
        // asked[0] counts back requests. asked[1] starts at -1 so a value of 1 proves
        // onShareAvailabilityChanged ran with canShare 1.
        int[] asked = {0, -1};
        widget.actionListener = new WebActionListener() {
            public void onBackRequested() {
                asked[0]++;
            }

            public void onShareAvailabilityChanged(int canShare) {
                asked[1] = canShare;
            }
        };
        WebView view = widget.getRefreshableView();
        link(view, "show", "{\"title\":\"资讯\"}");
        assertEquals("资讯", title(widget.titleBar));
        link(view, "back", "{}");
        web(view).getWebViewClient().shouldOverrideUrlLoading(view, "miaomore://back");
        link(view, "canShare", "{\"canShare\":1}");
        // After both back forms and the canShare link, onBackRequested has run once in total.
        assertEquals(1, asked[0]);
        assertEquals(1, asked[1]);
        web(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://page.example/");
        assertEquals(View.VISIBLE, widget.errorView.getVisibility());
        // With pageSource "main_banner", a finished page makes the widget load
        // javascript:androidShareUrl().
        widget.pageSource = "main_banner";
        web(view).getWebViewClient().onPageFinished(view, "https://page.example/");
        assertEquals("javascript:androidShareUrl()", web(view).getLastLoadedUrl());
    }

    /**
     * Resolves a view id by name at run time, since the ids belong to the app's resources.
     * getIdentifier returns 0 for an unknown name, so a wrong name makes findViewById return null
     * and the test fail.
     */
    static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }
}
