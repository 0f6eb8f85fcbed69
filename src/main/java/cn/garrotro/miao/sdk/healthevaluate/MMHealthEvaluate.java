/*
 * Public entry point of the SDK, held as a singleton created on first use. init must run first: it
 * passes the application context and keys to SDKManager and restores a saved session, and login
 * and jumpEvaluate return a failure code until it has run. Login state lives in isLogin, which
 * init, LoginResultCallback and logout change. jumpEvaluate opens HealthassessmentActivity only
 * while isLogin is true.
 */
package cn.garrotro.miao.sdk.healthevaluate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.garrotro.miao.sdk.healthevaluate.bean.User;
import cn.garrotro.miao.sdk.healthevaluate.ui.HealthassessmentActivity;

import org.json.JSONException;

public class MMHealthEvaluate {
    private Context context;
    /**
     * @category 是否已经初始化
     */
    private boolean isInit = false;

    /**
     * @category 是否已经登入
     */
    boolean isLogin = false;

    private static MMHealthEvaluate mMHealthEvaluate;

    public static MMHealthEvaluate getInstance() {
        if (mMHealthEvaluate == null) {
            mMHealthEvaluate = new MMHealthEvaluate();
        }
        return mMHealthEvaluate;
    }


    public void init(Context context, String appid, String appkey, IMMHealthEvaluate callback) {
        // Only the first call does anything; later calls return without calling back.
        if (isInit == false) {
            // The application context is kept instead of the caller's, so the singleton holds no
            // reference to an Activity.
            this.context = context.getApplicationContext();
            SDKManager.getInstance().setContext(this.context);
            SDKManager.getInstance().init(appid, appkey);
            // A blank value, including the empty string that logout stores, or JSON that fails to
            // parse leaves the user logged out.
            if (!TextUtils.isEmpty(SDKManager.getInstance().getPrefs().getString("userinfo", null))) {
                try {
                    SDKManager.getInstance().user = User.fromJSONString(SDKManager.getInstance().getPrefs().getString("userinfo", null));
                    isLogin = true;
                } catch (JSONException e) {
                    isLogin = false;
                }
            } else {
                isLogin = false;
            }
            isInit = true;
            callback.onResult(IMMHealthEvaluate.INIT_SUCCESS, "初始化成功！");
        }
    }

    public void jumpEvaluate(Activity activity, IMMHealthEvaluate callback) {
        if (!isInit) {
            callback.onResult(IMMHealthEvaluate.JUMP_FAIL, "跳转失败,请先初始化！");
            return;
        }
        if (!isLogin) {
            callback.onResult(IMMHealthEvaluate.JUMP_FAIL, "跳转失败,请先登入！");
            return;
        }
        Intent intent = new Intent(activity, HealthassessmentActivity.class);
        activity.startActivity(intent);
        callback.onResult(IMMHealthEvaluate.JUMP_SUCCESS, "跳转成功！");

    }

    public void login(String loginName, IMMHealthEvaluate callback) {
        if (!isInit) {
            callback.onResult(IMMHealthEvaluate.LOGIN_FAIL, "登入失败,请先初始化！");
            return;
        }
        // isLogin changes only when LoginResultCallback runs.
        SDKManager.getInstance().login(context, loginName, new LoginResultCallback(this, loginName, callback));
    }

    public void logout() {
        isLogin = false;
        // Preferences are written only after init, because SDKManager gets its context there.
        if (isInit) {
            SDKManager.getInstance().getPrefs().putString("login_name", "");
            SDKManager.getInstance().getPrefs().putString("userinfo", "");
        }
    }

}
