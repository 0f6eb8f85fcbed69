/*
 * Holds the SDK's shared state as a singleton: the context, the logged-in User, a preferences
 * store and a DeviceInfoUtil, the last two built lazily from the context. setContext must come
 * before init. init sets the keys, prepares DeviceInfo and HttpManager, and reports the device
 * unless that was already done for this version. login posts a signed request, and
 * UserInfoCallback stores the reply in user. syncCookie copies device fields and the user's token
 * into WebView cookies.
 */
package cn.garrotro.miao.sdk.healthevaluate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.garrotro.deviceinfo.DeviceInfoUtil;
import cn.garrotro.miao.sdk.healthevaluate.bean.User;
import cn.garrotro.miao.sdk.healthevaluate.common.URLs;
import cn.garrotro.miao.sdk.healthevaluate.device.Constants;
import cn.garrotro.miao.sdk.healthevaluate.device.DeviceInfo;
import cn.garrotro.miao.sdk.healthevaluate.device.SharedStore;
import cn.garrotro.miao.sdk.healthevaluate.http.HttpCallback;
import cn.garrotro.miao.sdk.healthevaluate.http.HttpManager;
import cn.garrotro.miao.sdk.healthevaluate.http.request.HttpRequest;

import java.util.Date;
import java.util.HashMap;

public class SDKManager {
    private Context context;
    private DeviceInfoUtil deviceInfo;

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    private static SDKManager instance;

    private SharedStore prefs;

    /**
     * Set by UserInfoCallback after login or restored by MMHealthEvaluate.init; syncCookie reads
     * it.
     */
    public User user;

    public String appKey;


    /**
     * Must be called before init, getPrefs or getDeviceInfo, because they all read this context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 同步cookie
     */
    public void syncCookie(Context context, String url) {
        try {
            Log.d("HealthEvaluate", url);
            // createInstance has to run before CookieSyncManager.getInstance is called at the end
            // of this method.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Existing cookies are removed, so after this method only the cookies set below
            // remain.
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            String cookie = cookieManager.getCookie(url);
            if (cookie != null) {
                Log.d("HealthEvaluate", "oldCookie present");
            }
            DeviceInfo deviceinfo = DeviceInfo.getInstance(context);
            cookieManager.setCookie(".sdkhost.example", "gid=" + DeviceInfo.getDeviceCode());
            cookieManager.setCookie(".sdkhost.example", "appid=6");
            cookieManager.setCookie(".sdkhost.example", "plat=1");
            cookieManager.setCookie(".sdkhost.example", "pn=jianyi-sdk");
            cookieManager.setCookie(".sdkhost.example", "mfo=" + deviceinfo.getManufacturer());
            cookieManager.setCookie(".sdkhost.example", "mfov=" + deviceinfo.getModel());
            cookieManager.setCookie(".sdkhost.example", "sver=" + deviceinfo.getVersionCode());
            cookieManager.setCookie(".sdkhost.example", "sys=" + deviceinfo.getOsName());
            cookieManager.setCookie(".sdkhost.example", "sysver=" + deviceinfo.getOsVersion());
            // The token is added only when it is non-empty, and profile_id is always added. user
            // must already be set; otherwise the exception is caught and logged below.
            if (!TextUtils.isEmpty(user.getToken())) {
                cookieManager.setCookie(".sdkhost.example", "token=" + user.getToken());
            }
            cookieManager.setCookie(".sdkhost.example", "profile_id=" + user.getProfile_id());
            cookieManager.setCookie(".sdkhost.example", "expires=" + new Date(150, 11, 31));
            CookieSyncManager.getInstance().sync();
            //对比是否加上了cookie
            String newCookie = cookieManager.getCookie(url);
            if (newCookie != null) {
                Log.d("HealthEvaluate", "newCookie present");
            }
        } catch (Exception ex) {
            Log.e("HealthEvaluate", "syncCookie failed " + ex.toString());
        }
    }

    public void login(Context context, String loginName, HttpCallback callback) {
        HttpRequest request = new HttpRequest(context, "user_login_request");
        // Wrapping the callback makes UserInfoCallback save the user before the caller hears of
        // success.
        request.setCallback(new UserInfoCallback(this, callback));
        HashMap<String, String> loginParams = new HashMap<String, String>() {
            {
                put("login_name", loginName);
                put("login_token", "");
                put("login_type", "5");
                put("timestamp", System.currentTimeMillis() + "");
            }
        };
        // The sign is computed over the four fields before it is added, so it is not part of its
        // own input.
        loginParams.put("sign", SDKManager.getInstance().getDeviceInfo().getSign(loginParams));
        request.post(URLs.ACTION_LOGIN, loginParams);
    }


    /**
     * appkey goes to Constants.appKey, which getDeviceInfo reads when it is first built.
     * DeviceInfo and HttpManager are set up before reportDevice, which uses them.
     */
    public void init(String appid, String appkey) {
        Constants.appKey = appkey;
        Constants.appId = appid;
        DeviceInfo.getInstance(context);
        HttpManager.init(context);
        // Any report runs on its own thread, so init does not wait for it.
        reportDevice(context);
        getPrefs().putString("appid", appid);
        getPrefs().putString("appkey", appkey);
    }

    public Context getContext() {
        return context;
    }

    public void reportDevice(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("uploadReport", Context.MODE_PRIVATE);
        int app_id = preferences.getInt("appid", 0);
        int plat = preferences.getInt("plat", 0);
        String device_pn = preferences.getString("pn", "jianyi-sdk");
        String device_sver = preferences.getString("sver", "0");
        // Example: on first run nothing is saved, app_id reads 0 and a report starts. After a
        // successful report saves 6, 1, jianyi-sdk and version code V, each later init with
        // version V skips the report. Updating to a new version code reports again.
        if (6 == app_id && 1 == plat && "jianyi-sdk".equals(device_pn)
                && DeviceInfo.getInstance(context).getVersionCode().equals(device_sver)) {
            Log.d("HealthEvaluate", "当前版本已经上报过信息,不需要再次上报");
        } else {
            new Thread(new DeviceReportTask(this, context)).start();
        }
    }

    /**
     * 跟设备相关的信息
     */
    public DeviceInfoUtil getDeviceInfo() {
        if (deviceInfo == null) {
            // 6 and 1 match the appid and plat that DeviceReportTask sends and saves.
            deviceInfo = new DeviceInfoUtil(getContext(), 6, 1, DeviceInfo.getInstance(getContext()).getOsVersion(), "jianyi-sdk", Constants.appKey);
            deviceInfo.set_isReal(URLs.isReal);
        }
        return deviceInfo;
    }

    public SharedStore getPrefs() {
        if (prefs == null) {
            // Built once on first use, so getContext must already return the context given to
            // setContext.
            prefs = new SharedStore(getContext(), "HealthRvaluateSDK");
        }
        return prefs;
    }
}
