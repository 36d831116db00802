/*
 * Reports whether the device has a connected active network; HttpClientString checks it before
 * each request.
 */
package com.valtaren.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * @return true when the active network is connected
	 */
	public static boolean checkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null when no network is active, which also gives false.
		return info != null && info.isConnected();
	}
}
