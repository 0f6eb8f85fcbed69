/*
 * Base class for the SDK's screens. It resolves resources by type and name through SdkHelper, so
 * layouts and ids can be found by string, and it locks every subclass to portrait in onCreate.
 */
package cn.garrotro.miao.sdk.healthevaluate.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.garrotro.miao.sdk.healthevaluate.device.SdkHelper;

public class BaseActivity extends FragmentActivity {


	/**
	 * Shorthand for a "layout" lookup through getResourceId, which resolves against the
	 * application context.
	 */
	public int getLayoutId(String layoutName) {
		return getResourceId("layout", layoutName);
	}
	public int getResourceId(String type, String name) {
		return SdkHelper.getResourceId(getApplicationContext(), type, name);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//控制屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
