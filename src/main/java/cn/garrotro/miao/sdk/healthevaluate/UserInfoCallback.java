/*
 * Sits between the login request and the caller's callback. On success it stores the User in
 * SDKManager and saves it as JSON under "userinfo", which MMHealthEvaluate.init restores later,
 * then passes the user on. Failures pass straight through.
 */
package cn.garrotro.miao.sdk.healthevaluate;

import cn.garrotro.miao.sdk.healthevaluate.bean.User;
import cn.garrotro.miao.sdk.healthevaluate.http.HttpCallback;

class UserInfoCallback implements HttpCallback {
    final SDKManager manager;

    final HttpCallback callback;

    UserInfoCallback(SDKManager manager, HttpCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String action, Object data) {
        manager.user = (User) data;
        manager.getPrefs().putString("userinfo", manager.user.toJSONString());
        callback.onSuccess(action, manager.user);
    }

    @Override
    public void onFailure(String action, String errorMsg) {
        callback.onFailure(action, errorMsg);
    }
}
