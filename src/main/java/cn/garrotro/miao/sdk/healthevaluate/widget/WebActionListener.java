/*
 * Lets the host respond when the page asks to leave or changes whether it can be shared.
 */
package cn.garrotro.miao.sdk.healthevaluate.widget;

public interface WebActionListener {

    void onBackRequested();

    void onShareAvailabilityChanged(int canShare);
}
