package com.belvetia.open.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);

		// 此处要获取application实例
		MhealthApplication.getInstance(this);
		// 网络请求
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("content-type", "application/json");
		client.post(System.getProperty("mhealth.regist.url", "http://203.0.113.10/open-api/v1/regist.php"), null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					}
				});
	}
}
