/*
 * Helpers for the platform screens: a short toast, an email check done by StringUtils, and reading
 * string meta-data from the application's manifest entry.
 */
package com.valtaren.platform.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.valtaren.net.StringUtils;

public class RkUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static boolean isEmail(String email) {
		return StringUtils.isEmail(email);
	}

	/**
	 * 读取 AndroidManifest.xml 中 application 的 meta-data
	 * @return 字符串值；没有这一项时返回 null
	 */
	public static String getStrMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.getString gives null when the key is absent or its value is not a String.
				return info.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Also reached when the package lookup fails or the application has no meta-data.
		return null;
	}
}
