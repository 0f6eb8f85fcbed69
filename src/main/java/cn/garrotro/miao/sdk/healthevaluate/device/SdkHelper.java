package cn.garrotro.miao.sdk.healthevaluate.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garrotro.miao.sdk.healthevaluate.SDKManager;

public class SdkHelper {

    /**
     * Looks a resource up by type and name in the context's own package; 0 when there is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Asks the SDK's context, so init must have run.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) SDKManager.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
