/*
 * Receives an HttpRequest's outcome, tagged with that request's action string.
 */
package cn.garrotro.miao.sdk.healthevaluate.http;

public interface HttpCallback {

    void onSuccess(String action, Object data);

    void onFailure(String action, String errorMsg);
}
