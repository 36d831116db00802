package com.valtaren.platform.android.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows and closes the progress dialog; call both methods on the UI thread.
 */
public class ShowProgress {
	private static ProgressDialog progressDialog;

	public static void ShowProgressOn(Context context, String title, String message) {
		progressDialog = ProgressDialog.show(context, title, message);
	}

	public static void ShowProgressOff() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
