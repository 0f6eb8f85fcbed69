/*
 * Reports this device to the SDK backend, running on a worker thread that SDKManager.reportDevice
 * starts. It fills a parameter map with device and SDK fields, sends it through
 * DeviceInfoUtil.httpUrlConnection and parses the JSON reply. Only an accepted reply writes the
 * "uploadReport" preferences, and reportDevice compares those saved values on the next init to
 * decide whether to report again.
 */
package cn.garrotro.miao.sdk.healthevaluate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.garrotro.miao.sdk.healthevaluate.common.URLs;
import cn.garrotro.miao.sdk.healthevaluate.device.DeviceInfo;

import org.json.JSONObject;

import java.util.HashMap;

class DeviceReportTask implements Runnable {
    final SDKManager manager;
    final Context context;

    DeviceReportTask(SDKManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        HashMap<String, String> deviceParams = new HashMap<String, String>() {
            {
                put("gid", DeviceInfo.getDeviceCode());
                put("appid", "6");
                put("plat", "1");
                put("sver", DeviceInfo.getInstance(context).getVersionCode());
                put("sys", "android");
                put("device_flag", DeviceInfo.getMacAddress());
                put("sysver", DeviceInfo.getInstance(context).getOsVersion());
                put("pn", "jianyi-sdk");
                put("mfo", DeviceInfo.getInstance(context).getManufacturer());
                put("mfov", DeviceInfo.getInstance(context).getModel());
                put("device_type", DeviceInfo.getDeviceStatus() + "");
                put("sdk_version", "1.0");
                put("permission_type", "1");
                put("timestamp", System.currentTimeMillis() + "");
            }
        };
        String result = manager.getDeviceInfo().httpUrlConnection(URLs.URL_API_HOST + "v1/application/report", deviceParams);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Success needs both levels: top-level status 200 and data.status 1. Any other pair
            // only logs the raw reply and saves nothing, so the next init reports again.
            if (jsonObject.getInt("status") == 200) {
                JSONObject dataJSON = jsonObject.getJSONObject("data");
                if (dataJSON.getInt("status") == 1) {
                    SharedPreferences preferences = context.getSharedPreferences("uploadReport", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // appid and plat are stored as ints because reportDevice reads them with
                    // getInt and compares them to 6 and 1. sver must equal the current version
                    // code.
                    editor.putInt("appid", 6);
                    editor.putInt("plat", 1);
                    editor.putString("sver", DeviceInfo.getInstance(context).getVersionCode());
                    editor.putString("pn", "jianyi-sdk");
                    editor.commit();
                    Log.d("HealthEvaluate", "上报设备成功");
                } else {
                    Log.d("HealthEvaluate", "上报设备失败：" + result);
                }
            } else {
                Log.d("HealthEvaluate", "上报设备数据返回异常：" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
