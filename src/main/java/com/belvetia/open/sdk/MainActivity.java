/*
 * Inflates the main layout and creates the SDK singleton, which reads the manifest keys and may
 * start verification. It then fires a JSON-typed POST to a registration address and ignores both
 * outcomes.
 */
package com.belvetia.open.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 此处要获取application实例
		MhealthApplication.getInstance(this);
		// 网络请求
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("content-type", "application/json");
		// The system property mhealth.regist.url replaces the built-in address when set, and the
		// null argument means no request parameters are sent.
		client.post(System.getProperty("mhealth.regist.url", "http://203.0.113.10/open-api/v1/regist.php"), null,
				new AsyncHttpResponseHandler() {
					// Both callbacks are empty, so the response body and any error are dropped.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					}
				});
	}
}
