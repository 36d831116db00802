/*
 * Gives the device's model name, read from Build.MODEL.
 */
package com.valtaren.exception;

import android.os.Build;

public class DeviceInfo {

	/**
	 * @return Build.MODEL
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}
}
