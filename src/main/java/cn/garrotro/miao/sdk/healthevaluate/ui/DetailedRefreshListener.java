/*
 * Handles pull-down refresh on the detail web view. It reloads the current page, ends the
 * animation, stamps the label with the local time, and syncs cookies for the URL the screen was
 * opened with, which is not necessarily the page now shown. Pull-up does nothing.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import cn.garrotro.miao.sdk.healthevaluate.SDKManager;
import cn.garrotro.miao.sdk.healthevaluate.widget.PullToRefreshBase;
import cn.garrotro.miao.sdk.healthevaluate.widget.PullToRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

class DetailedRefreshListener implements
        PullToRefreshListener {
    final HealthassessmentDetailedActivity activity;

    DetailedRefreshListener(HealthassessmentDetailedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
        activity.webView.loadUrl(activity.webView.getUrl());
        // The spinner is closed as soon as the reload is requested, not when it completes.
        activity.refreshWebView.onPullDownRefreshComplete();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        activity.refreshWebView.setLastUpdatedLabel(format.format(new Date()));
        /** 同步cookie */
        SDKManager.getInstance().syncCookie(activity, activity.url);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
    }
}
