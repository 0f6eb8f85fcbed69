/*
 * Second screen, opened with a "url" extra and an optional "pageId", either by jump links or after
 * a successful payment on the main screen. It uses the same layout as the main screen but has its
 * own refresh, reload, web-client and pay-handler classes. The header back button sets result code
 * 11, which makes the main screen reload its assessment page. The hardware back key and the finish
 * icon close the screen without setting that code.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.garrotro.miao.sdk.healthevaluate.SDKManager;
import cn.garrotro.miao.sdk.healthevaluate.device.LogUtil;
import cn.garrotro.miao.sdk.healthevaluate.device.SdkHelper;
import cn.garrotro.miao.sdk.healthevaluate.widget.BackFinishListener;
import cn.garrotro.miao.sdk.healthevaluate.widget.HeaderView;
import cn.garrotro.miao.sdk.healthevaluate.widget.HeaderViewListener;
import cn.garrotro.miao.sdk.healthevaluate.widget.PullToRefreshWebView;

public class HealthassessmentDetailedActivity extends BaseActivity implements
		BackFinishListener, HeaderViewListener {

	WebView					webView;
	HeaderView				headerView;
	PullToRefreshWebView	refreshWebView;
	RelativeLayout			noNetLayout;
	private Button			reloadButton;
	/**
	 * DetailedPayHandler reads successUrl and failUrl from here.
	 */
	String					orderSn, payMoney, successUrl,failUrl, payParams;
	private Context			context;
	/**
	 * onCreate overwrites this with the "url" extra, which is null when the extra is absent.
	 */
	String					url			= "";
	private int				pageId		= 0;

	Handler					payHandler	= new DetailedPayHandler(this);

	@Override
	public void onRightClick() {
	}

	@Override
	public void onBackClick() {
		// The main screen's onActivityResult reloads its assessment page when it receives this
		// code.
		this.setResult(11);
		this.finish();
	}

	@Override
	public void onBackFinish() {
		this.finish();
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
		headerView.setBackFinishListener(this);

		url = getIntent().getStringExtra("url");
		pageId = getIntent().getIntExtra("pageId", 0);
		// Only pageId 2 adds the finish icon, and that icon calls onBackFinish, which closes the
		// screen without a result code.
		if(2 == pageId) {
			headerView.setFinishIcon(this,
					getResourceId(
							"drawable",
									"mm_health_evaluate_heament_finish"));
		}

		LogUtil.error("hcb", "第二个页面url====" + url);
		refreshWebView = (PullToRefreshWebView) this
				.findViewById(SdkHelper.getResourceId(
						context,
								"id",
										"refresh_parent"));
		refreshWebView.setPullRefreshEnabled(false);
		webView = refreshWebView.getRefreshableView();
		refreshWebView.setOnRefreshListener(new DetailedRefreshListener(this));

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
		reloadButton.setOnClickListener(new DetailedReloadClickListener(this));
		if(!SdkHelper.isNetworkAvailable()) {
			refreshWebView.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
		}

		webView.setWebViewClient(new DetailedWebViewClient(this));
		// Cookies are synced both before and after the load is requested.
		SDKManager.getInstance().syncCookie(this, url);
		webView.loadUrl(url);
		SDKManager.getInstance().syncCookie(this, url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// The back key always closes the screen, without stepping through web history and without
		// setting result code 11.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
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
	}

}
