/*
 * Retry button on the detail screen's no-network panel. When a network is available, it hides the
 * panel, shows the web view and its container, and reloads the page. Otherwise the click does
 * nothing.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.view.View;

import cn.garrotro.miao.sdk.healthevaluate.device.SdkHelper;

class DetailedReloadClickListener implements View.OnClickListener {
    final HealthassessmentDetailedActivity activity;

    DetailedReloadClickListener(HealthassessmentDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SdkHelper.isNetworkAvailable()) {
            activity.noNetLayout.setVisibility(View.GONE);
            activity.refreshWebView.setVisibility(View.VISIBLE);
            activity.webView.setVisibility(View.VISIBLE);
            activity.webView.reload();
        }
    }
}
