/*
 * Entry screen that hosts the assessment H5 pages in a pull-to-refresh web view, with a header and
 * a no-network panel. onCreate wires up the refresh, reload and web-client helpers, which reach
 * back into this class's package fields; it then syncs cookies and loads the home page. Back
 * handling finishes the screen on the home or assessment page and otherwise steps back through web
 * history. State set by AssessmentWebViewClient drives later behaviour: onResume reloads home
 * after a jump with pageId 2, and result code 11 from the detail screen reloads the assessment
 * page.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrotro.miao.sdk.healthevaluate.SDKManager;
import cn.garrotro.miao.sdk.healthevaluate.common.URLs;
import cn.garrotro.miao.sdk.healthevaluate.device.SdkHelper;
import cn.garrotro.miao.sdk.healthevaluate.widget.HeaderView;
import cn.garrotro.miao.sdk.healthevaluate.widget.HeaderViewListener;
import cn.garrotro.miao.sdk.healthevaluate.widget.PullToRefreshWebView;

public class HealthassessmentActivity extends BaseActivity implements
		HeaderViewListener {

	WebView						webView;
	HeaderView					headerView;
	PullToRefreshWebView		refreshWebView;
	RelativeLayout				noNetLayout;
	private Button				reloadButton;
	/**
	 * These are set by the "pay" link handler. ActivityPayHandler then reads successUrl to open
	 * the detail screen and failUrl to load the failure page.
	 */
	String						orderSn, payMoney, successUrl, failUrl;
	private Context				context;
	String	currentUrl,
			homeUrl	= URLs.H5_HOST + "healthEvaluate/healthIndex.html";
	private String					assessmentUrl = URLs.H5_HOST + "healthEvaluate/mandiseaseEvaluate.html";
	/**
	 * Set by "jump" links; a value of 2 makes onResume reload the home page.
	 */
	int							pageId		= 0;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * even though PayThread posts from a background thread.
	 */
	Handler						payHandler	= new ActivityPayHandler(this);

	@Override
	public void onRightClick() {
	}

	@Override
	public void onBackClick() {
		if(webView.canGoBack()) {
			// The match is exact, so a home URL carrying a query such as "?x=1" counts as an
			// ordinary page and goBack is used.
			if(assessmentUrl.equals(currentUrl) || homeUrl.equals(currentUrl)) {
					finish();
			} else {
				webView.goBack();
			}
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. The detail screen sets 11 when its header back button
		// is pressed.
		if(resultCode == 11) {
			webView.loadUrl(assessmentUrl);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("mm_health_evaluate_assessment_activity_layout"));
		context = this;
		headerView = (HeaderView) this.findViewById(SdkHelper.getResourceId(
				context,
						"id",
								"header"));
		headerView.setTitleText("健康评估");
		headerView.setHeaderViewListener(this);

		// 获取容器
		refreshWebView = (PullToRefreshWebView) this
				.findViewById(SdkHelper.getResourceId(
						context,
								"id",
										"refresh_parent"));
		// Pull refresh starts disabled and is enabled only after a load error.
		refreshWebView.setPullRefreshEnabled(false);
		webView = refreshWebView.getRefreshableView();
		refreshWebView.setOnRefreshListener(new ActivityRefreshListener(this));

		// 无网络
		noNetLayout = (RelativeLayout) this
				.findViewById(SdkHelper.getResourceId(
						context,
								"id",
										"no_net"));
		reloadButton = (Button) this.findViewById(SdkHelper.getResourceId(
				context,
						"id",
								"reload"));
		reloadButton.setOnClickListener(new ActivityReloadClickListener(this));
		// Without a network, the container is hidden up front, yet the home page is still
		// requested below.
		if(!SdkHelper.isNetworkAvailable()) {
			refreshWebView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}

		webView.setWebViewClient(new AssessmentWebViewClient(this));
		// Cookies are synced before the first load so that the home page request carries them.
		SDKManager.getInstance().syncCookie(getApplicationContext(), homeUrl);
		webView.loadUrl(homeUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if(assessmentUrl.equals(currentUrl) || homeUrl.equals(currentUrl)) {
					finish();
			} else {
				webView.goBack();
			}
		} else {
			// With no history, back finishes the screen and the event still goes to super. Every
			// other key is passed to super.
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// pageId keeps its value until another jump changes it, so every resume reloads home while
		// it is 2.
		if(2 == pageId) {
			webView.loadUrl(homeUrl);
		}
	}

}
