package com.valtaren.platform.android.bean;

import com.valtaren.net.OAJSONObject;

import org.json.JSONException;

/**
 * A server result: code ("0" = success) and message.
 */
public class BaseBean {
	private String code;
	private String msg;

	public BaseBean(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	/**
	 * Reads a server answer {"rc":…, "msg":…}; rc is required, msg may be missing.
	 */
	public BaseBean(OAJSONObject json) throws JSONException {
		this(String.valueOf(json.get("rc")), json.optString("msg", ""));
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
