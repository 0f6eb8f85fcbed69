/*
 * Holds two string fields set through setters, and nothing in the class reads them back.
 */
package com.belvetia.open.sdk.bean;

/**
 * The params of a checkAppkey request.
 */
public class InfoParams {
	private String app_pack_name;
	private String platform;

	public void setApp_pack_name(String app_pack_name) {
		this.app_pack_name = app_pack_name;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
