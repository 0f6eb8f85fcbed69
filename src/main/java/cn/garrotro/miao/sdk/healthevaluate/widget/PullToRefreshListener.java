/*
 * PullToRefreshBase calls onPullDownToRefresh once a long enough downward drag is released.
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

public interface PullToRefreshListener {

    void onPullDownToRefresh(PullToRefreshBase refreshView);

    void onPullUpToRefresh(PullToRefreshBase refreshView);
}
