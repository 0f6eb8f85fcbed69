/*
 * Process-wide entry point that makes a Bluetooth blood pressure connector available only after a
 * one-time server check of the app key. The first getInstance reads key and secret from manifest
 * meta-data. If GlobalValueManager already holds a non-empty flag, it builds the
 * BluetoothConnector at once. Otherwise it posts a signed checkAppkey JSON request, and only on
 * success does it build the connector and store "true" so later launches skip the check. The
 * public lifecycle and listener methods forward to the connector and do nothing while it is still
 * null.
 */
package com.belvetia.open.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvetia.open.sdk.bean.InfoParams;
import com.belvetia.open.sdk.bean.RegisterInfo;
import com.belvetia.open.sdk.bluetooth.BluetoothConnector;
import com.belvetia.open.sdk.bluetooth.BluetoothConnector.ConnectStatusListener;
import com.belvetia.open.sdk.bluetooth.BluetoothConnector.ExceptionListener;
import com.belvetia.open.sdk.bluetooth.BluetoothConnector.MeasureDataListener;
import com.belvetia.open.sdk.manager.GlobalValueManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class MhealthApplication {

	/* single instance, so the MhealthApplication object is unique */
	private static MhealthApplication instance = null;
	/* request code identifying a user information request */
	public static final int USERINFO_REQUEST = 0x0001;
	/* request code identifying a blood pressure data request */
	public static final int BLOODPRESSURE_REQUEST = 0x0002;
	/* application key read from the manifest meta-data */
	private String key;
	/* application secret read from the manifest meta-data */
	private String appSecret;
	/* application context of the one handed in by the host */
	private Context context;
	/* blood pressure bluetooth BluetoothConnector object */
	BluetoothConnector connector;

	/*
	 * The constructor is private so the class can only be obtained through
	 * getInstance
	 */

	private MhealthApplication(Context context) {
		// Must be assigned first, because getMetaData reads the package manager through this
		// field.
		this.context = context;
		// get appKey appSecret
		key = getMetaData("37mhealth_app_key");
		appSecret = getMetaData("37mhealth_app_secret");

		// Both values are required; if either is missing no connector is created and every later
		// forwarding call does nothing.
		if ((key != null) && (appSecret != null)) {
			// already verified once: connect directly
			if (GlobalValueManager.getInstance(context).getString(context)
					.length() > 0) {
				connector = new BluetoothConnector(context);
			} else {
				// Verification is asynchronous, so connector stays null until the HTTP callback
				// runs.
				verify(context, String.valueOf((System.currentTimeMillis() / 1000)),
						key);
			}
		} else {
			Toast.makeText(context, "没有注册meta_data信息", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/*
	 * Lazy load
	 */
	public static synchronized MhealthApplication getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, not the caller's, and the context passed on any later
			// call is ignored.
			instance = new MhealthApplication(context.getApplicationContext());
		}
		return instance;
	}

	// get a key according to meta_data value on manifest
	private String getMetaData(String data) {
		String value = null;
		ApplicationInfo info;
		try {
			info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A failed lookup yields null, which the constructor treats as a missing key.
			return value;
		}
		if (info != null && info.metaData != null) {
			value = info.metaData.getString(data);
		} else {
			Toast.makeText(context, "没有注册meta信息", Toast.LENGTH_SHORT).show();
		}
		return value;
	}

	// sign
	private String setSignStr(String method, String time, String appSecret) {
		StringBuilder builder = new StringBuilder();
		// For method checkAppkey, time 100 and secret s, the result is
		// secret:s,time:100,method:checkAppkey.
		builder.append("secret").append(":").append(appSecret).append(",");
		builder.append("time").append(":").append(time).append(",");
		builder.append("method").append(":").append(method);

		return builder.toString();
	}

	// md5
	private String sign(String signStr) {
		String result = "";
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			// getBytes with no argument encodes with the platform default charset.
			md.update(signStr.getBytes());
			// 获得摘要
			byte[] b = md.digest();
			// 把摘要转换成十六进制的字符串形式
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++) {
				int i = b[offset];
				// Java bytes are signed, so adding 256 maps -128..-1 to 128..255; byte -16 becomes
				// 240, written f0.
				if (i < 0)
					i += 256;
				// Values below 16 give a single hex digit, so the leading 0 keeps each byte two
				// characters wide (10 becomes 0a), giving 32 characters for MD5's 16 bytes.
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			result = buf.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
		}
		// Stays empty if MD5 is unavailable.
		return result;
	}

	/* verify the legitimacy of parameters */
	private void verify(final Context context, String timeStr, String key) {
		// verify
		RegisterInfo registerInfo = new RegisterInfo();
		InfoParams infoParams = new InfoParams();
		HashMap<String, Object> params = new HashMap<String, Object>();
		com.belvetia.open.sdk.bean.System system = new com.belvetia.open.sdk.bean.System();
		infoParams.setApp_pack_name(context.getPackageName());
		params.put("app_pack_name", context.getPackageName());
		infoParams.setPlatform("android");
		params.put("platform", "android");

		if (key != null) {
			system.setKey(key);
			// The sign is the lowercase hex MD5 of the secret/time/method string, with time in
			// whole seconds since the epoch.
			system.setSign(sign(setSignStr("checkAppkey",
					String.valueOf((System.currentTimeMillis() / 1000)),
					appSecret)));
			system.setTime(System.currentTimeMillis() / 1000);
			registerInfo.setId(String.valueOf((System.currentTimeMillis() / 1000)));
			registerInfo.setMethod("checkAppkey");
			registerInfo.setParams(infoParams);
			registerInfo.setSystem(system);
			Gson gson = new Gson();
			String jsonInfo = gson.toJson(registerInfo);
			AsyncHttpClient client = new AsyncHttpClient();
			StringEntity entity;
			try {
				// If the entity cannot be built, verification stops here and connector stays null.
				entity = new StringEntity(jsonInfo);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return;
			}
			client.post(context, "http://openapi.vendor.example/openApi.json",
					entity, "application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							// arg2 is the response body, null when nothing arrived, as on a
							// connection error.
							if (arg2 != null) {
								Toast.makeText(context,
										"初始化失败:" + new String(arg2),
										Toast.LENGTH_SHORT).show();
							}
							// Clearing the flag makes the next process start verify again.
							GlobalValueManager.getInstance(context)
									.setString(context, "");
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							// Runs in the response callback, long after the constructor and
							// getInstance have returned.
							connector = new BluetoothConnector(context);
							// Any non-empty value counts as verified, since the constructor checks
							// only the length.
							GlobalValueManager.getInstance(context).setString(
									context, "true");
						}
					});

		} else {
			Toast.makeText(context, "key值获取不到或有问题", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Like the other forwarding methods, this silently does nothing until verification succeeds or
	 * the stored flag is set.
	 */
	public void beginConnect() {
		if (connector != null) {
			connector.beginConnect();
		}

	}

	public void beginMeasure() {
		if (connector != null) {
			connector.beginMeasure();
		}
	}

	public void destroy() {
		if (connector != null) {
			connector.destroy();
		}
	}

	public void pause() {
		if (connector != null) {
			connector.pause();
		}
	}

	public void registerListeners(ConnectStatusListener connectStatusListener,
			MeasureDataListener measureDataListener,
			ExceptionListener exceptionListener) {
		// Listeners passed before the connector exists are dropped, not queued.
		if (connector != null) {
			connector.setConnectStatusListener(connectStatusListener);
			connector.setExceptionListener(exceptionListener);
			connector.setMeasureDataListener(measureDataListener);
		}
	}

	public void resume() {
		if (connector != null) {
			connector.resume();
		}
	}

	public interface OnRequestMhealthListener {
		/**
		 * 成功返回数据
		 */
		public void onSuccess(String data);

		/**
		 * 失败返回错误信息
		 */
		public void onFail(String data);
	}
}
