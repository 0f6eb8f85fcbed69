/*
 * HeaderView's back button calls onBackClick, and HeaderView makes no call to onRightClick.
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

public interface HeaderViewListener {

    void onRightClick();

    void onBackClick();
}
