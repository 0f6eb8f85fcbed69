/*
 * HeaderView calls onBackFinish when its finish icon is clicked.
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

public interface BackFinishListener {

    void onBackFinish();
}
