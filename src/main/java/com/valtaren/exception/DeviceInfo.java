package com.valtaren.exception;

import android.os.Build;

public class DeviceInfo {

	/**
	 * @return Build.MODEL, or "unknown" when the device gives none
	 */
	public static String getDeviceModel() {
		return Build.MODEL == null ? "unknown" : Build.MODEL;
	}
}
