package com.belvetia.open.sdk.bean;

/**
 * The signed system part of an open API request.
 */
public class System {
	private String key;
	private String sign;
	private long time;

	public void setKey(String key) {
		this.key = key;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
