/*
 * Reads one string from the host app's manifest meta-data and passes it to the registered listener
 * instead of returning it, so setApplicationMetaDataListener must be called before showMetaData.
 */
package com.belvetia.open.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GetApplicationMetaData {

	private GetApplicationMetaDataListener listener;

	public void setApplicationMetaDataListener(
			GetApplicationMetaDataListener listener) {
		this.listener = listener;
	}

	public void showMetaData(String key, Context context)
			throws PackageManager.NameNotFoundException {
		String msg = null;
		ApplicationInfo info = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		if (info.metaData != null) {
			msg = info.metaData.getString(key);
		}
		// msg stays null when the manifest has no meta-data block or no string under key.
		listener.sendData(msg);
	}

	public interface GetApplicationMetaDataListener {

		public void sendData(String data);
	}
}
