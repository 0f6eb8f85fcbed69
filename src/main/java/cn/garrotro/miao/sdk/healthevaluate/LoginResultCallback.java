/*
 * Turns the HTTP login result into the public IMMHealthEvaluate result: success saves the login
 * name and sets isLogin, and failure clears it.
 */
package cn.garrotro.miao.sdk.healthevaluate;

import cn.garrotro.miao.sdk.healthevaluate.http.HttpCallback;

class LoginResultCallback implements HttpCallback {

    final MMHealthEvaluate evaluate;

    final String loginName;

    final IMMHealthEvaluate callback;

    LoginResultCallback(MMHealthEvaluate evaluate, String loginName, IMMHealthEvaluate callback) {
        this.evaluate = evaluate;
        this.loginName = loginName;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String action, Object data) {
        SDKManager.getInstance().getPrefs().putString("login_name", loginName);
        // The flag is set before onResult, so a listener that calls jumpEvaluate from there passes
        // the login check.
        evaluate.isLogin = true;
        callback.onResult(IMMHealthEvaluate.LOGIN_SUCCESS, "登入成功！");
    }

    @Override
    public void onFailure(String action, String errorMsg) {
        evaluate.isLogin = false;
        callback.onResult(IMMHealthEvaluate.LOGIN_FAIL, "登入失败！");
    }
}
