/*
 * Shows a short Toast using the context held by SDKManager's instance. It must run on a thread
 * with a Looper, normally the main thread.
 */
package cn.garrotro.miao.sdk.healthevaluate.device;

import android.widget.Toast;

import cn.garrotro.miao.sdk.healthevaluate.SDKManager;

/**
 * 显示短时 Toast
 */
public class ToastUtil {

    public static void showToast(String message){
        Toast.makeText(SDKManager.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
